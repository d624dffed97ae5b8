/*
 * Keeps one shared KSYVideoView behind a lazily built singleton: init creates the view,
 * getKsVideoView hands it out, and destroy releases it, so init must run before the getter returns
 * anything but null.
 */
package com.ralrono.zhibo.activity.player.model;

import android.content.Context;

import com.ksyun.media.player.KSYVideoView;

public class VideoPlayer {
    private KSYVideoView ksVideoView;
    private static VideoPlayer            _instance;
    private VideoPlayer() {
        super();
    }

    public static VideoPlayer getInstance() {

        synchronized (LivePlayer.class) {
            if (_instance == null) {
                _instance = new VideoPlayer();
            }
        }
        return _instance;

    }
    public void init(Context context) {
        if (ksVideoView != null) {
            ksVideoView.release();
            ksVideoView = null;
        }
        ksVideoView = new KSYVideoView(context);
    }



    public KSYVideoView getKsVideoView() {
        return ksVideoView;
    }

    /**
     * After this, getKsVideoView returns null until init runs again, and a second destroy does
     * nothing.
     */
    public void destroy() {
        if (ksVideoView != null)
            ksVideoView.release();
        ksVideoView = null;
    }


}
