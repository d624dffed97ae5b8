/*
 * Initializes the xUtils library with the application context in Application.onCreate, which runs
 * before any activity, so later x.view() calls can use it.
 */
package com.ralrono.zhibo;

import android.app.Application;

import org.xutils.x;

/**
 * 应用入口: 初始化xUtils
 */
public class ZhiBoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
