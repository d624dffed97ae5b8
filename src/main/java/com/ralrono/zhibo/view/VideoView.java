package com.ralrono.zhibo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrono.zhibo.R;

import java.util.HashMap;

/**
 * Shows a still frame taken from videoUrl instead of playing the video.
 */
public class VideoView extends RelativeLayout {
    private String videoUrl;
    private ImageView ivFirstFrame;
    private Bitmap firstFrame;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call inflates the layout and extracts a frame again.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;

        initPlayer();
    }

    private Handler handler = new Handler(){
      @Override
      public void handleMessage(Message msg) {
          super.handleMessage(msg);
          ivFirstFrame.setImageBitmap(firstFrame);
      }
    };

    private void initPlayer(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_video_view,this);
        ivFirstFrame = (ImageView)findViewById(R.id.image_view);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The header-map overload is used, with no headers.
        retriever.setDataSource(videoUrl,new HashMap<String, String>());
        firstFrame = retriever.getFrameAtTime();

        // The bitmap is set when the handler processes this message, after initPlayer returns. The
        // message contents are ignored.
        handler.sendEmptyMessage(0);
    }
}
