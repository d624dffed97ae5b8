/*
 * Lets the user publish a discover post, either as pictures with a title and text or as a video
 * with a title. The intent extras "findType" and "photoPaths" choose the mode and supply the media
 * paths, and initView builds the preview and fills listPath from them. Publishing takes two
 * requests: the publish button uploads the media, and the shared handler reads the upload reply.
 * On SUCCESS it calls submitPublish with the returned URLs, and that reply closes the screen on
 * SUCCESS. The loading field holds the dialog for whichever step is in flight.
 */
package com.ralrono.zhibo.activity;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.ApplyImageInfo;
import com.ralrono.zhibo.bean.ResultInfo;
import com.ralrono.zhibo.bean.VideoInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.view.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_find_publish)
public class FindPublishActivity extends BaseActivity{



    /**
     * Request codes travel as Message.what so the single handler can tell the upload replies from
     * the publish reply.
     */
    private static final int ID_REQUEST_PULISH_POST_PHOTO_UPDATE=17;
    private static final int ID_REQUEST_POST_PUBLISH_INFO=18;
    private static final int ID_REQUEST_PULISH_POST_VIDIO_UPDATE=19;
    @ViewInject(R.id.find_publish_close)
    ImageView close;

    @ViewInject(R.id.find_publish_vidio)
    LinearLayout vidio;
    @ViewInject(R.id.find_publish_play_vidio)
    VideoView play;
    @ViewInject(R.id.find_publish_rl)
    RelativeLayout rlPlay;

    @ViewInject(R.id.find_publish_img_txt)
    LinearLayout imgTxt;
    @ViewInject(R.id.find_publish_show_photo)
    LinearLayout photoShow;

    @ViewInject(R.id.video_play_find_publish)
    ImageView playVideo;

    @ViewInject(R.id.find_publish_start)
    TextView publish;

    @ViewInject(R.id.find_publish_video_title)
    EditText videoTitle;

    @ViewInject(R.id.discover_title)
    EditText title;

    @ViewInject(R.id.discover_content)
    EditText content;

