/*
 * Runs a two-step phone number change inside one screen. The step 1 page (old number plus its
 * code) and the step 2 page (new number plus its code) are each inflated once. setTabItem and
 * setTabShow are the only methods that put a page into the content frame, with custom tab views
 * marking the current step. Each send-code link starts its own 90-second countdown and requests an
 * SMS code. Step 1 sends the old number and code in the URL, and a data value of "true" switches
 * to step 2. Step 2 posts old number, new number and code, and on SUCCESS opens LoginActivity in
 * logout mode.
 */
package com.ralrono.zhibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.ResultInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.model.CodeCountDownTimer;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 修改手机号码
 */

@ContentView(R.layout.activity_modify_phone)
public class ModifyPhoneActivity extends BaseActivity {
    @ViewInject(R.id.title_back)
    ImageView back;
    @ViewInject(R.id.title_ch)
    TextView titleCh;
    @ViewInject(R.id.title_en)
    TextView titleEn;
    @ViewInject(R.id.modify_phone_tablout)
    TabLayout tabLayout;
    @ViewInject(R.id.modify_phone_content)
    FrameLayout content;

    /**
     * One label per step; both tab loops run over this array's length, so index 0 is step 1 and
     * index 1 is step 2.
     */
    private String[] tab_title = {"1.验证原号码",
            "2.绑定新手机"};
    /**
     * Both pages are built once in initView and only attached or detached afterwards, so text
     * typed into their fields is kept while switching steps.
     */
    View verifyPhone, bindPhone;
    EditText oldPhone;
    EditText verifyCode;    //原手机号的验证码
    EditText newPhone;
    EditText modifyCode;    //新手机号的验证码
    /**
     * One timer per send-code link, each driving the countdown shown on its own link.
     */
    CodeCountDownTimer countDownTimerV, countDownTimerM;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    private void initView(){
        titleEn.setText(getResources().getString(R.string.modify_phone_en));
        titleCh.setText(getResources().getString(R.string.modify_phone));
        back.setOnClickListener(listener);

        // Each page must be inflated before its init method looks up its children. setTabItem has
        // to come last because it attaches verifyPhone to the content frame.
        verifyPhone = View.inflate(this,R.layout.item_verify_old_phone,null);
        initVerify();
        bindPhone = View.inflate(this,R.layout.item_bind_new_phone,null);
        initBind();

        setTabItem(tabLayout);
    }

    // tabItem设置
    private void setTabItem(TabLayout tabItem){
        View itemView;
        TabLayout.Tab tab;
        TextView item;

        for(int i=0;i<tab_title.length;i++){
            tab = tabItem.newTab();
            // Every tab inflates its own copy of the same layout, using tv_apply for the label and
            // iv_apply as the active marker.
            itemView = View.inflate(this, R.layout.tab_lecturer_apply,null);
            item = itemView.findViewById(R.id.tv_apply);
            item.setText(tab_title[i]);
            item.setTextColor(getResources().getColor(R.color.public_course_enroll));
            ImageView applyin = itemView.findViewById(R.id.iv_apply);
            applyin.setVisibility(View.GONE);

            // The first tab starts active: grey 16sp label, marker visible, and the step 1 page
            // placed in the frame. Other tabs keep the public_course_enroll colour, a hidden
            // marker and the layout's default text size.
            if(i == 0){
                item.setTextColor(getResources().getColor(R.color.cellGray));
                item.setTextSize(16);
                applyin.setVisibility(View.VISIBLE);
                content.addView(verifyPhone);
            }

            tab.setCustomView(itemView);
            tabItem.addTab(tab);
        }
    }

    // 验证手机号码布局
    private void initVerify(){
        // 提交验证手机号
        Button btnVerify = verifyPhone.findViewById(R.id.btn_modify_verify_phone);
        btnVerify.setText(getResources().getString(R.string.next_step));
        btnVerify.setOnClickListener(listener);
        // 手机号码
        oldPhone = verifyPhone.findViewById(R.id.verify_phone_number);
        // 验证码
        verifyCode = verifyPhone.findViewById(R.id.verify_auth_code);

        // 获取验证码按钮
        TextView verifyGet = verifyPhone.findViewById(R.id.verify_send_code);
        verifyGet.setOnClickListener(listener);
        // 设置倒计时
        countDownTimerV = new CodeCountDownTimer(verifyGet, 90000, 1000);
    }

    // 绑定手机号码布局
    private void initBind(){
        // 提交绑定手机号
        Button btnBind = bindPhone.findViewById(R.id.btn_modify_bind_phone);
        btnBind.setText(getResources().getString(R.string.sure));
        btnBind.setOnClickListener(listener);
        // 手机号码
        newPhone = bindPhone.findViewById(R.id.modify_phone_number);
        // 验证码
        modifyCode = bindPhone.findViewById(R.id.modify_auth_code);

        // 获取验证码
        TextView modifyGet = bindPhone.findViewById(R.id.modify_send_auth_code);
        modifyGet.setOnClickListener(listener);
        // 设置倒计时
        countDownTimerM = new CodeCountDownTimer(modifyGet, 90000, 1000);
    }

    // 设置tabItem显示
    private void setTabShow(int show){
        View itemView;
        TextView item;

        for(int i=0; i<tab_title.length; i++){
            itemView = tabLayout.getTabAt(i).getCustomView();
            item = itemView.findViewById(R.id.tv_apply);
            item.setTextColor(getResources().getColor(R.color.public_course_enroll));
            item.setTextSize(14);
            ImageView applyin = itemView.findViewById(R.id.iv_apply);
            applyin.setVisibility(View.GONE);

            if(i == show){
                item.setTextColor(getResources().getColor(R.color.cellGray));
                item.setTextSize(16);
                applyin.setVisibility(View.VISIBLE);

                // The frame is emptied before adding because a view may have only one parent.
                // Re-adding a page that is still attached would throw IllegalStateException, and
                // otherwise the two pages would stack.
                content.removeAllViews();
                if(show == 0){
                    content.addView(verifyPhone);
                } else if(show == 1){
                    content.addView(bindPhone);
                }
            }
        }
    }

