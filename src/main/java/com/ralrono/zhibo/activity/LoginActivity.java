/*
 * Signs a user in with an account and password, optionally with an SMS code, and stores the
 * returned profile in the shared Session. All clicks go through one listener. It checks the fields
 * and starts asynchronous HTTP calls through HttpUtils, passing the handler and a request id. Each
 * reply comes back as a Message whose what is that id and whose obj is the raw response text. On a
 * successful login the Session is filled, HomeActivity is started and this screen finishes.
 * Opening with inputType "logout" first ends the Session and calls
 * ActivityCollectorUtil.finishAllActivity.
 */
package com.ralrono.zhibo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.ResultInfo;
import com.ralrono.zhibo.bean.UserInfo;
import com.ralrono.zhibo.common.ActivityCollectorUtil;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.model.CodeCountDownTimer;
import com.ralrono.zhibo.view.DialogUtil;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * # 登录
 */

@ContentView(R.layout.activity_login)
public class LoginActivity extends Activity {

    @ViewInject(R.id.tx_register)
    private TextView register;
    @ViewInject(R.id.tx_reset)
    private TextView reset;
    @ViewInject(R.id.btn_login)
    private Button login;
    @ViewInject(R.id.login_phone)
    private EditText account;
    @ViewInject(R.id.login_password)
    private EditText password;
    @ViewInject(R.id.login_et_auth_code)
    EditText etAuthCode;
    @ViewInject(R.id.login_auth_code)
    TextView authCode;
    /**
     * Runs the countdown shown on the authCode label. It is created in initView, so onDestroy
     * relies on initView having run.
     */
    CodeCountDownTimer countDownTimer;
    Dialog loading;