    /**
     * Only "imgTxt" and "vidio" set up a mode; with any other value the close and publish
     * listeners are still attached.
     */
    String findType;
    /**
     * In picture mode this is a comma-separated list of paths; in video mode it is a single path.
     */
    String imgPaths;
    Dialog loading;
    /**
     * Files passed to the upload call: every split path in picture mode, a one-element list in
     * video mode.
     */
    List<String>listPath;
    /**
     * "1" for pictures and "2" for video; submitPublish sends it and uses it to pick which title
     * field to read.
     */
    String discoverType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection applies the @ContentView layout and binds the @ViewInject fields, and initView
        // dereferences both, so it must come first.
        x.view().inject(this);
        initView();
    }

    private void initView(){

        findType=getIntent().getStringExtra("findType");
        imgPaths=getIntent().getStringExtra("photoPaths");

        if("imgTxt".equals(findType)){
            imgTxt=findViewById(R.id.find_publish_img_txt);
            imgTxt.setVisibility(View.VISIBLE);
            vidio.setVisibility(View.GONE);
            discoverType="1";
            // For example "a.jpg,b.jpg" gives two paths; String.split drops trailing empty
            // entries, so a trailing comma adds no blank path.
            String [] path=imgPaths.split(",");
            listPath=new ArrayList<String>();
            for (int i=0;i<path.length;i++){
                listPath.add(path[i]);
            }
            // lay the photos out in rows of three
            for(int i=0;i<path.length;){
                LinearLayout linearLayout=new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,240));
                linearLayout.setWeightSum(3);
                // Both i and j advance here, which is why the outer loop has no step of its own;
                // seven paths give rows of 3, 3 and 1, each image taking a third of the 240-pixel
                // row.
                for(int j=0;j<3&&i<path.length;j++,i++){
                    ImageView item=new ImageView(this);
                    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.weight=1;
                    layoutParams.setMargins(6,6,6,6);
                    item.setLayoutParams(layoutParams);
                    Glide.with(this).load(path[i]).into(item);
                    linearLayout.addView(item);
                }
                photoShow.addView(linearLayout);
            }
        }else if("vidio".equals(findType)){
            imgTxt.setVisibility(View.GONE);
            vidio.setVisibility(View.VISIBLE);
            discoverType="2";
            // Only the URI is set here; playback waits for a tap on rlPlay.
            setupVideo(imgPaths);
            rlPlay.setOnClickListener(listener);
            listPath=new ArrayList<String>();
            listPath.add(imgPaths);
        }
        close.setOnClickListener(listener);
        publish.setOnClickListener(listener);
    }

    private void setupVideo(String path) {
        play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });
        play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaybackVideo();
                // stopPlayback releases the player, and resume reopens the same video so a later
                // start() plays it again from the start.
                play.resume();
               playVideo.setImageResource(R.mipmap.player_icon);
            }
        });
        play.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlaybackVideo();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            Uri uri=Uri.parse(path);
            play.setVideoURI(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by rlPlay, close and publish, and dispatched on the clicked view id.
     */
    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.find_publish_rl:
                    // The tap toggles playback: a playing video is stopped and reloaded with the
                    // play icon shown, otherwise it starts and the icon is cleared with resource
                    // 0.
                    if(play.isPlaying()){
                        stopPlaybackVideo();
                        play.resume();
                        playVideo.setImageResource(R.mipmap.player_icon);
                    }else{
                        play.start();
                        playVideo.setImageResource(0);
                    }

                    break;
                case R.id.find_publish_close:
                    finish();
                    break;
                case R.id.find_publish_start:
                    // Picture mode needs both title and content before uploading, while video mode
                    // checks only videoTitle; a failed check shows a toast and sends nothing.
                    if("imgTxt".equals(findType)){
                        if(TextUtils.isEmpty(title.getText().toString())){
                            Toast.makeText(FindPublishActivity.this,"请填写帖子标题",Toast.LENGTH_SHORT).show();
                        }else if(TextUtils.isEmpty(content.getText().toString())){
                            Toast.makeText(FindPublishActivity.this,"请填写帖子内容",Toast.LENGTH_SHORT).show();
                        }else{
                            updatePhoto();
                            // The dialog opens after the upload starts, and the handler cancels it
                            // when the reply arrives.
                            loading=DialogUtil.loadingDialog(FindPublishActivity.this,"加载中...");
                        }
                    }else  if("vidio".equals(findType)){
                        if(TextUtils.isEmpty(videoTitle.getText().toString())){
                            Toast.makeText(FindPublishActivity.this,"请填写帖子标题",Toast.LENGTH_SHORT).show();
                        }else{
                            updateVideo();
                            loading=DialogUtil.loadingDialog(FindPublishActivity.this,"加载中...");
                        }
                    }
                    break;
            }
        }
    };


    private void stopPlaybackVideo() {
        try {
            play.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj carries the raw reply text and may be null, which each case checks before
            // parsing.
            String res=(String)msg.obj;
            Gson gson=new Gson();
            // Every reply closes the current dialog first, and submitPublish then opens a fresh
            // one for the second request.
            loading.cancel();
            switch (msg.what){
                case ID_REQUEST_PULISH_POST_PHOTO_UPDATE:
                    if(res!=null){
                        ApplyImageInfo applyImageInfo=gson.fromJson(res,ApplyImageInfo.class);
                        if("SUCCESS".equals(applyImageInfo.getResStatus())){
                            // Returned URLs u1 and u2 become "u1,u2,", with a trailing comma, and
                            // are sent as the image URL with an empty video URL.
                            StringBuilder img  = new StringBuilder();
                            for (int i = 0; i < applyImageInfo.getData().size(); i++) {
                                img.append(applyImageInfo.getData().get(i).getImgUrl()).append(",");
                            }
                            submitPublish(img.toString(),"");
                        }
                    }


                    break;
                case ID_REQUEST_POST_PUBLISH_INFO:
                    if(res!=null){
                        ResultInfo resultInfo=gson.fromJson(res,ResultInfo.class);
                        if("SUCCESS".equals(resultInfo.getResStatus())){

                            // The screen closes only on SUCCESS; any other reply just leaves it
                            // open with the dialog gone.
                            finish();
                        }
                    }
                    break;

                case ID_REQUEST_PULISH_POST_VIDIO_UPDATE:
                    if(res!=null){
                        VideoInfo videoInfo=gson.fromJson(res,VideoInfo.class);
                        if("SUCCESS".equals(videoInfo.getResStatus())){
                            // The first entry's access URL becomes the video URL, and the image
                            // URL is left empty.
                            submitPublish("",videoInfo.getData().get(0).getAccessUrl());
                        }
                    }
            }
        }
    };
    private void updatePhoto() {
        HttpUtils httpUtils = new HttpUtils();
        String url =   Common.URL_APPLY_LECTURER_PHOTO_UPDATE;
        httpUtils.postFile(url, listPath, handler, ID_REQUEST_PULISH_POST_PHOTO_UPDATE);
    }
    private void updateVideo(){
        HttpUtils httpUtils = new HttpUtils();
        String url =   Common.URL_SUBMIT_UPDATE_VIDEO;
        // Besides the file list, the video upload carries the session id and the fixed value "1".
        httpUtils.postVidio(url,Session.getInstance().getSessionId(),"1",listPath, handler, ID_REQUEST_PULISH_POST_VIDIO_UPDATE);
    }
    /**
     * The content field is always sent, even in video mode; the title comes from videoTitle only
     * when discoverType is "2".
     */
    private void submitPublish(String imgPath,String vidioPath) {
        loading=DialogUtil.loadingDialog(this,"加载中...");
        HttpUtils httpUtils = new HttpUtils();
        String url =   Common.URL_POST_REPLY_ADD;
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("discoverContent",content.getText().toString())
                    .put("discoverImageUrl",imgPath)
                    .put("discoverTitle","2".equals(discoverType)?videoTitle.getText().toString():title.getText().toString())
                    .put("discoverType",discoverType)
                    .put("discoverVedioUrl",vidioPath);

        }catch (Exception e){
            // If a put throws, the body built so far is still posted below.
            e.printStackTrace();
        }
        httpUtils.post(url, Session.getInstance().getSessionId(),jsonObject.toString(), handler, ID_REQUEST_POST_PUBLISH_INFO);
    }
}
