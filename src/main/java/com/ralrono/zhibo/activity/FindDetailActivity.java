/*
 * Shows one discover post in detail, with the first ten replies to it below. The post comes from
 * the serialized "itemInfo" extra, and the "vidioImg" extra picks an image, video or text layout.
 * Every network call goes through HttpUtils with a request id, and the shared handler uses that id
 * to route each response to the reply list, the full-reply popup, the like state or, after a reply
 * is posted, a refresh. One click listener serves the title bar, like button, reply box, publish
 * popup and reply popup. Tapping a reply row sets its author as the target of the next reply.
 * Images or a video picked from the publish popup are passed on to FindPublishActivity.
 */
package com.ralrono.zhibo.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.DiscoverInfo;
import com.ralrono.zhibo.bean.PostInfo;
import com.ralrono.zhibo.bean.ResultInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.ScreenUtil;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.view.CustomFindReply;
import com.ralrono.zhibo.view.DialogUtil;
import com.ralrono.zhibo.view.PopWindowUtil;
import com.ralrono.zhibo.view.VideoPlayerView;
import com.ralrono.zhibo.view.VideoPlayerViewListener;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_find_detail)
public class FindDetailActivity extends BaseActivity {

    /**
     * The player inside the video layout, which initView inflates for every post type, so this
     * field is non-null even when the image or text layout is shown.
     */
    VideoPlayerView videoPlayerView;
    /**
     * Title bar back button of whichever layout was wired last: initText sets it from the text
     * layout, and initVidio replaces it from the video layout.
     */
    ImageView back;
    ImageView share;
    CustomFindReply customFindReply;
    View viewImg;
    View viewVidio;
    View viewText;
    /**
     * Value of the "vidioImg" extra: "1" selects the image layout, "2" the video layout, and
     * anything else, including null, the text layout.
     */
    String findType;
    /**
     * Request code for the multi-image picker, matched in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 19;
    /**
     * Request code for the single-video picker, matched in onActivityResult.
     */
    private static final int REQUEST_VIDIO = 20;
    private ArrayList<String> mSelectPath;
    /**
     * Requested together at runtime, but the click and result checks only look at the first two
     * entries, camera and read storage.
     */
    String[] permissions = {Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int PERMISSION_REQUEST_CAMERA_IMGTXT = 21;
    private static final int PERMISSION_REQUEST_CAMERA_VIDIO = 22;
    @ViewInject(R.id.find_detail_class)
    FrameLayout detailContent;
    @ViewInject(R.id.ll_find_reply_content_all)
    LinearLayout replyAll;
    @ViewInject(R.id.find_detail_snap_img)
    ImageView snapImg;
    @ViewInject(R.id.find_detail_snap)
    LinearLayout snap;

    @ViewInject(R.id.find_detail_all_reply)
    TextView allReply;

    @ViewInject(R.id.find_detail_reply)
    LinearLayout reply;
    @ViewInject(R.id.find_detail_snap_num)
    TextView snapNum;
    @ViewInject(R.id.find_detail_footer)
    RelativeLayout footer;
    @ViewInject(R.id.discover_detail_person_reply_publish)
    TextView replyPersonSubmit;
    @ViewInject(R.id.discover_detail_person_reply_content)
    EditText replyPersonContent;
    @ViewInject(R.id.find_detail_reply_num)
    TextView replyNum;
    /**
     * Last first-page reply response; itemListener looks up the tapped row's author by index in
     * its response list.
     */
    PostInfo postInfo;
    /**
     * Request ids passed to HttpUtils come back as msg.what, and the handler's switch uses them to
     * tell the four responses apart.
     */
    private static final int ID_REQUEST_POST_LIST=17;
    private static final int ID_REQUEST_POST_SNAP_INFO=18;
    private static final int ID_REQUEST_POST_PERSONAL_REPLY=23;
    private static final int ID_REQUEST_POST_ALL_REPLY=24;
    Dialog loading;
    /**
     * The post being shown, read from the "itemInfo" extra; every layout fill and every request
     * takes its fields and discover id from it.
     */
    DiscoverInfo.FindInfo.DiscoverItem itemDetail;
    /**
     * Reply text views in display order, so position i here matches index i in postInfo's response
     * list and the view id set on the row.
     */
    List<TextView> listTextView = new ArrayList<>();
    /**
     * User id sent as the reply target: null until a row is tapped, set to "" when the first page
     * has no replies, and reset to null by refresh.
     */
    String responseUserId;
    /**
     * Index of the last tapped reply row, taken from the row's view id.
     */
    int indexItem;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which uses the injected views such as detailContent, snap and
        // footer.
        x.view().inject(this);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The video layout is inflated in every case, so the player is torn down here even for
        // image or text posts.
        if(videoPlayerView != null){
            videoPlayerView.destroyPlayer();
        }
    }

