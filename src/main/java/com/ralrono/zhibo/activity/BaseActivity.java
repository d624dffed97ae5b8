/*
 * Base activity that adds each instance to ActivityCollectorUtil in onCreate and removes it in
 * onDestroy, so the collector's contents follow the activities that are currently alive.
 */
package com.ralrono.zhibo.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ralrono.zhibo.common.ActivityCollectorUtil;

/**
 * Activity基类：创建时加入ActivityCollectorUtil，销毁时移除，注销登录时可关闭所有界面
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollectorUtil.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorUtil.removeActivity(this);
    }
}
