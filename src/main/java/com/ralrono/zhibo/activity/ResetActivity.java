/*
 * Screen for resetting a password with a phone number, a validation code and a new password. All
 * clicks go through one shared listener. The code button starts the 90 s countdown and asks for a
 * code by GET. The reset button checks that all three fields are filled before resetPassword posts
 * them as JSON. Both requests name the same handler, which tells them apart by request id, and a
 * successful reset opens the login screen and closes this one.
 */
package com.ralrono.zhibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.ResultInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.model.CodeCountDownTimer;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_reset)
public class ResetActivity extends BaseActivity {

    @ViewInject(R.id.iv_reset_back)
    ImageView back;
    @ViewInject(R.id.et_reset_phone)
    EditText phone;
    @ViewInject(R.id.btn_reset)
    Button reset;
    @ViewInject(R.id.reset_auth_code)
    TextView authCode;
    @ViewInject(R.id.et_reset_auth_code)
    EditText etAuthCode;
    @ViewInject(R.id.et_reset_password)
    EditText password;
    @ViewInject(R.id.iv_password_show)
    CheckBox showPsw;
    /**
     * Built in initView and shared by the click listener, the handler and onDestroy; onDestroy
     * relies on initView having already run.
     */
    CodeCountDownTimer countDownTimer;
    /**
     * These ids are handed to HttpUtils with each request and come back in msg.what, where the
     * handler switches on them to pick the reply's branch.
     */
    private static final int ID_RESET_VALIDATE_CODE = 17;
    private static final int ID_REQUEST_RESET_PASSWORD = 18;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep ticking on authCode after the screen is gone.
        countDownTimer.cancel();
    }

    /**
     * Wires the three clickable views to the shared listener and the eye toggle to the password
     * field. It then builds the countdown over authCode: 90 * 1000 = 90000 ms in all, ticking
     * every 1000 ms, so 90 ticks.
     */
    private void initView() {

        back.setOnClickListener(listener);
        reset.setOnClickListener(listener);
        authCode.setOnClickListener(listener);
        showPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked masks the password and shows the hide icon; unchecked switches to the
                // visible-password variation so the typed text can be read.
                if (isChecked) {
                    showPsw.setBackgroundResource(R.mipmap.hidepassword);
                    password.setInputType(InputType.TYPE_CLASS_TEXT|EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    showPsw.setBackgroundResource(R.mipmap.showpassword);
                    password.setInputType(InputType.TYPE_CLASS_TEXT|EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }

            }
        });
        //90s验证码发送
        countDownTimer = new CodeCountDownTimer(authCode, 90 * 1000, 1000);

    }
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reset_auth_code:
                    //点击发送验证码
                    if (TextUtils.isEmpty(phone.getText().toString())) {
                        Toast.makeText(ResetActivity.this, getResources().getString(R.string.phone_login), Toast.LENGTH_SHORT).show();
                        return;
                    } else {

                        // The 90 s timer built in initView starts before the request is sent; a
                        // reply with a failure status stops it.
                        countDownTimer.start();
                        HttpUtils httpUtil = new HttpUtils();
                        // The phone text is appended to URL_VALIDATE_CODE as it stands, with no
                        // trimming or format check beyond the empty test above.
                        httpUtil.getJson(Common.URL_VALIDATE_CODE + phone.getText().toString(), "", "", handler, ID_RESET_VALIDATE_CODE);

                    }
                    break;
                case R.id.btn_reset:
                    // The fields are checked in the order phone, code, password. The first empty
                    // one shows its own toast and no request is sent.
                    if (TextUtils.isEmpty(phone.getText().toString())) {
                        Toast.makeText(ResetActivity.this, getResources().getString(R.string.phone_login), Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(etAuthCode.getText().toString())) {
                        Toast.makeText(ResetActivity.this, getResources().getString(R.string.write_down_validate_code), Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(password.getText().toString())) {
                        Toast.makeText(ResetActivity.this, getResources().getString(R.string.password_login), Toast.LENGTH_SHORT).show();
                    } else {
                        resetPassword();
                    }
                    break;
                case R.id.iv_reset_back:
                    finish();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * The reply id arrives in msg.what and the JSON text in msg.obj. A null obj, or the error
     * text a failed request hands over, counts as no reply.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Gson gson = new Gson();
            String json;
            switch (msg.what) {

                case ID_RESET_VALIDATE_CODE:
                    json = (String) msg.obj;

                    // Only text starting with "{" is parsed, so a null reply or a non-JSON error
                    // string goes to the generic failure toast.
                    if (json != null && json.startsWith("{")) {
                        ResultInfo resultInfo = gson.fromJson(json, ResultInfo.class);

                        // On success nothing more is done: the countdown keeps running, and the
                        // code button stays in its countdown state until it ends.
                        if ("SUCCESS".equals(resultInfo.getResStatus())) {

                        } else {
                            // 获取失败：停止倒计时，可再次获取
                            countDownTimer.cancel();
                            // onFinish is run directly after cancel, as when the countdown runs
                            // out, so the code can be asked for again at once.
                            countDownTimer.onFinish();
                            Toast.makeText(ResetActivity.this, resultInfo.getDesc(), Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        // With no usable reply the countdown is not stopped, so the user must wait
                        // out the 90 s.
                        Toast.makeText(ResetActivity.this, getResources().getString(R.string.fail_get_validate_code), Toast.LENGTH_SHORT).show();
                    }

                    break;
                case ID_REQUEST_RESET_PASSWORD:
                    json = (String) msg.obj;
                    // A reply that is not JSON falls through here without any message.
                    if (json != null && json.startsWith("{")) {
                        ResultInfo info = gson.fromJson(json, ResultInfo.class);

                        if ("SUCCESS".equals(info.getResStatus())) {

                            // A successful reset opens the login screen and finishes this one, so
                            // back does not return here.
                            startActivity(new Intent(ResetActivity.this, LoginActivity.class));
                            finish();
                        } else {

                            Toast.makeText(ResetActivity.this, info.getDesc(), Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
            }
        }
    };

    /**
     * Builds the request body from the three fields as typed. A failing put is only logged, and
     * whatever was added is still posted.
     */
    private void resetPassword() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", phone.getText().toString());
            jsonObject.put("password", password.getText().toString());
            jsonObject.put("authCode", etAuthCode.getText().toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtils httpUtil = new HttpUtils();
        httpUtil.postJson(Common.URL_RESET_PASSWORD, jsonObject.toString(), handler, ID_REQUEST_RESET_PASSWORD);
    }
}
