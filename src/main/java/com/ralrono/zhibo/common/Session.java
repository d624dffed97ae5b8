/*
 * Singleton that keeps login state and profile fields as strings in one SharedPreferences file.
 * getInstance binds the app's file on first use, and initialize can swap in another store later.
 * Every getter reads that store and every setter writes to it directly, using apply, so writes
 * finish in the background. Being logged in means only that a non-empty token is stored. logout
 * clears every key in the bound file.
 */
package com.ralrono.zhibo.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.xutils.x;

/**
 * 登录会话：用户凭证及用户信息保存在SharedPreferences（Common.SHARED_PREF）中
 *
 */

public class Session {

    private static Session instance;

    private SharedPreferences preferences;

    private Session() {
    }

    public static synchronized Session getInstance() {
        if (instance == null) {
            instance = new Session();
            // 未经欢迎界面初始化时（如进程重建后直接恢复某个界面），使用应用的同一存储文件
            instance.initialize(x.app().getSharedPreferences(Common.SHARED_PREF, Context.MODE_PRIVATE));
        }
        return instance;
    }

    /**
     * 设置会话使用的存储
     * @param preferences
     */
    public void initialize(SharedPreferences preferences) {
        // Replaces the store for all later calls; values saved in the previous store are not
        // carried over.
        this.preferences = preferences;
    }

    /**
     * 是否已登录：有用户凭证即为已登录
     * @return
     */
    public boolean isLogin() {
        String token = getSessionId();
        // Both null and an empty string count as logged out.
        return token != null && !"".equals(token);
    }

    /**
     * 注销：清除保存的用户凭证及用户信息
     */
    public void logout() {
        // clear removes every key in the file, including keys that were not written through this
        // class.
        preferences.edit().clear().apply();
    }

    private void put(String key, String value) {
        // Each put opens its own editor and applies it, so setting several fields makes several
        // separate writes.
        preferences.edit().putString(key, value).apply();
    }

    public String getSessionId() {
        // Returns null when no token has been stored.
        return preferences.getString(Common.USER_TOKEN, null);
    }

    public void setSessionId(String sessionId) {
        put(Common.USER_TOKEN, sessionId);
    }

    public String getUserType() {
        return preferences.getString(Common.USRE_TYPE, null);
    }

    public void setUserType(String userType) {
        put(Common.USRE_TYPE, userType);
    }

    public String getUserImage() {
        return preferences.getString(Common.USER_HEADER_URL, null);
    }

    public void setUserImage(String userImage) {
        put(Common.USER_HEADER_URL, userImage);
    }

    public void setUserName(String userName) {
        put(Common.USER_NAME, userName);
    }

    public String getNickName() {
        return preferences.getString(Common.USER_NICK_NAME, null);
    }

    public void setNickName(String nickName) {
        put(Common.USER_NICK_NAME, nickName);
    }

    /**
     * 会员标识，"0"为非会员；未保存时按非会员处理
     * @return
     */
    public String getUserMember() {
        return preferences.getString(Common.USER_MEMBER, "0");
    }

    public void setUserMember(String userMember) {
        put(Common.USER_MEMBER, userMember);
    }

    public String getUserMobile() {
        return preferences.getString(Common.USER_MOBILE, null);
    }

    public void setUserMobile(String userMobile) {
        put(Common.USER_MOBILE, userMobile);
    }

    public String getUserExpireDate() {
        return preferences.getString(Common.USER_EXPIRE_DATE, null);
    }

    public void setUserExpireDate(String userExpireDate) {
        put(Common.USER_EXPIRE_DATE, userExpireDate);
    }

    public void setUserPass(String userPass) {
        put(Common.USER_PASSWORD, userPass);
    }
}
