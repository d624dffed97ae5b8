/*
 * Shows the splash layout for two seconds, then opens the home screen if the stored session is
 * logged in, or the login screen otherwise, and closes itself either way.
 */
package com.ralrono.zhibo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralrono.zhibo.R;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.Session;

/**
 * Welcome界面
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Holds the delayed jump so that onDestroy can cancel it.
     */
    private Handler handler;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);
        startView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 界面已关闭，不再延迟跳转
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 延迟跳转到下一界面
     */
    private void startView() {
        handler = new Handler() {
        };
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showView();
            }
        }, 2000);
    }

    /**
     * 根据登录状态进入主页或登录界面
     */
    private void showView() {
        Session session = Session.getInstance();
        // The session is loaded from shared preferences here, before isLogin is read, so the login
        // check sees the saved state.
        session.initialize(getSharedPreferences(Common.SHARED_PREF, Context.MODE_PRIVATE));

        if (session.isLogin()) {
            Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
