/*
 * Keeps one shared KSYTextureView behind a lazily built singleton: init creates the view,
 * getKSYTextureView hands it out, and destroy releases it, so init must run before the getter
 * returns anything but null.
 */
package com.ralrono.zhibo.activity.player.model;

import android.content.Context;

import com.ksyun.media.player.KSYTextureView;

public class LivePlayer  {
    private KSYTextureView ksTextView;
    private static LivePlayer            _instance;
    private LivePlayer() {
        super();
    }

    public static LivePlayer getInstance() {

        synchronized (LivePlayer.class) {
            if (_instance == null) {
                _instance = new LivePlayer();
            }
        }
        return _instance;

    }
    /**
     * A repeat call releases the previous view before creating one for the given Context, so at
     * most one view is held at a time.
     */
    public void init(Context context) {
        if (ksTextView != null) {
            ksTextView.release();
            ksTextView = null;
        }
        ksTextView = new KSYTextureView(context);
    }



    public KSYTextureView getKSYTextureView() {
        return ksTextView;
    }

    public void destroy() {
        if (ksTextView != null)
            ksTextView.release();
        ksTextView = null;
    }


}