    private void initView(){
        // The cast assumes the extra holds a DiscoverItem; the methods below read it without a
        // null check.
        itemDetail= (DiscoverInfo.FindInfo.DiscoverItem) getIntent().getSerializableExtra("itemInfo");
        viewVidio=View.inflate(this,R.layout.tab_find_vidio_detail,null);
        videoPlayerView = viewVidio.findViewById(R.id.find_vidio_play);
        // Only the video layout can go full screen; the callback hides the footer and title bar
        // buttons so the video fills the screen, then shows them again on exit.
        videoPlayerView.setVideoPlayerViewListener(new VideoPlayerViewListener() {
                                                       @Override
                                                       public void onFullScreenClicked(final VideoPlayerView videoPlayerView, boolean isFullScreen) {
                                                           if (isFullScreen) {
                                                               footer.setVisibility(View.GONE);
                                                               back.setVisibility(View.GONE);
                                                               share.setVisibility(View.GONE);

                                                           } else {
                                                               footer.setVisibility(View.VISIBLE);
                                                               back.setVisibility(View.VISIBLE);
                                                               share.setVisibility(View.VISIBLE);

                                                           }
                                                       }

                                                       @Override
                                                       public void onPauseClicked(VideoPlayerView videoPlayerView) {

                                                       }
                                                   }
        );

        viewImg= View.inflate(this,R.layout.tab_find_img_detail,null);
        viewText= View.inflate(this,R.layout.tab_find_text_detail,null);
        // Always wires the text layout's title bar first; initVidio then replaces back and share,
        // while initImg only replaces share and keeps back in a local variable.
        initText();
        replyPersonSubmit.setOnClickListener(listener);
        allReply.setOnClickListener(listener);
        findType=getIntent().getStringExtra("vidioImg");
        // Only the chosen layout is added to the container, so at most one title bar is visible.
        if("1".equals(findType)){
            initImg();
            detailContent.addView(viewImg);
        }
        else if("2".equals(findType)){
            initVidio();
            detailContent.addView(viewVidio);
        }
        else {
            detailContent.addView(viewText);
        }
        // "0" means the current user has not liked the post, so the like button gets the listener;
        // otherwise it shows the red icon, stays unclickable and gets no listener at all.
        if("0".equals(itemDetail.getCurUserHasLike())){
            snapImg.setImageResource(R.mipmap.snap);
            snap.setClickable(true);
           snap.setOnClickListener(listener);
        }
        else {
            snapImg.setImageResource(R.mipmap.snap_red);
            snap.setClickable(false);
        }
        // A count of "0" or null shows the label string from resources instead of a number.
        if("0".equals(itemDetail.getDiscoverLikeNum())||itemDetail.getDiscoverLikeNum()==null){
            snapNum.setText(getResources().getString(R.string.find_snap));
        }
        else {
            snapNum.setText(itemDetail.getDiscoverLikeNum());
        }
        getReplyList();
        // Created after the first reply request is sent; the handler runs on the main thread after
        // onCreate returns, and it cancels this dialog on every response.
        loading=DialogUtil.loadingDialog(this,"加载中...");
    }

