/*
 * Lets the signed-in user set a new password, confirmed with an SMS code sent to the mobile number
 * held in Session. The send-code link requests a code for that number. The confirm button checks
 * the fields in a fixed order and only then calls resetPassword. That method posts the mobile
 * number, new password and code as JSON, tagged with ID_REQUEST_MODIFY_PASSWORD. The handler
 * parses that reply; on SUCCESS it shows the server's desc text and closes the screen.
 */
package com.ralrono.zhibo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.ResultInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.Session;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 修改密码
 */
@ContentView(R.layout.activity_modify_password)
public class ModifyPasswordActivity extends BaseActivity {

    @ViewInject(R.id.title_back)
    ImageView back;
    @ViewInject(R.id.title_en)
    TextView titleEn;
    @ViewInject(R.id.title_ch)
    TextView titleCh;

    @ViewInject(R.id.modify_old_psw)
    EditText oldPsw;
    @ViewInject(R.id.modify_new_psw)
    EditText newPsw;
    @ViewInject(R.id.modify_sure_psw)
    EditText surePsw;
    @ViewInject(R.id.modify_verfity_code)
    EditText verCode;
    @ViewInject(R.id.modify_send_code)
    TextView sendCode;
    @ViewInject(R.id.btn_modify_psw)
    Button btnPsw;

    /**
     * Request codes echoed back as msg.what, letting the handler tell replies apart.
     */
    private final static int ID_MODIFY_VALIDATE_CODE = 0x11;
    private final static int ID_REQUEST_MODIFY_PASSWORD = 0x12;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills the view fields, so it has to come before initView uses them.
        x.view().inject(this);
        initView();
    }

    private void initView(){
        titleEn.setText(getResources().getString(R.string.modify_psw_title_en));
        titleCh.setText(getResources().getString(R.string.modify_psw_title_ch));
        back.setOnClickListener(listener);

        // 确认修改
        btnPsw.setOnClickListener(listener);
        // 获取验证码
        sendCode.setOnClickListener(listener);
    }

    // 重置密码
    private void resetPassword(){
        JSONObject object = new JSONObject();
        String url = Common.URL_RESET_PASSWORD;
        try {
            // The number comes from Session, not from any input field, so the reset always targets
            // the logged-in user's mobile.
            object.put("mobile", Session.getInstance().getUserMobile());
            object.put("password", newPsw.getText().toString());
            object.put("authCode", verCode.getText().toString());
        } catch (Exception e){
            e.printStackTrace();
        }

        HttpUtils httpUtils = new HttpUtils();
        // postJson is called without a session id argument, unlike the post calls on the other
        // screens.
        httpUtils.postJson(url, object.toString(), handler, ID_REQUEST_MODIFY_PASSWORD);
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Gson gson = new Gson();
            switch (msg.what){
                case ID_REQUEST_MODIFY_PASSWORD:
                    String resultst = (String) msg.obj;
                    // 请求失败时resultst为null或错误信息，不是json
                    ResultInfo resultInfo = resultst != null && resultst.startsWith("{") ? gson.fromJson(resultst,ResultInfo.class) : null;
                    // A parsed reply with any status other than SUCCESS also leaves the screen
                    // open, with no message shown.
                    if(resultInfo != null && "SUCCESS".equals(resultInfo.getResStatus())){
                        Toast.makeText(ModifyPasswordActivity.this, resultInfo.getDesc(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
            }
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HttpUtils httpUtils = new HttpUtils();
            String url;

            switch (v.getId()){
                case R.id.title_back:
                    finish();
                    break;
                case R.id.modify_send_code:
                    // The code is sent to the Session mobile number appended to the URL; the
                    // request carries an empty session id and body.
                    url = Common.URL_VALIDATE_CODE + Session.getInstance().getUserMobile();
                    httpUtils.getJson(url, "", "", handler, ID_MODIFY_VALIDATE_CODE);
                    break;
                case R.id.btn_modify_psw:
                    // The checks run in order and stop at the first failure, so only one toast
                    // shows: empty new password, empty confirmation, mismatch, then empty code.
                    // For example, new "abc" with confirm "abd" shows the mismatch toast and sends
                    // nothing.
                    if(TextUtils.isEmpty(newPsw.getText().toString())){
                        Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.new_password_interpre), Toast.LENGTH_SHORT).show();
                    } else if(TextUtils.isEmpty(surePsw.getText().toString())){
                        Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.sure_password_interpre), Toast.LENGTH_SHORT).show();
                    } else if(!newPsw.getText().toString().equals(surePsw.getText().toString())){
                        Toast.makeText(ModifyPasswordActivity.this, "请确保两次密码输入相同", Toast.LENGTH_SHORT).show();
                    } else if(TextUtils.isEmpty(verCode.getText().toString())){
                        Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.verifity_code_interpre), Toast.LENGTH_SHORT).show();
                    }else {
                        resetPassword();
                    }
                    break;
            }
        }
    };

}
