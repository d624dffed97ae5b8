/*
 * Registers a new account from a phone number, password and verification code, plus an optional
 * referrer phone; the same screen also requests a verification code for that phone. The register
 * and code buttons each send an HTTP request whose reply comes back through one handler keyed by
 * message what. Both requests open the shared loading dialog, and the handler cancels it. A
 * successful registration copies the returned token and profile into the Session singleton and
 * opens the home screen. A failed code request resets the countdown so the user can ask again.
 */
package com.ralrono.zhibo.activity;

import android.app.Dialog;
import android.content.Intent;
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
import com.ralrono.zhibo.bean.UserInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.model.CodeCountDownTimer;
import com.ralrono.zhibo.view.DialogUtil;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {
    private static final int ID_REQUEST_REGISTER = 17;
    private static final int ID_REQUEST_VALIDATE_CODE = 18;
    @ViewInject(R.id.register_phone)
    private EditText phone;
    @ViewInject(R.id.register_password)
    private EditText password;
    @ViewInject(R.id.btn_register)
    private Button register;
    @ViewInject(R.id.iv_register_back)
    ImageView back;
    @ViewInject(R.id.register_auth_code)
    TextView authCode;
    @ViewInject(R.id.register_et_auth_code)
    EditText etAuthCode;
    @ViewInject(R.id.register_recom_person_phone)
    EditText etRecomPhone;
    @ViewInject(R.id.tx_describe)
    private TextView describe;
    /**
     * Created in initView with a 90000 ms span and 1000 ms ticks, driving the code text view.
     * onDestroy cancels it when the screen goes away.
     */
    CodeCountDownTimer countDownTimer;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }

    private void initView() {
        describe.setText("注册表示您同意<<EXAMPLE协议>>和<<隐私政策>>");
        register.setOnClickListener(listener);
        back.setOnClickListener(listener);
        authCode.setOnClickListener(listener);
        countDownTimer = new CodeCountDownTimer(authCode,90000,1000);
    }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.btn_register:
                        // Fields are checked in the order phone, password, code, and only the
                        // first empty one is reported. The referrer phone is optional and is sent
                        // even when empty.
                        if (TextUtils.isEmpty(phone.getText().toString())){
                            Toast.makeText(RegisterActivity.this,getResources().getString(R.string.phone_login),Toast.LENGTH_SHORT).show();
                        }else if (TextUtils.isEmpty(password.getText().toString())){
                            Toast.makeText(RegisterActivity.this,getResources().getString(R.string.password_login),Toast.LENGTH_SHORT).show();
                        }else if (TextUtils.isEmpty(etAuthCode.getText().toString())){
                            Toast.makeText(RegisterActivity.this,getResources().getString(R.string.write_down_validate_code),Toast.LENGTH_SHORT).show();
                        }else {
                            // The request body carries mobile, password, authCode and
                            // referenceUserMobile as plain strings.
                            JSONObject json = new JSONObject();
                            try {
                                json.put("mobile", phone.getText().toString());
                                json.put("password",password.getText().toString());
                                json.put("authCode",etAuthCode.getText().toString());
                                json.put("referenceUserMobile",etRecomPhone.getText().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            HttpUtils httpUtils = new HttpUtils();
                            httpUtils.postJson(Common.URL_REGISTER, json.toString(), handler, ID_REQUEST_REGISTER);
                            // The dialog is assigned after the request is sent. This is fine
                            // because the handler runs on the main thread and cannot process the
                            // reply until this click handler has returned.
                            loading = DialogUtil.loadingDialog(RegisterActivity.this,"加载中...");
                        }
                        break;
                    case R.id.iv_register_back:
                        finish();
                        break;
                    case R.id.register_auth_code:
                        if (TextUtils.isEmpty(phone.getText().toString())){
                            Toast.makeText(RegisterActivity.this,getResources().getString(R.string.phone_login),Toast.LENGTH_SHORT).show();
                        }else {
                            // The countdown starts when the request goes out, not when the reply
                            // arrives.
                            countDownTimer.start();
                            loading = DialogUtil.loadingDialog(RegisterActivity.this,"加载中...");
                            HttpUtils httpUtils = new HttpUtils();
                            // The phone number is appended to the code URL, and the request is
                            // sent with an empty session id.
                            httpUtils.getJson(Common.URL_VALIDATE_CODE + phone.getText().toString(), "", "",
                                    handler, ID_REQUEST_VALIDATE_CODE);
                        }
                        break;
                }
            }
        };
    /**
     * Both requests share this dialog. Each click replaces it, so the handler cancels whichever
     * was opened last.
     */
    Dialog loading;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Gson gson = new Gson();
            // Cancelled for every reply, before the what-code is checked.
            loading.cancel();
            switch (msg.what) {
                case ID_REQUEST_REGISTER:
                    String content = (String) msg.obj;
                    // 请求失败时content为null或错误信息，不是json
                    UserInfo userInfo = content != null && content.startsWith("{") ? gson.fromJson(content, UserInfo.class) : null;

                    // A null or non-JSON reply is reported as a plain failure. A parsed reply is
                    // split on resStatus, and the server's desc is shown in both the success and
                    // the error case.
                    if (userInfo == null) {
                        Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                    } else if ("SUCCESS".equals(userInfo.getResStatus())) {
                        Toast.makeText(RegisterActivity.this,userInfo.getDesc(),Toast.LENGTH_SHORT).show();
                        // Token, user type, avatar, login name, nickname, membership and mobile
                        // all come from the reply's data. The stored password is the one the user
                        // typed into the field.
                        Session.getInstance().setSessionId(userInfo.getData().getToken());
                        Session.getInstance().setUserType(userInfo.getData().getUserType());
                        Session.getInstance().setUserImage(userInfo.getData().getUserHeadUrl());
                        Session.getInstance().setUserName(userInfo.getData().getUserLoginName());
                        Session.getInstance().setNickName(userInfo.getData().getUserNickName());
                        Session.getInstance().setUserMember(userInfo.getData().getUserMember());
                        Session.getInstance().setUserMobile(userInfo.getData().getUserMobile());
                        Session.getInstance().setUserPass(password.getText().toString());
                        Intent intent = new Intent(RegisterActivity.this,HomeActivity.class);
                        startActivity(intent);
                        // Finishing after starting HomeActivity takes the register screen off the
                        // back stack.
                        finish();
                    }else {
                        Toast.makeText(RegisterActivity.this,userInfo.getDesc(),Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ID_REQUEST_VALIDATE_CODE:
                    String codeContent = (String) msg.obj;
                    // Only a reply starting with "{" is parsed. Anything else gets the generic
                    // code-failure message and leaves the countdown running.
                    if (codeContent != null && codeContent.startsWith("{")) {
                        ResultInfo resultInfo = gson.fromJson(codeContent, ResultInfo.class);

                        if ("SUCCESS".equals(resultInfo.getResStatus())) {
                        } else {
                            // 获取失败：停止倒计时，可再次获取
                            countDownTimer.cancel();
                            // cancel only stops the ticks, so onFinish is called directly to run
                            // its end-of-countdown step at once instead of after 90 seconds.
                            countDownTimer.onFinish();
                            Toast.makeText(RegisterActivity.this, resultInfo.getDesc(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(RegisterActivity.this,getResources().getString(R.string.fail_get_validate_code),Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

}