    private void initVidio(){
        back=viewVidio.findViewById(R.id.title_bar_back);
        share=viewVidio.findViewById(R.id.title_bar_more);
        share.setImageResource(R.mipmap.publish);
        share.setOnClickListener(listener);
        back.setOnClickListener(listener);
        // Looks up the same view id as videoPlayerView, then gives it a context and the post URL
        // and starts playback as soon as the layout is built.
        VideoPlayerView videoView = viewVidio.findViewById(R.id.find_vidio_play);
        videoView.setContext(this);
        videoView.setVideoUrl(itemDetail.getUrl());
        videoView.startPlay(true);
        TextView findTitle = viewVidio.findViewById(R.id.find_vidio_title);
        findTitle.setText(itemDetail.getDiscoverTitle());
        ImageView head=viewVidio.findViewById(R.id.find_vidio_head);
        // Only a null header URL falls back to the default head; the image layout also treats an
        // empty string that way.
        if(itemDetail.getUserHeaderUrl()==null){
            head.setImageResource(R.mipmap.discover_head);
        }
        else {
            Glide.with(this).load(itemDetail.getUserHeaderUrl()).into(head);
        }
        TextView findName = viewVidio.findViewById(R.id.find_vidio_name);
        findName.setText(itemDetail.getUserNickname());
        TextView findTime = viewVidio.findViewById(R.id.find_vidio_time);
        findTime.setText(itemDetail.getAddTime());

    }

