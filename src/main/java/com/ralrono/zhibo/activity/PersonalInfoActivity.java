/*
 * Lets the signed-in user view and edit their profile: nickname, gender, birthday, email and head
 * picture. initView shows the head picture stored in Session and requests the current profile.
 * Every server reply goes to the shared handler, which cancels loading and switches on msg.what.
 * Submit checks the email. If a picture was chosen it is uploaded first and the returned URL is
 * passed to updateText; otherwise the text fields are posted with an empty head URL. A successful
 * update shows the server's message and finishes. Pictures come from a permission check, a popup
 * and onActivityResult.
 */
package com.ralrono.zhibo.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.ApplyImageInfo;
import com.ralrono.zhibo.bean.ItemOption;
import com.ralrono.zhibo.bean.ResultInfo;
import com.ralrono.zhibo.bean.UserInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.common.StringUtil;
import com.ralrono.zhibo.common.Utils;
import com.ralrono.zhibo.view.DialogUtil;
import com.ralrono.zhibo.view.PopWindowUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_personal_info)
public class PersonalInfoActivity extends BaseActivity {
    /**
     * Only the first constant is a permission request code; the other three are msg.what values
     * matched in handler.
     */
    private static final int PERMISSION_REQUEST_CAMERA_PHOTO = 17;
    private static final int ID_REQUEST_PULISH_PERSONAL_PHOTO_UPDATE = 18;
    private static final int ID_REQUEST_PERSONAL_INFO_TEXT = 19;
    private static final int ID_REQUEST_USER_INFO = 20;


    @ViewInject(R.id.title_back)
    ImageView back;
    @ViewInject(R.id.title_en)
    TextView titleEn;
    @ViewInject(R.id.title_ch)
    TextView titleCh;
    @ViewInject(R.id.iv_personal_info_head)
    ImageView head;
    @ViewInject(R.id.personal_info_nick_name)
    EditText nickName;
    @ViewInject(R.id.personal_info_sex_show)
    TextView sexShow;
    @ViewInject(R.id.personal_info_sex)
    LinearLayout sexSelect;
    @ViewInject(R.id.personal_info_birthday_show)
    TextView birthdayShow;
    @ViewInject(R.id.personal_info_birthday)
    LinearLayout birthday;
    @ViewInject(R.id.personal_info_email)
    EditText email;
    @ViewInject(R.id.btn_personal_info_submit)
    Button submit;

    /**
     * Cancelled at the start of every handler reply; created in initView right after the profile
     * request, and again on submit.
     */
    Dialog loading;

    /**
     * Set only by the date picker as "yyyy-MM-dd"; null until a date is picked.
     */
    String birthDay;
    /**
     * For the camera it holds the target path returned before capture, so the TAKE_PICTURE result
     * can decode the same file; for the gallery it holds the resolved path.
     */
    String headPath;
    /**
     * Holds at most one picture path; a non-empty list makes submit upload before posting the
     * text.
     */
    List<String> listPath = new ArrayList<>();
    List<ItemOption> listSex;
    /**
     * Null until the user picks from the gender menu, and updateText then sends no gender.
     */
    ItemOption itemSex;
    /**
     * All three are requested, but only the first two are checked before the picture popup is
     * shown.
     */
    String[] permissions = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        titleEn.setText(getResources().getString(R.string.personal_info_en));
        titleCh.setText(getResources().getString(R.string.personal_info_ch));
        back.setOnClickListener(listener);
        // Without a stored image URL the bundled default head image is shown.
        if (Session.getInstance().getUserImage() != null && !"".equals(Session.getInstance().getUserImage())) {
            Glide.with(this).load(Session.getInstance().getUserImage()).into(head);
        } else {
            Glide.with(this).load(R.mipmap.discover_head).into(head);
        }
        head.setOnClickListener(listener);
        sexSelect.setOnClickListener(listener);
        submit.setOnClickListener(listener);
        birthday.setOnClickListener(listener);

        getUserInfo();