    /**
     * These are the request ids that come back as msg.what; they only need to differ from each
     * other within this activity's handler.
     */
    private final static int ID_LOGIN_VALIDATE_CODE = 18;
    private final static int ID_REQUEST_LOGIN = 17;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, because the annotated view fields stay null until
        // xUtils fills them and sets the layout from the ContentView annotation.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending ticks so the timer does not keep updating authCode after the activity
        // is gone.
        countDownTimer.cancel();
    }

    private void initView() {

        // A caller that opens this screen with inputType set to "logout" makes it serve as the
        // logout path: the session is ended before any login is attempted.
        if ("logout".equals(getIntent().getStringExtra("inputType"))) {
            Session.getInstance().logout();
            ActivityCollectorUtil.finishAllActivity(); // 退出所有的activity
        }

        register.setOnClickListener(listener);
        reset.setOnClickListener(listener);
        login.setOnClickListener(listener);
        authCode.setOnClickListener(listener);
        // 90 * 1000L is a 90 000 ms total with a tick every 1000 ms, so the countdown has 90
        // ticks. The long literal keeps the product in long arithmetic.
        countDownTimer = new CodeCountDownTimer(authCode, 90 * 1000L, 1000L);
    }

    /**
     * One listener serves all four clickable views and dispatches on the view id. The Intent is
     * built up front, but only the register and reset branches use it.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                //登录
                case R.id.btn_login:
                    // The account is checked before the password, so when both are empty only the
                    // phone prompt shows and no request is sent.
                    if (TextUtils.isEmpty(account.getText().toString())) {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.phone_login), Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(password.getText().toString())) {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.password_login), Toast.LENGTH_SHORT).show();
                    } else {
                        // The auth code field is sent as whatever it holds, including an empty
                        // string; only the account and password are required locally.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("loginAccount", account.getText().toString());
                            jsonObject.put("loginPasswd", password.getText().toString());
                            jsonObject.put("authCode", etAuthCode.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HttpUtils httpUtils = new HttpUtils();
                        httpUtils.postJson(Common.URL_LOGIN, jsonObject.toString(), handler, ID_REQUEST_LOGIN);
                        // The loading dialog is kept in a field so the ID_REQUEST_LOGIN branch of
                        // the handler can cancel it when the reply arrives.
                        loading = DialogUtil.loadingDialog(LoginActivity.this, "加载中...");
                    }
                    break;
                //注册
                case R.id.tx_register:
                    intent.setClass(LoginActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    break;
                //忘记密码
                case R.id.tx_reset:
                    intent.setClass(LoginActivity.this, ResetActivity.class);
                    startActivity(intent);
                    break;
                //验证码
                case R.id.login_auth_code:
                    if (TextUtils.isEmpty(account.getText().toString())) {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.phone_login), Toast.LENGTH_SHORT).show();
                    } else {
                        // The countdown starts before the request is sent, so the label counts
                        // down even if the request fails. The handler rolls it back only when the
                        // reply is JSON with a status other than SUCCESS.
                        countDownTimer.start();
                        HttpUtils httpUtils = new HttpUtils();
                        // The account text is appended to the URL as its tail. The session id and
                        // body are passed as empty strings.
                        httpUtils.getJson(Common.URL_VALIDATE_CODE + account.getText().toString(), "", "", handler, ID_LOGIN_VALIDATE_CODE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

        /**
         * This handler is created on the thread that constructs the activity, the main thread, so
         * handleMessage can update views and show toasts directly. Each branch reads msg.obj as
         * the raw response text, which may be null.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Gson gson = new Gson();
                switch (msg.what) {
                    case ID_LOGIN_VALIDATE_CODE:
                        String myResult = (String) msg.obj;
                        // Only text starting with "{" is parsed as JSON; null or any other text
                        // gives the generic failure toast.
                        if (myResult != null && myResult.startsWith("{")) {
                            ResultInfo result = gson.fromJson(myResult, ResultInfo.class);
                            // On SUCCESS nothing further happens and the countdown keeps running.
                            if ("SUCCESS".equals(result.getResStatus())) {

                            } else {
                                // 获取失败：停止倒计时，可再次获取
                                countDownTimer.cancel();
                                // cancel is followed by an explicit onFinish so the
                                // end-of-countdown handling runs now instead of after 90 seconds.
                                countDownTimer.onFinish();
                                Toast.makeText(LoginActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.fail_get_validate_code), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case ID_REQUEST_LOGIN:
                        // The dialog is dismissed first so it closes on every outcome, including
                        // replies that cannot be parsed.
                        loading.cancel();
                        String results = (String) msg.obj;
                        Log.i("TAG", "login response received---");
                        // 请求失败时results为null或错误信息，不是json
                        UserInfo userInfo = results != null && results.startsWith("{") ? gson.fromJson(results, UserInfo.class) : null;
                        if (userInfo == null) {
                            Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        } else if ("SUCCESS".equals(userInfo.getResStatus())) {
                            Toast.makeText(LoginActivity.this, userInfo.getDesc(), Toast.LENGTH_SHORT).show();
                            // Every profile field from data goes into the shared Session before
                            // navigation, so HomeActivity and later screens read a filled session.
                            // The password typed here is stored as well.
                            Session.getInstance().setSessionId(userInfo.getData().getToken());
                            Session.getInstance().setUserType(userInfo.getData().getUserType());
                            Session.getInstance().setUserImage(userInfo.getData().getUserHeadUrl());
                            Session.getInstance().setUserName(userInfo.getData().getUserLoginName());
                            Session.getInstance().setNickName(userInfo.getData().getUserNickName());
                            Session.getInstance().setUserMember(userInfo.getData().getUserMember());
                            Session.getInstance().setUserMobile(userInfo.getData().getUserMobile());
                            Session.getInstance().setUserPass(password.getText().toString());

                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                            startActivity(intent);
                            // finish removes the login screen, so Back from HomeActivity does not
                            // return here.
                            finish();
                        } else {
                            // A parsed reply with any other status shows its desc text and leaves
                            // the form as it is.
                            Toast.makeText(LoginActivity.this, userInfo.getDesc(), Toast.LENGTH_SHORT).show();
                        }
                        break;

                }

            }
        };
}
