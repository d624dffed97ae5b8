/*
 * Walks a user through a three-step lecturer application: an agreement, an identity proof and
 * personal information. Each step is a page inflated once, and setTabShow swaps it into the
 * content frame and restyles the tab headers; the page changes only through each step's button.
 * The shared click listener checks each step's fields and opens the photo picker. It also records
 * in photoIndex which slot the camera or gallery result fills later in onActivityResult.
 * Submission runs as two requests in order: the two photos are posted first, and on a SUCCESS
 * reply the handler posts the text fields with the returned image URLs. A second SUCCESS finishes
 * the activity.
 */
package com.ralrono.zhibo.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.ApplyImageInfo;
import com.ralrono.zhibo.bean.ResultInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.common.StringUtil;
import com.ralrono.zhibo.common.Utils;
import com.ralrono.zhibo.view.DialogUtil;
import com.ralrono.zhibo.view.PopWindowUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 申请主播
 */

@ContentView(R.layout.activity_apply_lecturer)
public class ApplyLecturerActivity extends BaseActivity {

    @ViewInject(R.id.title_en)
    TextView titleEn;
    @ViewInject(R.id.title_ch)
    TextView titleCh;
    @ViewInject(R.id.title_back)
    ImageView back;
    @ViewInject(R.id.apply_lecturer_content)
    private FrameLayout content;
    @ViewInject(R.id.tl_lecturer_apply)
    private TabLayout tabLayout;
    /**
     * Header labels for the three tabs; their order matches the page indices 0, 1 and 2 that
     * setTabShow maps to admissAgree, identityProve and personalInfo.
     */
    private String[] tab_title = new String[]{
            "1.签订入驻协议",
            "2.身份证明",
            "3个人信息"
    };
    /**
     * The three step pages, inflated without a parent in initView; only one of them is attached to
     * content at a time.
     */
    private View admissAgree;
    private View identityProve;
    private View personalInfo;
    CheckBox cbAgree;
    /**
     * Input fields found inside the inflated pages by initProve and initPersonal; they are read
     * when the steps are checked and when the JSON is built in updateText.
     */
    EditText name,number,brief,personalDesc,qq,email;
    ImageView identityPhoto,qualifyPhoto;
    /**
     * The first two ids are handed to HttpUtils and come back as Message.what in handler to tell
     * the photo reply from the text reply; the third is the runtime permission request code.
     */
    private static final int ID_REQUEST_APPLY_LECTURER_PHOTO_UPDATE = 0x11;
    private static final int ID_REQUEST_TEXT_APPLY_LECTURER_SUBMIT_INFO = 0x12;
    private static final int PERMISSION_REQUEST_CAMERA_PHOTO = 0x13;
    /**
     * File paths of the identity photo and the qualification photo, set in onActivityResult; while
     * either is empty, its step's button only shows a toast.
     */
    String applyPath , personalPath;
    /**
     * The file the camera was asked to write. It fills the tapped slot only when the camera
     * reports a picture taken, so a cancelled shot leaves the slot as it was.
     */
    String cameraPath;
    /**
     * Upload order for updatePhoto: index 0 is the identity photo and index 1 the qualification
     * photo; the handler reads the reply's image URLs by these same indices.
     */
    List<String> listPath = new ArrayList<>();
    /**
     * Shown while a request is in flight; handler cancels it on every message it receives.
     */
    Dialog loading;

    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Which slot a picked picture fills: 1 is the identity photo and 2 the qualification photo.
     * While it is still 0, a returned picture fills neither slot.
     */
    int photoIndex = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the ContentView layout and the ViewInject fields; initView must run after this,
        // because the title views and tabLayout are null before it.
        x.view().inject(this);
        initView();
    }

    private void initView(){
        titleEn.setText(getResources().getString(R.string.apply_lecturer_en));
        titleCh.setText(getResources().getString(R.string.apply_lecturer));
        // Each page is inflated before its init method runs, because those methods look up their
        // views inside the page.
        admissAgree = LayoutInflater.from(this).inflate(R.layout.item_admiss_agree,null);
        initAgree();
        identityProve = LayoutInflater.from(this).inflate(R.layout.item_identity_prove,null);
        initProve();
        personalInfo = LayoutInflater.from(this).inflate(R.layout.item_personal_info,null);
        initPersonal();
        // Runs after all pages exist, since building the first tab also attaches admissAgree to
        // content.
        setTabItem(tabLayout);
        back.setOnClickListener(listener);
    }

    /**
     * 详细设置
     * @param tab
     */
    private void setTabItem(TabLayout tab){
        // Builds one custom tab per title. Every header starts in the normal colour with its
        // indicator hidden; only tab 0 is given the selected style and has its page shown.
        for (int i =0;i<tab_title.length;i++){
            TabLayout.Tab newTab = tab.newTab();
            View customView = View.inflate(this,R.layout.tab_lecturer_apply,null);
            TextView title = customView.findViewById(R.id.tv_apply);
            title.setText(tab_title[i]);
            title.setTextColor(getResources().getColor(R.color.public_course_enroll));
            ImageView iv = customView.findViewById(R.id.iv_apply);
            iv.setVisibility(View.GONE);
            if (i ==0){
                title.setTextColor(getResources().getColor(R.color.cellGray));
                title.setTextSize(16f);
                iv.setVisibility(View.VISIBLE);
                content.addView(admissAgree);
            }
            newTab.setCustomView(customView);
            tab.addTab(newTab);
        }
    }

    /**
     * 入驻协议
     */
    private void initAgree(){
        TextView agree = admissAgree.findViewById(R.id.admiss_content);
        agree.setText(Html.fromHtml("<font color=\"#666666\">　为使用ACME课堂提供的服务（以下简称：本服务），您应当阅读并遵守</font><font color=\"#2EB0E6\">《ACME课程发布者注册协议》</font><font color=\"#666666\">（以下简称：本协议）、</font><font color=\"#2EB0E6\">《ACME服务协议》</font><font color=\"#666666\">、</font><font color=\"#2EB0E6\">《ACME软件许可及服务协议》</font><font color=\"#666666\">、</font><font color=\"#2EB0E6\">《快捷支付服务协议》</font><font color=\"#666666\">、</font><font color=\"#2EB0E6\">《ACME电子商务服务协议》</font><font color=\"#666666\">、</font><font color=\"#2EB0E6\">《ACME隐私政策》</font><font color=\"#666666\">等相关协议及业务规则。请您务必审慎阅读、充分理解各条款内容，特别以及开通或使用某项服务的单独协议或规则。限制或免除责任条款或者其他涉及您重大权益的条款，可能以加粗、加下划线等形式提示您注意。是免除或者限制ACME责任的条款、对用户权利进行限制的条款、约定争议解决方式和司法管辖的条款（如第十二条相关约定），</font><font color=\"#333333\">以及开通或使用某项服务的单独协议或规则。限制或免除责任条款或者其他涉及您重大权益的条款，可能以加粗、加下划线等形式提示您注意。</font>"));
        Button btn = admissAgree.findViewById(R.id.btn_admiss_agree);
        cbAgree = admissAgree.findViewById(R.id.apply_lecturer_cb);
        // Checking the box gives the agree button the shared listener, which also makes it
        // clickable again; unchecking turns its clicks off, so the step can only be left while the
        // box is checked.
        cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    btn.setOnClickListener(listener);
                }else {
                    btn.setClickable(false);
                    tabLayout.clearOnTabSelectedListeners();
                }
            }
        });

    }

    /**
     * 身份证明
     */
    private void initProve(){
        Button apply = identityProve.findViewById(R.id.btn_identity_prove);
        name = identityProve.findViewById(R.id.name_apply);
        number = identityProve.findViewById(R.id.identity_number_apply);
        identityPhoto = identityProve.findViewById(R.id.identity_photo_apply);
        identityPhoto.setOnClickListener(listener);
        apply.setOnClickListener(listener);
    }

    /**
     * 个人信息
     */
    private void initPersonal(){
        brief = personalInfo.findViewById(R.id.personal_brief);
        personalDesc = personalInfo.findViewById(R.id.personal_desc);
        TextView briefStart = personalInfo.findViewById(R.id.personal_desc_count);
        final TextView briefEnd = personalInfo.findViewById(R.id.personal_count);
        qq = personalInfo.findViewById(R.id.qq_apply);
        email = personalInfo.findViewById(R.id.email_apply);
        qualifyPhoto = personalInfo.findViewById(R.id.qualify_apply);
        qualifyPhoto.setOnClickListener(listener);
        Button personalEnd = personalInfo.findViewById(R.id.btn_apply_lecturer);
        personalEnd.setOnClickListener(listener);

        // Keeps the brief within 300 characters and shows its current length in briefEnd.
        brief.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int editStart;
            private int editEnd;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = brief.getSelectionStart();
                editEnd = brief.getSelectionEnd();
                briefEnd.setText(String.valueOf(temp.length()));
                // Past 300 characters, the text from just before the caret to the selection end is
                // removed and written back, the caret is put back, and a toast is shown.
                if(temp.length()>300) {
                    s.delete(editStart-1, editEnd);
                    int tempSelection = editStart;
                    brief.setText(s);
                    brief.setSelection(tempSelection);
                    Toast.makeText(ApplyLecturerActivity.this,"你输入的字数已经超过了！",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same 300-character limit for personalDesc, whose length is shown in briefStart.
        personalDesc.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int editStart;
            private int editEnd;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = personalDesc.getSelectionStart();
                editEnd = personalDesc.getSelectionEnd();
                briefStart.setText(String.valueOf(temp.length()));
                if(temp.length()>300) {
                    s.delete(editStart-1, editEnd);
                    int tempSelection = editStart;
                    personalDesc.setText(s);
                    personalDesc.setSelection(tempSelection);
                    Toast.makeText(ApplyLecturerActivity.this,"您输入的字数已经超过了！",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * listener
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every button on all three pages and both picker items, so it
            // dispatches on the clicked view's id.
            switch (v.getId()){
                case R.id.title_back:
                    finish();
                    break;
                case R.id.btn_admiss_agree:     //同意协议
                    setTabShow(1);
                    break;
                case R.id.btn_identity_prove:   //下一步
                    // The first empty item (name, ID number, then photo) gets a toast. Only when
                    // all three are present is the identity path appended as upload image 0 and
                    // page 3 shown.
                    if (TextUtils.isEmpty(name.getText().toString())){
                        Toast.makeText(ApplyLecturerActivity.this,"请填写"+getResources().getString(R.string.name_interpre),Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(number.getText().toString())){
                        Toast.makeText(ApplyLecturerActivity.this,getResources().getString(R.string.identity_number_interpre),Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(applyPath)){
                        Toast.makeText(ApplyLecturerActivity.this,getResources().getString(R.string.update_photo_apply),Toast.LENGTH_SHORT).show();
                    }else {
                        listPath.add(applyPath);
                        setTabShow(2);
                    }
                    break;
                case R.id.btn_apply_lecturer:   //申请主播
                    // The QQ, email, brief and qualification photo are checked in that order, and
                    // the first one missing stops the submission with a toast.
                    if (TextUtils.isEmpty(qq.getText().toString())){
                        Toast.makeText(ApplyLecturerActivity.this,getResources().getString(R.string.qq_apply_lecturer),Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(email.getText().toString())){
                        Toast.makeText(ApplyLecturerActivity.this,getResources().getString(R.string.email_apply_lecturer),Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(brief.getText().toString())){
                        Toast.makeText(ApplyLecturerActivity.this,"请填写个人简介",Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(personalPath)){
                        Toast.makeText(ApplyLecturerActivity.this,getResources().getString(R.string.update_photo_apply),Toast.LENGTH_SHORT).show();
                    }else {
                        // Only the images are sent here. The text fields are submitted after the
                        // upload reply arrives. A qualification photo of an earlier attempt is
                        // dropped, so image 1 is always the current one.
                        listPath.subList(1, listPath.size()).clear();
                        listPath.add(personalPath);
                        updatePhoto();
                        loading = DialogUtil.loadingDialog(ApplyLecturerActivity.this,"加载中...");
                    }
                    break;
                case R.id.identity_photo_apply:
                    // Camera and storage access are asked for at run time only on API 23 and up.
                    // Below that, the picker opens at once.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(ApplyLecturerActivity.this, permissions[0]) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(ApplyLecturerActivity.this, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
                            PopWindowUtil.showSelectPicWindow(ApplyLecturerActivity.this, listener);
                            photoIndex = 1;
                        } else {
                            // The picker is then opened from onRequestPermissionsResult if access
                            // is granted.
                            ActivityCompat.requestPermissions(ApplyLecturerActivity.this, permissions, PERMISSION_REQUEST_CAMERA_PHOTO);
                        }
                    }else {
                        PopWindowUtil.showSelectPicWindow(ApplyLecturerActivity.this, listener);
                        photoIndex = 1;
                    }
                    break;
                // The qualification photo opens the picker without a permission check of its own.
                case R.id.qualify_apply:
                    PopWindowUtil.showSelectPicWindow(ApplyLecturerActivity.this, listener);
                    photoIndex = 2;
                    break;
                // takePhoto returns the path the camera will write to. It is kept in cameraPath and
                // given to the tapped slot in onActivityResult once the picture is taken.
                case R.id.item_popupwindows_camera:
                    cameraPath = Utils.takePhoto(ApplyLecturerActivity.this);
                    break;
                case R.id.item_popupwindows_Photo:
                    // The gallery reply comes back to onActivityResult as Common.SELECT_PICTURE.
                    Utils.selectPicFromLocal(ApplyLecturerActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    private void setTabShow(int index){
        // Every tab is first reset to the normal style. Only the tab at index gets the selected
        // style, and its page replaces whatever content held.
        for (int i = 0;i<tab_title.length;i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View mView = tab.getCustomView();
            TextView title = mView.findViewById(R.id.tv_apply);
            title.setTextColor(getResources().getColor(R.color.public_course_enroll));
            title.setTextSize(14);
            ImageView iv = mView.findViewById(R.id.iv_apply);
            iv.setVisibility(View.GONE);
            if (i == index){
                title.setTextColor(getResources().getColor(R.color.cellGray));
                title.setTextSize(16f);
                iv.setVisibility(View.VISIBLE);
                content.removeAllViews();
                if (index == 0){
                    content.addView(admissAgree);
                }else if (index == 1){
                    content.addView(identityProve);
                }else if (index == 2){
                    content.addView(personalInfo);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, so the slot keeps any earlier picture.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The camera has written the file kept at launch: it fills the tapped slot and its
                // preview.
                case Common.TAKE_PICTURE: // 当选择拍照时调用
                    Log.i("TAG", "拍摄的照片路径为：" + cameraPath);
                    if (photoIndex == 1){
                        applyPath = cameraPath;
                        Glide.with(ApplyLecturerActivity.this).load(applyPath).into(identityPhoto);
                    }else if (photoIndex == 2){
                        personalPath = cameraPath;
                        Glide.with(ApplyLecturerActivity.this).load(personalPath).into(qualifyPhoto);
                    }
                    break;

                case Common.SELECT_PICTURE:   // 当选择从本地获取图片时
                    // The gallery returns a content Uri; StringUtil.getImageUrl turns it into the
                    // file path that is stored and later uploaded.
                    Uri uri = data.getData();
                    if (photoIndex == 1){
                        applyPath = StringUtil.getImageUrl(ApplyLecturerActivity.this, uri);
                        identityPhoto.setImageBitmap(BitmapFactory.decodeFile(applyPath));
                    }else if (photoIndex == 2){
                        personalPath = StringUtil.getImageUrl(ApplyLecturerActivity.this, uri);
                        qualifyPhoto.setImageBitmap(BitmapFactory.decodeFile(personalPath));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the identity photo asks for permissions, so a grant opens the picker and targets
        // slot 1. The reply checks the first result only, the camera.
        if (requestCode == PERMISSION_REQUEST_CAMERA_PHOTO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PopWindowUtil.showSelectPicWindow(ApplyLecturerActivity.this, listener);
                photoIndex = 1;
            } else {
                Toast.makeText(this, "无权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 上传图片
     */
    private void updatePhoto(){
        // Posts both picture files from listPath in one request; the reply arrives in handler with
        // ID_REQUEST_APPLY_LECTURER_PHOTO_UPDATE.
        String url = Common.URL_APPLY_LECTURER_PHOTO_UPDATE;
        HttpUtils http = new HttpUtils();
        http.postFile(url,listPath,handler,ID_REQUEST_APPLY_LECTURER_PHOTO_UPDATE);
    }

    /**
     * 提交申请
     * @param urlFront
     * @param urlBehind
     */
    private void updateText(String urlFront,String urlBehind){
        // Called only from handler after the photo upload succeeds. urlFront is the URL of upload
        // image 0 and urlBehind that of image 1.
        String url = Common.URL_APPLY_LECTURER_TEXT_UPDATE;
        HttpUtils http = new HttpUtils();
        // The session id goes with the text request so the server can tie the application to the
        // signed-in user.
        String sessionId = Session.getInstance().getSessionId();
        JSONObject json = new JSONObject();
        try {
            // Bank details, the ID card back, and the nickname are always sent as empty strings.
            json.put("anchorBankName","");
            json.put("anchorBankNum","");
            json.put("anchorCertificate",urlBehind);
            json.put("anchorDesc",personalDesc.getText().toString());
            json.put("anchorDuty",email.getText().toString());
            json.put("anchorGraduate",qq.getText().toString());
            json.put("anchorIdCardBehid","");
            json.put("anchorIdCardFront",urlFront);
            json.put("anchorIdNum",number.getText().toString());
            json.put("anchorInfo",brief.getText().toString());
            json.put("anchorName",name.getText().toString());
            json.put("anchorNidckName","");

        }catch (Exception e){
            // If a put throws, the keys added before it are still sent.
            e.printStackTrace();
        }
        String jsonString = json.toString();

        http.post(url,sessionId,jsonString,handler,ID_REQUEST_TEXT_APPLY_LECTURER_SUBMIT_INFO);
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is closed before the reply is examined, so a null or failed reply also
            // ends the loading state.
            loading.cancel();
            String json = (String) msg.obj;
            Gson gson = new Gson();

            switch (msg.what){
                case ID_REQUEST_APPLY_LECTURER_PHOTO_UPDATE:    //上传图片
                    if (json != null){
                        ApplyImageInfo info = gson.fromJson(json,ApplyImageInfo.class);
                        if ("SUCCESS".equals(info.getResStatus())){
                            // Reply image 0 is the identity photo and image 1 the qualification
                            // photo, in listPath order. A new loading dialog then covers the text
                            // request.
                            updateText(info.getData().get(0).getImgUrl(),info.getData().get(1).getImgUrl());
                            loading = DialogUtil.loadingDialog(ApplyLecturerActivity.this,"加载中...");
                        }
                    }
                    break;
                case ID_REQUEST_TEXT_APPLY_LECTURER_SUBMIT_INFO:    //提交的信息
                    if (json != null){
                        ResultInfo info = gson.fromJson(json,ResultInfo.class);
                        if ("SUCCESS".equals(info.getResStatus())){
                            // Any other status, or a null reply, leaves the screen open with its
                            // fields filled, so the user can submit again.
                            finish();
                        }
                    }
                    break;

            }
        }
    };


}
