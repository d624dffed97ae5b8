/*
 * Shows one frame of the video at a URL as a still image. setVideoUrl calls initPlayer, which
 * inflates the layout on the first call only and starts a background thread. That thread extracts
 * a frame with MediaMetadataRetriever, stores it in firstFrame and sends an empty message to the
 * handler, which sets the image on the main thread. When extraction throws, no message is sent and
 * the image stays as it was.
 */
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

import java.io.IOException;
import java.util.HashMap;

public class VideoView extends RelativeLayout {
    private String videoUrl;
    private ImageView ivFirstFrame;
    /**
     * Written by the worker thread before it sends the message, and read by the handler when that
     * message is processed.
     */
    private Bitmap firstFrame;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The layout is inflated on the first call; each call extracts a frame again.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;

        initPlayer();
    }

    private Handler handler = new Handler(){
      @Override
      public void handleMessage(Message msg) {
          super.handleMessage(msg);
          // Whatever firstFrame holds at handling time is shown; with several calls in flight, the
          // bitmap written last is shown, and a null frame clears the image.
          ivFirstFrame.setImageBitmap(firstFrame);
      }
    };

    private void initPlayer(){
        if (ivFirstFrame == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_video_view,this);
            ivFirstFrame = findViewById(R.id.image_view);
        }

        // 取帧可能要读网络地址，放在后台线程，不阻塞主线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // The header map is empty, so a network URL is requested without extra
                    // headers.
                    retriever.setDataSource(videoUrl,new HashMap<String, String>());
                    firstFrame = retriever.getFrameAtTime();
                } catch (RuntimeException e) {
                    // 地址不可达或无法解析：不显示首帧
                    e.printStackTrace();
                    // The finally block still releases the retriever before this return takes
                    // effect.
                    return;
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The bitmap is set on the main thread when the handler processes this message.
                // The message contents are ignored.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }
}