    private void initImg(){
       ImageView back = viewImg.findViewById(R.id.title_bar_back);
       share = viewImg.findViewById(R.id.title_bar_more);
        share.setImageResource(R.mipmap.publish);
        share.setOnClickListener(listener);
        back.setImageResource(R.mipmap.arrow_left);
        back.setOnClickListener(listener);

        TextView findTitle = viewImg.findViewById(R.id.find_img_title);
       findTitle.setText(itemDetail.getDiscoverTitle());
        ImageView head=viewImg.findViewById(R.id.find_img_user_head);
        if(itemDetail.getUserHeaderUrl()==null||"".equals(itemDetail.getUserHeaderUrl())){
           head.setImageResource(R.mipmap.discover_head);
        }
        else {
            Glide.with(this).load(itemDetail.getUserHeaderUrl()).into(head);
        }
        TextView findName = viewImg.findViewById(R.id.find_img_name);
        findName.setText(itemDetail.getUserNickname());
        TextView findTime = viewImg.findViewById(R.id.find_img_time);
        findTime.setText(itemDetail.getAddTime());
        TextView findContent = viewImg.findViewById(R.id.find_img_content);
        findContent.setText(itemDetail.getDiscoverContent());
        LinearLayout linearLayout =viewImg.findViewById(R.id.find_img_photo);
        // The URL field holds comma-separated image URLs, and each one becomes its own ImageView
        // in the photo row.
        String[] url=itemDetail.getUrl().split(",");
        LinearLayout.LayoutParams layoutParams;
        // One image spans the full screen width at 245 px high; with several, each is 240 by 175
        // px, so "a.jpg,b.jpg" gives two 240 by 175 tiles.
        if(url.length==1){
            layoutParams = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidthPix(this),245);
        }
        else {
            layoutParams = new LinearLayout.LayoutParams(240,175);
        }
        for(int i=0;i<url.length;i++){
            ImageView photoView = new ImageView(this);
            // The same LayoutParams object is reused for every image, so all tiles share one size
            // and the 6 px side margins.
            layoutParams.setMargins(6,0,6,0);
            photoView.setLayoutParams(layoutParams);
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this).load(url[i]).into(photoView);
            linearLayout.addView(photoView);
        }
    }
    private void initText(){
        back=viewText.findViewById(R.id.title_bar_back);
        share=viewText.findViewById(R.id.title_bar_more);
        share.setImageResource(R.mipmap.publish);
        share.setOnClickListener(listener);
        back.setImageResource(R.mipmap.arrow_left);
        back.setOnClickListener(listener);
    }

    /**
     * Shared by this activity's views and by the publish and reply popups, which receive it as
     * their click listener, so it dispatches on view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_bar_more:
                    // Passing this listener lets the popup's image-and-text and video entries come
                    // back to the cases below.
                    PopWindowUtil.showCustomPublish(FindDetailActivity.this,listener);
                    break;
                case R.id.find_detail_all_reply:
                    // Asks for page 1 with Integer.MAX_VALUE ("2147483647") as page size to get
                    // every reply at once, under its own request id so the handler opens the popup
                    // instead of adding rows.
                    getReplyList(String.valueOf(Integer.MAX_VALUE), ID_REQUEST_POST_ALL_REPLY);
                    break;
                case R.id.pop_find_reply_close:
                    customFindReply.dismiss();
                    break;
                case R.id.title_bar_back:
                    if(videoPlayerView != null){
                        videoPlayerView.destroyPlayer();
                    }
                    finish();
                    break;
                case R.id.find_detail_snap:
                    snapPost();
                    // Disabled at once so a second tap can't send another like while the request
                    // is pending; the handler enables it again only if the server rejects the
                    // like.
                    snap.setClickable(false);
                    break;
                case R.id.ll_find_publish_img_txt:
                    // Before Android M, permissions are granted at install time, so the picker
                    // opens right away; from M on, both permissions must be granted at runtime
                    // first.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(FindDetailActivity.this, permissions[0]) == PackageManager.PERMISSION_GRANTED
                                &&ContextCompat.checkSelfPermission(FindDetailActivity.this, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
                            // Opens the gallery picker without a camera entry and with at most 9
                            // images; the result arrives in onActivityResult under REQUEST_IMAGE.
                            MultiImageSelector.create(FindDetailActivity.this)
                                    .showCamera(false)
                                    .count(9)
                                    .start(FindDetailActivity.this, REQUEST_IMAGE);
                        } else {
                            // The picker is opened from onRequestPermissionsResult once the user
                            // grants the permissions.
                            ActivityCompat.requestPermissions(FindDetailActivity.this, permissions, PERMISSION_REQUEST_CAMERA_IMGTXT);
                        }
                    }
                    else {
                        MultiImageSelector.create(FindDetailActivity.this)
                                .showCamera(false)
                                .count(9)
                                .start(FindDetailActivity.this, REQUEST_IMAGE);
                    }
                    break;
                case R.id.ll_find_publish_vidio:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(FindDetailActivity.this, permissions[0]) == PackageManager.PERMISSION_GRANTED
                                &&ContextCompat.checkSelfPermission(FindDetailActivity.this, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
                            // Single-video selection with no camera entry; the result arrives
                            // under REQUEST_VIDIO.
                            PictureSelector.create(FindDetailActivity.this)
                                    .openGallery(PictureMimeType.ofVideo())
                                    .selectionMode(PictureConfig.SINGLE)
                                    .isCamera(false)
                                    .forResult(REQUEST_VIDIO);
                        } else {
                            ActivityCompat.requestPermissions(FindDetailActivity.this, permissions, PERMISSION_REQUEST_CAMERA_VIDIO);
                        }
                    }
                    else {
                        PictureSelector.create(FindDetailActivity.this)
                                .openGallery(PictureMimeType.ofVideo())
                                .selectionMode(PictureConfig.SINGLE)
                                .isCamera(false)
                                .forResult(REQUEST_VIDIO);
                    }
                    break;
                case R.id.discover_detail_person_reply_publish:
                    if(TextUtils.isEmpty(replyPersonContent.getText().toString())){
                        Toast.makeText(FindDetailActivity.this,"请填写回复内容",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Sends the reply to the last tapped row's author, or a null or empty
                        // target if no row has been tapped.
                        replyPersonal(responseUserId, replyPersonContent.getText().toString());
                    }
                    break;

            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Built before the result code is checked, but started only when a selection came back.
        Intent intent=new Intent(this,FindPublishActivity.class);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE:
                    mSelectPath = data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);
                    // Joins the paths with a trailing comma, so ["/a.jpg", "/b.jpg"] becomes
                    // "/a.jpg,/b.jpg," in the "photoPaths" extra, with "imgTxt" as the type.
                    if(mSelectPath.size()!=0){
                        StringBuilder sb = new StringBuilder();
                        for (String p : mSelectPath) {
                            sb.append(p);
                            sb.append(",");
                        }

                        intent.putExtra("photoPaths",sb.toString());
                        intent.putExtra("findType","imgTxt");
                        startActivity(intent);
                    }
                    break;
                case REQUEST_VIDIO:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Only the first selected video's path is passed on, since the picker ran in
                    // single-selection mode.
                    if(selectList.size()>0){
                        intent.putExtra("photoPaths",selectList.get(0).getPath());
                        intent.putExtra("findType","vidio");
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA_IMGTXT:
                // Both of the first two results must be granted; the length check keeps the index
                // reads in range when the request was cut short.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    MultiImageSelector.create(FindDetailActivity.this)
                            .showCamera(false)
                            .count(9)
                            .start(FindDetailActivity.this, REQUEST_IMAGE);
                } else {
                    Toast.makeText(FindDetailActivity.this, "无权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case PERMISSION_REQUEST_CAMERA_VIDIO:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    PictureSelector.create(FindDetailActivity.this)
                            .openGallery(PictureMimeType.ofVideo())
                            .selectionMode(PictureConfig.SINGLE)
                            .isCamera(false)
                            .forResult(REQUEST_VIDIO);
                } else {
                    Toast.makeText(FindDetailActivity.this, "无权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void getReplyList(){
        // Default load: the first page of 10 replies, whose rows the handler adds to replyAll.
        getReplyList("10", ID_REQUEST_POST_LIST);
    }

    /**
     * Both callers use page 1; pageSize and requestId decide whether the handler adds reply rows
     * or opens the full-reply popup.
     */
    private void getReplyList(String pageSize, int requestId){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("discoverId",itemDetail.getDiscoverId());
            jsonObject.put("orderDirection","");
            jsonObject.put("orderProperty","");
            jsonObject.put("pageNumber", "1");
            jsonObject.put("pageSize",pageSize);
            jsonObject.put("queryType", "2");
            jsonObject.put("searchProperty", "");
            jsonObject.put("searchValue", "");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils=new HttpUtils();
        String urlPost = Common.URL_POST_LIST;
        httpUtils.post(urlPost, Session.getInstance().getSessionId(),jsonObject.toString(),handler,requestId);

    }

    private void snapPost(){
        HttpUtils httpUtils=new HttpUtils();
        // The discover id is appended to the like URL and sent as a GET with an empty body; the
        // result comes back under ID_REQUEST_POST_SNAP_INFO.
        String urlSign = Common.URL_POST_SNAP_INFO+itemDetail.getDiscoverId();
        httpUtils.getJson(urlSign, Session.getInstance().getSessionId(),"",handler,ID_REQUEST_POST_SNAP_INFO);
    }


    /**
     * Posts a reply to this discover item aimed at responseUserId; a SUCCESS response makes the
     * handler call refresh.
     */
    private void replyPersonal(String responseUserId,String responseContent){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("responseUserId",responseUserId);
            jsonObject.put("responseContent",responseContent);
            jsonObject.put("discoverId",itemDetail.getDiscoverId());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils=new HttpUtils();
        String urlPost = Common.URL_POST_REPLY_PERSONAL_INFO;
        httpUtils.post(urlPost, Session.getInstance().getSessionId(),jsonObject.toString(),handler,ID_REQUEST_POST_PERSONAL_REPLY);

    }

    /**
     * Runs on the main thread. msg.what is the request id given to HttpUtils and msg.obj the
     * response body as a string, and a null body is ignored in every case.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data;
            Gson gson=new Gson();
            loading.cancel();
            switch (msg.what) {
                case ID_REQUEST_POST_LIST:
                    data=(String)msg.obj;
                    if(data!=null){
                        postInfo=gson.fromJson(data,PostInfo.class);
                        if("SUCCESS".equals(postInfo.getResStatus())){
                            // Shows the server's total reply count, not the number of rows on this
                            // page.
                            replyNum.setText(postInfo.getData().getTotal());
                            if(postInfo.getData().getResponseList().size() == 0){
                                responseUserId="";
                            }
                            else {
                                // Each row's view id is set to its list index, so itemListener can
                                // turn a tap straight back into a position in postInfo's response
                                // list.
                                for (int i = 0; i < postInfo.getData().getResponseList().size(); i++) {
                                    View replyItem = View.inflate(FindDetailActivity.this, R.layout.item_find_vidio_reply, null);
                                    final TextView replyContent = replyItem.findViewById(R.id.item_reply_content);
                                    listTextView.add(replyContent);
                                    replyContent.setText(Html.fromHtml(replyHtml(postInfo.getData().getResponseList().get(i))));
                                    // the view id is the item's index in the response list
                                    replyContent.setId(i);
                                    replyContent.setOnClickListener(itemListener);
                                    replyAll.addView(replyItem);
                                }
                            }
                        }
                    }
                    break;
                case ID_REQUEST_POST_ALL_REPLY:
                    data=(String)msg.obj;
                    if(data!=null){
                        PostInfo allInfo=gson.fromJson(data,PostInfo.class);
                        if("SUCCESS".equals(allInfo.getResStatus())){
                            List<String> list=new ArrayList<>();
                            for (PostInfo.PostItem.PostChapter item : allInfo.getData().getResponseList()) {
                                // The popup gets plain strings: the colored markup is built,
                                // parsed and then flattened, so the colors are lost and only the
                                // text stays.
                                list.add(Html.fromHtml(replyHtml(item)).toString());
                            }
                            customFindReply =new CustomFindReply(FindDetailActivity.this,list);
                            customFindReply.setOnClickListener(listener);
                            // Anchored to the footer; its close button, pop_find_reply_close, goes
                            // back to the shared listener, which dismisses it.
                            customFindReply.showUp(footer);
                        }
                    }
                    break;
                case ID_REQUEST_POST_SNAP_INFO:
                    data=(String)msg.obj;
                    if(data!=null){
                        ResultInfo resultInfo=gson.fromJson(data,ResultInfo.class);
                        if("SUCCESS".equals(resultInfo.getResStatus())){
                            snapImg.setImageResource(R.mipmap.snap_red);
                            // Shows the stored count plus one: "5" becomes "6", and a null count
                            // becomes "1".
                            snapNum.setText(""+((itemDetail.getDiscoverLikeNum()==null?0:Integer.valueOf(itemDetail.getDiscoverLikeNum()))+1));
                        }
                        else {
                            // The like failed, so the button is enabled again for another try.
                            snap.setClickable(true);
                        }
                    }
                    break;
                case ID_REQUEST_POST_PERSONAL_REPLY:
                    data=(String)msg.obj;
                    if(data!=null){
                        ResultInfo resultInfo=gson.fromJson(data,ResultInfo.class);
                        if("SUCCESS".equals(resultInfo.getResStatus())){
                            refresh();
                        }
                    }

            }
        }
    };

    /**
     * Relies on the view id being the row index set by the handler, and on postInfo still holding
     * the page those rows were built from.
     */
    View.OnClickListener itemListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            indexItem = v.getId();
            setItem();
            responseUserId=postInfo.getData().getResponseList().get(indexItem).getUserId();
        }
    };

    // 回复的显示：回复某条回复时为 "甲回复乙:内容"，否则只有内容
    private static String replyHtml(PostInfo.PostItem.PostChapter item) {
        // Each field is escaped before it goes into the markup, so a nickname containing "<" shows
        // as text instead of becoming a tag.
        return item.getResponseNickname()==null? htmlText(item.getResponseContent()):"<font color='#3796DD'>"+htmlText(item.getUserNickname())+"</font><font color='#666666'>回复</font><font color='#3796DD'>" + htmlText(item.getResponseNickname()) + ":</font></font><font color='#666666'>" + htmlText(item.getResponseContent()) + "</font>";
    }

    private static String htmlText(String text) {
        // String.valueOf turns a null field into the text "null" instead of throwing.
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    /**
     * Highlights only the row at indexItem and clears the rest, so just one reply looks selected
     * at a time.
     */
    private void setItem(){
        for(int i=0;i<listTextView.size();i++){
            if(i==indexItem){
                listTextView.get(i).setBackgroundColor(getResources().getColor(R.color.public_course_enroll));
            }
            else {
                listTextView.get(i).setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Called after a reply is posted: requests the first page again and clears the old rows and
     * the index list, so the new rows get ids from 0 again that match the new list.
     */
    public void refresh() {
        getReplyList();
        replyAll.removeAllViews();
        listTextView.clear();
        // Clears the reply target and the input text, so the next reply needs a fresh row tap.
        responseUserId = null;
        replyPersonContent.setText("");
    }
}
