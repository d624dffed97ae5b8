/*
 * Shows a single video in a custom VideoView: onCreate inflates the layout, injects the view field
 * and then has initViews hand the view a fixed URL, while the pause, resume and back overrides
 * only call through to the superclass.
 */
package com.ralrono.zhibo.activity.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ralrono.zhibo.R;
import com.ralrono.zhibo.view.VideoView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VideoPlayerActivity extends Activity {
    @ViewInject(R.id.video_player_view)
    private VideoView videoPlayer;

    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        // Injection must come before initViews, because videoPlayer stays null until then.
        x.view().inject(this);
        appContext = getApplicationContext();

        initViews();
    }

    private void initViews() {
        videoPlayer.setVideoUrl("https://vd4.bdstatic.com/mda-im5fq8cpdv49eusq/mda-im5fq8cpdv49eusq.mp4?playlist=%5B%22hd%22%2C%22sc%22%2C%221080p%22%5D&auth_key=YOUR_AUTH_KEY&bcevod_channel=searchbox_feed&pd=bjh");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