    /**
     * Request codes read back as msg.what in this activity's handler.
     */
    private final static int ID_REQUEST_VERIFY_PHONE = 0x11;
    private final static int ID_REQUEST_MODIFY_PHONE = 0x12;
    private final static int ID_REQUEST_VALIDATE_CODE = 0x13;

    private void getAuthCode(String phoneNumber){
        HttpUtils httpUtils = new HttpUtils();
        String url = Common.URL_VALIDATE_CODE + phoneNumber;
        // The code request carries the number in the URL, with an empty session id and body.
        httpUtils.getJson(url,"","",handler,ID_REQUEST_VALIDATE_CODE);
    }

    // 验证手机号码和验证码
    private void verifyOldPhone(String phoneNumber, String verifyCode){
        // Number and code become path segments. For example, number P and code 1234 give
        // URL_MODIFY_PHONE_VERIFY_OLD_PHONE + "P/1234".
        String url = Common.URL_MODIFY_PHONE_VERIFY_OLD_PHONE + phoneNumber + "/" + verifyCode;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.getJson(url, Session.getInstance().getSessionId(),"",handler,ID_REQUEST_VERIFY_PHONE);
    }

    // 绑定新手机
    private void bindNewPhone(){
        JSONObject object = new JSONObject();
        try {
            // The old number is read again from the step 1 field, which still holds what was
            // verified because that page view is kept.
            object.put("oldMobile", oldPhone.getText().toString());
            object.put("newMobile", newPhone.getText().toString());
            object.put("validateCode", modifyCode.getText().toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        String url = Common.URL_MODIFY_PHONE_NEW_PHONE;
        HttpUtils httpUtils  =new HttpUtils();
        httpUtils.post(url, Session.getInstance().getSessionId(), object.toString(), handler, ID_REQUEST_MODIFY_PHONE);
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Gson gson = new Gson();
            String resultst;
            switch (msg.what){
                case ID_REQUEST_VERIFY_PHONE:
                    resultst = (String) msg.obj;
                    if(resultst != null){
                        ResultInfo resultInfo = gson.fromJson(resultst, ResultInfo.class);
                        // Step 1 success is judged by the data string equalling "true", not by
                        // resStatus. Any other value, including a missing data field, shows the
                        // expired-code toast.
                        String verifyResult = resultInfo.getData();
                        if("true".equals(verifyResult)){
                            setTabShow(1);
                        } else {
                            Toast.makeText(ModifyPhoneActivity.this, "验证码已过期", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case ID_REQUEST_MODIFY_PHONE:
                    resultst = (String) msg.obj;
                    if(resultst != null){
                        ResultInfo resultInfo = gson.fromJson(resultst, ResultInfo.class);
                        if("SUCCESS".equals(resultInfo.getResStatus())){
                            // After a successful change the login screen is opened with inputType
                            // "logout"; this activity itself is not finished here.
                            Intent intent = new Intent(ModifyPhoneActivity.this,LoginActivity.class);
                            intent.putExtra("inputType","logout");
                            startActivity(intent);
                        }
                    }
                    break;
                case ID_REQUEST_VALIDATE_CODE:
                    resultst = (String) msg.obj;
                    break;
            }
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_back:
                    finish();
                    break;

                case R.id.btn_modify_verify_phone:
                    if(TextUtils.isEmpty(oldPhone.getText().toString())){
                        Toast.makeText(ModifyPhoneActivity.this, "请输入原手机号码",Toast.LENGTH_SHORT).show();
                    } else if(TextUtils.isEmpty(verifyCode.getText().toString())){
                        Toast.makeText(ModifyPhoneActivity.this, getResources().getString(R.string.verifity_code_interpre),Toast.LENGTH_SHORT).show();
                    } else {
                        verifyOldPhone(oldPhone.getText().toString(), verifyCode.getText().toString());
                    }
                    break;

                case R.id.verify_send_code:
                    // The countdown starts as soon as the request is sent, without waiting for the
                    // reply.
                    if(TextUtils.isEmpty(oldPhone.getText().toString())){
                        Toast.makeText(ModifyPhoneActivity.this, "请输入原手机号码",Toast.LENGTH_SHORT).show();
                    } else {
                        countDownTimerV.start();
                        getAuthCode(oldPhone.getText().toString());
                    }
                    break;

                case R.id.btn_modify_bind_phone:
                    // Before posting, only emptiness of the new number and its code is checked.
                    if(TextUtils.isEmpty(newPhone.getText().toString())){
                        Toast.makeText(ModifyPhoneActivity.this, "请输入新手机号码",Toast.LENGTH_SHORT).show();
                    } else if(TextUtils.isEmpty(modifyCode.getText().toString())){
                        Toast.makeText(ModifyPhoneActivity.this, getResources().getString(R.string.verifity_code_interpre),Toast.LENGTH_SHORT).show();
                    } else {
                        bindNewPhone();
                    }
                    break;

                case R.id.modify_send_auth_code:
                    if(TextUtils.isEmpty(newPhone.getText().toString())){
                        Toast.makeText(ModifyPhoneActivity.this, "请输入新手机号码",Toast.LENGTH_SHORT).show();
                    } else {
                        countDownTimerM.start();
                        getAuthCode(newPhone.getText().toString());
                    }
                    break;
            }
        }
    };
}
