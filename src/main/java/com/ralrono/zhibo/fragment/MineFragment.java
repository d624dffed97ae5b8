package com.ralrono.zhibo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.activity.HomeActivity;
import com.ralrono.zhibo.activity.MemberOpenActivity;
import com.ralrono.zhibo.activity.MessageActivity;
import com.ralrono.zhibo.activity.MineFoucsActivity;
import com.ralrono.zhibo.activity.MyIntroduceActivity;
import com.ralrono.zhibo.activity.MyReleaseActivity;
import com.ralrono.zhibo.activity.MyReplyActivity;
import com.ralrono.zhibo.activity.OrderListActivity;
import com.ralrono.zhibo.activity.PersonalInfoActivity;
import com.ralrono.zhibo.activity.PublishCourseActivity;
import com.ralrono.zhibo.activity.SetActivity;
import com.ralrono.zhibo.activity.ShopProductListActivity;
import com.ralrono.zhibo.activity.SuggestBackActivity;
import com.ralrono.zhibo.activity.TeachLessonActivity;
import com.ralrono.zhibo.bean.ResultInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.Session;

import q.rorbin.badgeview.QBadgeView;

public class MineFragment extends Fragment {

    private ImageView publishCouser;
    private LinearLayout release;
    private LinearLayout reply;
    private LinearLayout introduce;
    private LinearLayout feedback;
    private LinearLayout teachCourse;
    private LinearLayout set;
    private LinearLayout myCourse;
    private LinearLayout myOrder;
    private View line;
    TextView signature;
    ImageView isVip;
    TextView name;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine,null);
        initView(view);
        return view;
    }
    private LinearLayout shallEn;
    private LinearLayout myFoucs;
    private LinearLayout member;
    ImageView head;
    private ImageView message;

    private void initView(View view) {
        member = view.findViewById(R.id.mine_member);
        set = view.findViewById(R.id.mine_set);
        release = view.findViewById(R.id.mine_release);
        reply = view.findViewById(R.id.my_reply);
        introduce = view.findViewById(R.id.mine_introduce);
        feedback = view.findViewById(R.id.mine_feedback);
        publishCouser = view.findViewById(R.id.mine_publish_course);
        teachCourse = view.findViewById(R.id.mine_teach_course);
        shallEn = view.findViewById(R.id.mine_shall_enreance);
        myCourse = view.findViewById(R.id.mine_course);
        myOrder = view.findViewById(R.id.mine_order);
        line = view.findViewById(R.id.line_mine_teach_course);
        signature = view.findViewById(R.id.mine_signature);
        isVip = view.findViewById(R.id.mine_iv_member);
        myFoucs = view.findViewById(R.id.mine_foucs_concern);
        head = view.findViewById(R.id.mine_head_img);
        name = view.findViewById(R.id.userName);
        message = view.findViewById(R.id.iv_mine_message);

        if ("1".equals(Session.getInstance().getUserType())){
            publishCouser.setVisibility(View.VISIBLE);
            teachCourse.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }else if ("2".equals(Session.getInstance().getUserType())){
            publishCouser.setVisibility(View.GONE);
            teachCourse.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        if ("0".equals(Session.getInstance().getUserMember())){
            isVip.setVisibility(View.GONE);
        }else{
            isVip.setVisibility(View.VISIBLE);
        }
        if (Session.getInstance().getUserImage() != null && !"".equals(Session.getInstance().getUserImage())) {
            Glide.with(getActivity()).load(Session.getInstance().getUserImage())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(head);
        }else{
            Glide.with(getActivity()).load(R.mipmap.discover_head)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(head);
        }
        signature.setText(Session.getInstance().getUserMobile());
        name.setText(Session.getInstance().getNickName());

        member.setOnClickListener(listener);
        set.setOnClickListener(listener);
        publishCouser.setOnClickListener(listener);
        teachCourse.setOnClickListener(listener);
        release.setOnClickListener(listener);
        reply.setOnClickListener(listener);
        introduce.setOnClickListener(listener);
        feedback.setOnClickListener(listener);
        shallEn.setOnClickListener(listener);
        myCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).setTab();
            }
        });
        myOrder.setOnClickListener(listener);
        myFoucs.setOnClickListener(listener);
        head.setOnClickListener(listener);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),MessageActivity.class));
            }
        });

        getMsgTotal();
    }
    private static final int ID_REQUEST_MESSAGE_NUMBER_TOTAL = 22;
    private void getMsgTotal() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.getJson(Common.URL_MESSAGE_NUMBER,Session.getInstance().getSessionId(),"",handler,ID_REQUEST_MESSAGE_NUMBER_TOTAL);
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {//页面已离开
                return;
            }
            if (!(msg.obj instanceof String) || !((String) msg.obj).startsWith("{")) {//请求失败时msg.obj是错误信息（或null），不是JSON
                return;
            }
            Gson gson = new Gson();
            if (msg.what == ID_REQUEST_MESSAGE_NUMBER_TOTAL){
                String requstList = (String) msg.obj;
                if (requstList != null){
                    ResultInfo resultInfo = gson.fromJson(requstList, ResultInfo.class);
                    if ("SUCCESS".equals(resultInfo.getResStatus())){
                        if (!"0".equals(resultInfo.getData())){
                            new QBadgeView(getActivity()).bindTarget(message).setBadgeNumber(Integer.valueOf(resultInfo.getData())).setBadgeTextSize(8,true);

                        }
                    }
                }
            }
        }
    };
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            switch (view.getId()){
                case R.id.mine_member:
                    intent.setClass(getActivity(),MemberOpenActivity.class);
                    break;
                case R.id.mine_set:
                    intent.setClass(getActivity(),SetActivity.class);
                    break;
                case R.id.mine_publish_course:
                    intent.setClass(getActivity(),PublishCourseActivity.class);
                    break;
                case R.id.mine_teach_course:
                    intent.setClass(getActivity(),TeachLessonActivity.class);
                    break;
                case R.id.mine_release:
                    intent.setClass(getActivity(),MyReleaseActivity.class);
                    break;
                case R.id.my_reply:
                    intent.setClass(getActivity(),MyReplyActivity.class);
                    break;
                case R.id.mine_introduce:
                    intent.setClass(getActivity(),MyIntroduceActivity.class);
                    break;
                case R.id.mine_feedback:
                    intent.setClass(getActivity(),SuggestBackActivity.class);
                    break;
                case R.id.mine_order:
                    intent.setClass(getActivity(),OrderListActivity.class);
                    break;
                case R.id.mine_shall_enreance:
                    intent.setClass(getActivity(), ShopProductListActivity.class);
                    break;
                case R.id.mine_foucs_concern:
                    intent.setClass(getActivity(), MineFoucsActivity.class);
                    break;
                case R.id.mine_head_img:
                    intent.setClass(getActivity(), PersonalInfoActivity.class);
                    break;
            }
            getActivity().startActivity(intent);
        }
    };
}
