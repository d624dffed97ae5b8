/*
 * Settings screen whose rows each open another screen or show a message, all through one click
 * listener. On start it asks the server whether the user has already applied to become an anchor.
 * The handler keeps the parsed reply in resultInfo, and the apply row reads it to choose between a
 * refusal toast and the application screen. The loading dialog is made in inintView and cancelled
 * by the handler when the reply arrives.
 */
package com.ralrono.zhibo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.ResultInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.view.DialogUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_set)
public class SetActivity extends BaseActivity {

    @ViewInject(R.id.apply_lecturer)
    LinearLayout applyLectureer;
    @ViewInject(R.id.title_back)
    ImageView back;
    @ViewInject(R.id.set_logout)
    LinearLayout logout;
    @ViewInject(R.id.set_modify_psw)
    LinearLayout modifyPsw;
    @ViewInject(R.id.set_modify_phone)
    LinearLayout modifyPhone;
    @ViewInject(R.id.title_en)
    TextView titleEn;
    @ViewInject(R.id.title_ch)
    TextView titleCh;
    @ViewInject(R.id.set_bind_account)
    LinearLayout bindAccount;
    @ViewInject(R.id.set_about_us)
    LinearLayout  aboutUs;
    @ViewInject(R.id.set_edition_info)
    LinearLayout editionInfo;
    /**
     * Sent with the request and returned in msg.what; it is the only id the handler acts on.
     */
    private static final int ID_REQUEST_IS_APPLY_ANCHOR = 17;
    /**
     * Created after the request is sent, and cancelled by the handler on any reply.
     */
    Dialog loading;
    /**
     * Stays null until a reply starting with "{" arrives. It is stored whatever its resStatus.
     */
    ResultInfo  resultInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        inintView();
    }

    private void inintView(){


        titleEn.setText(getResources().getString(R.string.set_en));
        titleCh.setText(getResources().getString(R.string.set_mine));
        applyLectureer.setOnClickListener(listener);
        back.setOnClickListener(listener);
        logout.setOnClickListener(listener);
        modifyPsw.setOnClickListener(listener);
        modifyPhone.setOnClickListener(listener);
        bindAccount.setOnClickListener(listener);
        aboutUs.setOnClickListener(listener);
        editionInfo.setOnClickListener(listener);
        // The request goes out before the loading dialog exists on the next line. The handler runs
        // on the main thread, so the reply cannot be handled before this method returns and the
        // dialog is set.
        getIsAPPlyAnchor();//查询是否申请过主播
        loading = DialogUtil.loadingDialog(SetActivity.this, "加载中...");
    }
    // 点击事件监听
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_back:
                    finish();
                    break;
                case R.id.apply_lecturer:
//                    申请主播
                    if("1".equals(Session.getInstance().getUserType())){
                        Toast.makeText(SetActivity.this, "您已经是主播，不能再次申请", Toast.LENGTH_SHORT).show();
                    }else if (resultInfo != null && !"0".equals(resultInfo.getData())){
                        Toast.makeText(SetActivity.this, "您已经申请主播，正在审核", Toast.LENGTH_SHORT).show();
                    }else{
                        Intent intent = new Intent(SetActivity.this,ApplyLecturerActivity.class);
                        startActivity(intent);
                    }

                    break;
                case R.id.set_logout:
                    //注销登录
                    Intent intent = new Intent(SetActivity.this,LoginActivity.class);
                    intent.putExtra("inputType","logout");
                    startActivity(intent);
                    break;
                case R.id.set_modify_psw:
                    Intent intent1 = new Intent(SetActivity.this,ModifyPasswordActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.set_modify_phone:
                    Intent intent2 = new Intent(SetActivity.this,ModifyPhoneActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.set_bind_account:
                    Intent intent3 = new Intent(SetActivity.this,BindAccountActivity.class);
                    startActivity(intent3);
                    break;
                case R.id.set_about_us:
                    Intent intent4 = new Intent(SetActivity.this,AboutUsActivity.class);
                    startActivity(intent4);
                    break;
                case R.id.set_edition_info:
                    // The version row only shows a fixed message; no request is made.
                    Toast.makeText(SetActivity.this, "当前已经是最新版本", Toast.LENGTH_SHORT).show();
                    break;
            }


        }
    };
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is cancelled first, for every message, before the reply is parsed.
            loading.cancel();
            String json;
            Gson gson = new Gson();
            switch (msg.what) {
                case ID_REQUEST_IS_APPLY_ANCHOR:
                    json = (String) msg.obj;
                    if(json!=null && json.startsWith("{")){
                        resultInfo= gson.fromJson(json, ResultInfo.class);

                        // Nothing extra is done on success, since resultInfo was already stored
                        // above for the apply row to read.
                        if("SUCCESS".equals(resultInfo.getResStatus())){

                        }

                    }
                    break;

                default:
                    break;

            }
        }
    };

    private void getIsAPPlyAnchor(){


        HttpUtils httpUtil = new HttpUtils();
        // The session id goes with the request; the two empty-string arguments are passed as they
        // stand.
        httpUtil.getJson(Common.URL_APPLY_ANCHOR_IS,Session.getInstance().getSessionId(),"",handler,ID_REQUEST_IS_APPLY_ANCHOR);

    }
}