        loading = DialogUtil.loadingDialog(this, "加载中...");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA_PHOTO:
                // Only the first result, the camera permission, decides whether the popup opens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PopWindowUtil.showSelectPicWindow(PersonalInfoActivity.this, listener);
                } else {
                    Toast.makeText(PersonalInfoActivity.this, "无权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_back:
                    // 关闭界面
                    finish();
                    break;
                case R.id.personal_info_sex:
                    // Rebuilt on each tap. Values "1" and "2" match the codes initBoundary maps
                    // back to 男 and 女.
                    listSex = new ArrayList<>();
                    ItemOption male = new ItemOption();
                    male.setText("男");
                    male.setValue("1");
                    listSex.add(male);
                    ItemOption female = new ItemOption();
                    female.setText("女");
                    female.setValue("2");
                    listSex.add(female);
                    PopWindowUtil.showPopMenu(PersonalInfoActivity.this, listSex, itemClickListener);
                    break;
                case R.id.item_popupwindows_camera:
                    // The returned path is kept so onActivityResult can load the photo after
                    // capture.
                    headPath = Utils.takePhoto(PersonalInfoActivity.this);
                    break;
                case R.id.item_popupwindows_Photo:
                    Utils.selectPicFromLocal(PersonalInfoActivity.this);
                    break;
                case R.id.btn_personal_info_submit:
                    // An empty email passes; a non-empty one must pass Utils.isEmail, so "" is
                    // accepted and "abc" shows the toast.
                    if(!Utils.isEmail(email.getText().toString())&&!"".equals(email.getText().toString())){
                        Toast.makeText(PersonalInfoActivity.this,"请输入正确的电子邮箱地址",Toast.LENGTH_SHORT).show();
                    }else {
                        if (listPath.size() > 0) {
                            updatePhoto();
                        } else {
                            updateText("");
                        }
                        loading = DialogUtil.loadingDialog(PersonalInfoActivity.this, "加载中...");
                    }
                    break;
                case R.id.iv_personal_info_head:
                    // From API 23 permissions are granted at runtime, so they are checked here;
                    // older versions show the popup directly.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(PersonalInfoActivity.this, permissions[0])
                                == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(PersonalInfoActivity.this, permissions[1])
                                        == PackageManager.PERMISSION_GRANTED) {
                            PopWindowUtil.showSelectPicWindow(PersonalInfoActivity.this, listener);
                        } else {
                            ActivityCompat.requestPermissions(PersonalInfoActivity.this, permissions, PERMISSION_REQUEST_CAMERA_PHOTO);
                        }
                    } else {
                        PopWindowUtil.showSelectPicWindow(PersonalInfoActivity.this, listener);
                    }
                    break;
                case R.id.personal_info_birthday:

                    // The type flags turn on only the first three columns, so only a date is
                    // picked, with no time.
                    TimePickerView pvTime = new TimePickerBuilder(PersonalInfoActivity.this, new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            birthDay = sdf.format(date);
                            birthdayShow.setText(sdf.format(date));
                        }
                    }).setType(new boolean[]{true, true, true, false, false, false}).build();
                    pvTime.show();
                    break;
            }
        }
    };
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes listSex, which the gender click rebuilt just before showing this
            // menu.
            itemSex = listSex.get(position);
            sexShow.setText(itemSex.getText());
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks change nothing, so listPath keeps any earlier choice.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Common.SELECT_PICTURE:
                    // The gallery URI is resolved to a file path so the same path can be decoded
                    // here and uploaded later.
                    headPath = StringUtil.getImageUrl(this, data.getData());//获得图片的实际路径
                    // Clearing before adding keeps a single picture, so a second pick replaces the
                    // first.
                    listPath.clear();
                    listPath.add(headPath);
                    head.setImageBitmap(BitmapFactory.decodeFile(headPath));//设置到ImageView上
                    break;
                case Common.TAKE_PICTURE:
                    listPath.clear();
                    listPath.add(headPath);
                    head.setImageBitmap(BitmapFactory.decodeFile(headPath));//设置到ImageView上
                    break;
            }
        }
    }

    private void updatePhoto() {
        HttpUtils httpUtils = new HttpUtils();
        // Uploads the file in listPath; the reply case reads the stored URL and chains into
        // updateText.
        httpUtils.postFile(Common.URL_APPLY_LECTURER_PHOTO_UPDATE, listPath, handler, ID_REQUEST_PULISH_PERSONAL_PHOTO_UPDATE);
    }

    /**
     * path is "" when no new picture was chosen, or the URL returned by the upload.
     */
    private void updateText(String path) {
        JSONObject personnal_info = new JSONObject();
        try {
            // Login name and user type are always sent as empty strings.
            personnal_info.put("userLoginName", "");
            personnal_info.put("userType", "");
            // 未选择性别时不提交该字段
            personnal_info.put("userGender", itemSex != null ? itemSex.getValue() : null);
            personnal_info.put("userEmail", email.getText().toString());
            personnal_info.put("userNickname", nickName.getText().toString());
            // A null birthday removes the key in org.json, so an unpicked date is not submitted.
            personnal_info.put("userBirthday", birthDay);
            personnal_info.put("userHeadUrl", path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.post(Common.URL_PERSONAL_INFO_UPDATE, Session.getInstance().getSessionId(), personnal_info.toString(), handler, ID_REQUEST_PERSONAL_INFO_TEXT);
    }

    private void getUserInfo() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.getJson(Common.URL_USER_INFO_GET, Session.getInstance().getSessionId(), "", handler, ID_REQUEST_USER_INFO);
    }

    /**
     * The nickname and email fields only get hints, and the shown gender and birthday don't set
     * itemSex or birthDay. Submit therefore sends only what the user typed or picked in this
     * screen.
     */
    private void initBoundary(UserInfo bean) {
        if (bean.getData().getUserNickName() != null && !"".equals(bean.getData().getUserNickName())) {
            nickName.setHint(bean.getData().getUserNickName());
        } else {
            nickName.setHint(getResources().getString(R.string.personal_info_nickname_interer));
        }
        // Gender codes other than "1" and "2" leave sexShow unchanged.
        if ("1".equals(bean.getData().getUserGender())) {
            sexShow.setText("男");
        } else if ("2".equals(bean.getData().getUserGender())) {
            sexShow.setText("女");
        }
        if (bean.getData().getUserBirthday() != null && !"".equals(bean.getData().getUserBirthday())) {
            birthdayShow.setText(bean.getData().getUserBirthday());
        } else {
            birthdayShow.setText(getResources().getString(R.string.personal_info_birthday_interer));
        }
        if (bean.getData().getUserEmail() != null && !"".equals(bean.getData().getUserEmail())) {
            email.setHint(bean.getData().getUserEmail());
        } else {
            email.setHint(getResources().getString(R.string.personal_info_email_interer));
        }
    }

    /**
     * Each reply is only parsed when it starts with "{", so an empty or non-object body is skipped
     * with no error shown.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loading.cancel();
            Gson gson = new Gson();
            String ret;
            switch (msg.what) {
                case ID_REQUEST_PULISH_PERSONAL_PHOTO_UPDATE:
                    ret = (String) msg.obj;
                    if (ret != null && ret.startsWith("{")) {
                        ApplyImageInfo applyImageInfo = gson.fromJson(ret, ApplyImageInfo.class);
                        if ("SUCCESS".equals(applyImageInfo.getResStatus())) {
                            // Only the first returned image's URL is used, matching the single
                            // path in listPath.
                            String path = applyImageInfo.getData().get(0).getImgUrl();
                            updateText(path);
                        }
                    }
                    break;
                case ID_REQUEST_PERSONAL_INFO_TEXT:
                    ret = (String) msg.obj;
                    if (ret != null && ret.startsWith("{")) {
                        ResultInfo applyInfo = gson.fromJson(ret, ResultInfo.class);
                        if ("SUCCESS".equals(applyInfo.getResStatus())) {
                            // The server's data string is shown as the toast before the screen
                            // closes.
                            Toast.makeText(PersonalInfoActivity.this, applyInfo.getData(), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                    break;
                case ID_REQUEST_USER_INFO:
                    ret = (String) msg.obj;
                    if (ret != null && ret.startsWith("{")) {
                        UserInfo userInfo = gson.fromJson(ret, UserInfo.class);
                        if ("SUCCESS".equals(userInfo.getResStatus())) {
                            // A failed status leaves the fields with their layout defaults.
                            initBoundary(userInfo);
                        }
                    }
                    break;
            }
        }
    };

}
