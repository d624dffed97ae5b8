/*
 * Builds a course app's home screen: a banner carousel, a panel that switches between recommended
 * courses and recommended lecturers, and two course grids filtered by category tabs. Each loader
 * method sends a request through HttpUtils with this fragment's handler and a request id. The
 * handler matches the id, parses the JSON with Gson into the bean fields and builds views from it.
 * The category response fills tab_title, builds the tabs on both TabLayouts and starts the first
 * public and VIP grid requests. Tab listeners and grid clicks then read the bean fields that the
 * handler stored.
 */
package com.ralrono.zhibo.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.activity.CourseDetailActivity;
import com.ralrono.zhibo.activity.LecturerDetailActivity;
import com.ralrono.zhibo.activity.MessageActivity;
import com.ralrono.zhibo.activity.ShopProductListActivity;
import com.ralrono.zhibo.adapter.SelectedCourseAdapter;
import com.ralrono.zhibo.bean.CourseTypeInfo;
import com.ralrono.zhibo.bean.HomeImageInfo;
import com.ralrono.zhibo.bean.RecommendCourseInfo;
import com.ralrono.zhibo.bean.RecommendTeacherInfo;
import com.ralrono.zhibo.bean.ResultInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.ScreenUtil;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.view.DialogUtil;
import com.ralrono.zhibo.view.NoScroolGridView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

/**
 * Description:首页
 */
public class HomeFragment extends Fragment {
    /**
     * message is also the view the unread-count badge is bound to. mallEntryImageView opens the
     * product list through the shared listener.
     */
    private ImageView message,mallEntryImageView;//消息
    /**
     * lv_recommend holds the rows built from either the course or the teacher bean. Both the
     * handler and the header listener empty it before refilling, so the rows never mix.
     */
    private LinearLayout ll_course, ll_teacher,lv_recommend;//推荐课程，推荐老师
    private ImageView iv_course, iv_teacher;//推荐课程，推荐老师
    private TextView tv_course, tv_teacher;//推荐课程，推荐老师
    private Banner banner;
    private RefreshLayout refreshLayout;
    private TabLayout tab_course_vip,tab_course_selected;
    /**
     * Set only by the category response. setTabItem reads it, so setTabItem must run after that
     * response has been parsed.
     */
    private String []tab_title;
    /**
     * Banner image URLs. Each banner response appends to this list, so refresh and onDestroyView
     * clear it first; without that, a second response would repeat every image.
     */
    List<String> listPath = new ArrayList<>();
    private NoScroolGridView gv_home_public;
    private NoScroolGridView gv_home_vip;

    /**
     * Screen width in pixels, read once in initView.
     */
    int screenWidth ;
    /**
     * Thumbnail width for recommended-course rows, 46% of the screen width. The height is 56% of
     * this width.
     */
    int width ;
    /**
     * Created in initView. The handler cancels it on every message it receives, whether the
     * request succeeded or not.
     */
    Dialog loading;

    //http请求
    private static final int ID_REQUEST_RECOMMEND_COURSE_INFO = 17;
    /**
     * These ids are passed with the handler to HttpUtils and matched against msg.what in the
     * handler's switch. Each one must stay distinct, or a response would be parsed as the wrong
     * bean.
     */
    private static final int ID_REQUEST_IMAGE_LIST = 18;
    private static final int ID_REQUEST_PUBLIC_COURSE_INFO = 19;
    private static final int ID_REQUEST_VIP_COURSE_INFO = 20;
    private static final int ID_REQUEST_TEACHER_INFO = 21;
    private static final int ID_REQUEST_MESSAGE_NUMBER_TOTAL = 22;
    private static final int ID_REQUEST_COURSE_TYPE_INFO  = 23;

    /**
     * Both the public and the VIP responses reassign this field, so it refers to whichever grid
     * was filled last. Each grid keeps the adapter that was set on it.
     */
    SelectedCourseAdapter selectedCourseAdapter;

    /**
     * The beans below hold the last parsed response for each request. Each stays null until its
     * first response arrives, and click handlers index into their lists.
     */
    HomeImageInfo homeImageInfo;
    RecommendCourseInfo recommendCourseInfo;
    RecommendCourseInfo publicCourse;
    RecommendCourseInfo vipCourse;
    RecommendTeacherInfo recommendTeacherInfo;
    CourseTypeInfo courseTypeInfo;
    /**
     * Inflates the layout and runs initView, so every new view creation wires listeners again and
     * fires all start-up requests.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_home, null);
        initView(view);
        return view;
    }
    @Override
    public void onDestroyView() {
        // Clearing listPath here means a recreated view's banner starts only from the URLs of its
        // own response.
        super.onDestroyView();
        listPath.clear();
    }

    /**
     * Looks up views and attaches listeners, then starts the recommended-course, banner, teacher,
     * message-count and category requests. The category request is the one that later creates the
     * tabs and the grid requests.
     */
    private void initView(View view) {
        loading= DialogUtil.loadingDialog(getActivity(),"加载中...");
        message = view.findViewById(R.id.iv_message_home);
        message.setOnClickListener(listener);
        // setOnClickListener replaces the shared listener set just above, so a tap on the message
        // icon opens MessageActivity directly.
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MessageActivity.class));
            }
        });
        screenWidth = ScreenUtil.getScreenWidthPix(getActivity());
        // Integer math, for example 1080 * 46 / 100 = 496 px wide. Rows then use 496 * 56 / 100 =
        // 277 px for the height.
        width = screenWidth * 46 / 100;
        ll_course = view.findViewById(R.id.ll_course);
        ll_teacher = view.findViewById(R.id.ll_teacher);
        tv_course = view.findViewById(R.id.tv_course);
        tv_teacher = view.findViewById(R.id.tv_teacher);
        iv_course = view.findViewById(R.id.iv_course);
        iv_teacher = view.findViewById(R.id.iv_teacher);
        ll_teacher.setOnClickListener(listener);
        ll_course.setOnClickListener(listener);
        mallEntryImageView = view.findViewById(R.id.shoping_mall_entry);
        mallEntryImageView.setOnClickListener(listener);

        tab_course_vip = view.findViewById(R.id.tab_course_vip);
        tab_course_selected = view.findViewById(R.id.tab_course_selected);
        // Selecting a VIP tab restyles it as selected and maps its label back to a category id. It
        // then requests that category's VIP courses, which replace the VIP grid's adapter.
        tab_course_vip.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View resortsView = tab.getCustomView();
                TextView tv_resorts = resortsView.findViewById(R.id.tv_course_public);
                tv_resorts.setTextColor(getResources().getColor(R.color.cellGray));
                ImageView iv_resorts = resortsView.findViewById(R.id.iv_course_public);
                iv_resorts.setVisibility(View.VISIBLE);
                // last category whose name matches the tab, first one if none does
                int index = 0;
                // courseTypeInfo is set here because tabs are only added after the category
                // response has been parsed. For example, with names [A, B, A] and tab label A,
                // index ends as 2.
                for (int i = 0; i < courseTypeInfo.getData().size(); i++){
                    if (tv_resorts.getText().toString().equals(courseTypeInfo.getData().get(i).getCateName())){
                        index = i;
                    }
                }
                // The tabs are built only when the category list is non-empty, so get(index) has
                // at least one entry.
                getHomeVipData(courseTypeInfo.getData().get(index).getCateId());
            }

            // Undoes the selected styling in the same way setTabItem styles a tab that is not
            // first.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabItemView = tab.getCustomView();
                TextView tv_home_resorts = tabItemView.findViewById(R.id.tv_course_public);
                tv_home_resorts.setTextColor(getResources().getColor(R.color.tab_home_nor));
                ImageView iv_home_resorts = tabItemView.findViewById(R.id.iv_course_public);
                iv_home_resorts.setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Same label-to-category lookup as the VIP tabs, but it loads the public grid.
        tab_course_selected.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View resortsView = tab.getCustomView();
                TextView tv_resorts = resortsView.findViewById(R.id.tv_course_public);
                tv_resorts.setTextColor(getResources().getColor(R.color.cellGray));
                ImageView iv_resorts = resortsView.findViewById(R.id.iv_course_public);
                iv_resorts.setVisibility(View.VISIBLE);
                // last category whose name matches the tab, first one if none does
                int index = 0;
                for (int i = 0; i < courseTypeInfo.getData().size(); i++){
                    if (tv_resorts.getText().toString().equals(courseTypeInfo.getData().get(i).getCateName())){
                        index = i;
                    }
                }
                getHomePublicData(courseTypeInfo.getData().get(index).getCateId());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabItemView = tab.getCustomView();
                TextView tv_home_resorts = tabItemView.findViewById(R.id.tv_course_public);
                tv_home_resorts.setTextColor(getResources().getColor(R.color.tab_home_nor));
                ImageView iv_home_resorts = tabItemView.findViewById(R.id.iv_course_public);
                iv_home_resorts.setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        lv_recommend = view.findViewById(R.id.lv_recommend);
        gv_home_public = view.findViewById(R.id.gv_home_public);
        // Positions line up with publicCourse's course list because the grid's adapter is built
        // from that same list.
        gv_home_public.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                intent.putExtra("courseInfo",(Serializable) publicCourse.getData().getCourseList().get(position));
                getActivity().startActivity(intent);
            }
        });
        gv_home_vip = view.findViewById(R.id.gv_home_vip);
        // Positions index into vipCourse's course list, the list behind this grid's adapter.
        gv_home_vip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                intent.putExtra("courseInfo",(Serializable) vipCourse.getData().getCourseList().get(position));
                getActivity().startActivity(intent);
            }
        });
        banner =  view.findViewById(R.id.banner);
        //刷新
        refreshLayout = view.findViewById(R.id.refreshLayout_home);
        // Resets the header to the course view and clears the banner paths and rows, then
        // re-requests courses, banner and teachers. Categories, grids and the message count are
        // not re-fetched.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The list must be emptied before getHomeImage, because the banner response
                // appends to it.
                listPath.clear();
                lv_recommend.removeAllViews();
                tv_course.setTextSize(17);
                iv_course.setVisibility(View.VISIBLE);
                tv_teacher.setTextSize(15);
                iv_teacher.setVisibility(View.GONE);
                getHomeData();
                getHomeImage();
                getHomeTeacherData();
                // Closes the refresh indicator after 2000 ms, whether or not the responses have
                // arrived by then.
                refreshlayout.finishRefresh(2000);
            }
        });
        //加载推荐课程信息
        getHomeData();
        //获取首页轮播图
        getHomeImage();
        //获取推荐老师信息
        getHomeTeacherData();

        // Its response decides whether an unread badge is drawn on the message icon.
        getMsgTotal();

        // The category response drives tab creation and the first public and VIP grid loads.
        getCourseType();
    }

    /**
     * Adds one custom tab per tab_title entry, using the same layout ids the tab listeners look
     * up. Label i is the category name at index i.
     */
    private void setTabItem(TabLayout tabLayout) {
        for (int i = 0; i < tab_title.length; i++){
            TabLayout.Tab tab = tabLayout.newTab();
            View tabItemView = View.inflate(getActivity(), R.layout.tab_public_course,null);
            TextView name = tabItemView.findViewById(R.id.tv_course_public);
            name.setText(tab_title[i]);
            name.setTextColor(getResources().getColor(R.color.tab_home_nor));
            ImageView iv = tabItemView.findViewById(R.id.iv_course_public);
            iv.setVisibility(View.GONE);
            // The first tab is drawn in the selected style, matching the category-0 data that the
            // handler requests for both grids.
            if (i == 0){
                name.setTextColor(getResources().getColor(R.color.cellGray));
                iv.setVisibility(View.VISIBLE);
            }
            tab.setCustomView(tabItemView);
            tabLayout.addTab(tab);
        }
    }

    //点击事件监听
    View.OnClickListener listener=new View.OnClickListener() {
        // Handles the course header, the teacher header and the mall entry. The header cases swap
        // the text sizes and indicators (17 vs 15) and rebuild lv_recommend from the stored bean.
        @Override
        public void onClick(View view) {
           switch (view.getId()){
               // Rebuilds rows from the stored recommendCourseInfo with the same steps as the
               // recommend-course case in the handler. A change to the row layout must be made in
               // both places.
               case R.id.ll_course:
                   lv_recommend.removeAllViews();
                   tv_course.setTextSize(17);
                   iv_course.setVisibility(View.VISIBLE);
                   tv_teacher.setTextSize(15);
                   iv_teacher.setVisibility(View.GONE);
                   if (recommendCourseInfo == null || recommendCourseInfo.getData() == null) {//推荐课程还没有返回或请求失败
                       break;
                   }
                   for (int i = 0; i < recommendCourseInfo.getData().getCourseList().size(); i ++){
                       View courseView = LayoutInflater.from(getActivity()).inflate(R.layout.item_recommend, null);
                       // The row id is the list index 0..n-1, and the click handler reads it back
                       // with v.getId() to pick the course.
                       courseView.setId(i);
                       RelativeLayout rl_blank = courseView.findViewById(R.id.rl_blank);
                       rl_blank.setVisibility(View.GONE);
                       ImageView iv_course = courseView.findViewById(R.id.iv_recommend);
                       // Image and overlay share the same size, for example 496 x 277 px on a 1080
                       // px wide screen.
                       iv_course.setLayoutParams(new LinearLayout.LayoutParams(width,(width*56)/100));
                       RelativeLayout rl_recommend = courseView.findViewById(R.id.rl_recommend);
                       rl_recommend.setLayoutParams(new LinearLayout.LayoutParams(width,(width*56)/100));
                       TextView tv_detail = courseView.findViewById(R.id.tv_detail);
                       TextView tv_teacher_name = courseView.findViewById(R.id.tv_teacher_name);
                       TextView tv_describe = courseView.findViewById(R.id.tv_describe);
                       TextView tv_enroll_person = courseView.findViewById(R.id.tv_enroll_person);
                       TextView tv_identity_detail = courseView.findViewById(R.id.tv_identity_detail);
                       // A null or empty logo URL falls back to the bundled header2 image.
                       if (null != recommendCourseInfo.getData().getCourseList().get(i).getAnchorLogo() && !("".equals(recommendCourseInfo.getData().getCourseList().get(i).getAnchorLogo()))) {
                           Glide.with(getActivity()).load(recommendCourseInfo.getData().getCourseList().get(i).getAnchorLogo()).into(iv_course);
                       } else {
                           Glide.with(getActivity()).load(R.mipmap.header2).into(iv_course);
                       }
                       tv_detail.setText(recommendCourseInfo.getData().getCourseList().get(i).getCourseName());
                       tv_teacher_name.setText(recommendCourseInfo.getData().getCourseList().get(i).getUserNickName());
                       tv_describe.setText(recommendCourseInfo.getData().getCourseList().get(i).getScheduleStartTime());
                       tv_identity_detail.setText(recommendCourseInfo.getData().getCourseList().get(i).getCoursePriceTypeName());
                       tv_enroll_person.setVisibility(View.GONE);
                       lv_recommend.addView(courseView);
                       courseView.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                               // v.getId() is the index set on the row, so it selects the matching
                               // course from the stored list.
                               intent.putExtra("courseInfo",(Serializable) recommendCourseInfo.getData().getCourseList().get(v.getId()));
                               getActivity().startActivity(intent);
                           }
                       });
                   }
                   break;
               // Builds lecturer rows from the stored recommendTeacherInfo. This is the only place
               // those rows are made, since the teacher response just stores the bean.
               case R.id.ll_teacher:
                   lv_recommend.removeAllViews();
                   tv_course.setTextSize(15);
                   iv_course.setVisibility(View.GONE);
                   tv_teacher.setTextSize(17);
                   iv_teacher.setVisibility(View.VISIBLE);
                   if (recommendTeacherInfo == null || recommendTeacherInfo.getData() == null) {//推荐老师还没有返回或请求失败
                       break;
                   }
                   for (int i = 0; i < recommendTeacherInfo.getData().getAnchorList().size(); i ++){
                       View teacherView = LayoutInflater.from(getActivity()).inflate(R.layout.item_teacher, null);
                       RelativeLayout teacher_input_detail = teacherView.findViewById(R.id.teacher_input_detail);
                       // The index is stored on the inner detail layout, not on the whole row, and
                       // only that layout gets the click listener.
                       teacher_input_detail.setId(i);
                       ImageView iv_head = teacherView.findViewById(R.id.iv_teach);
                       TextView tv_course_count = teacherView.findViewById(R.id.tv_course_count);
                       // A null or empty image URL falls back to discover_head. Both images are
                       // circle-cropped by Glide.
                       if (null != recommendTeacherInfo.getData().getAnchorList().get(i).getAnchorImg() && !("".equals(recommendTeacherInfo.getData().getAnchorList().get(i).getAnchorImg()))) {
                           Glide.with(getActivity()).load(recommendTeacherInfo.getData().getAnchorList().get(i).getAnchorImg()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_head);
                       } else {
                           Glide.with(getActivity()).load(R.mipmap.discover_head).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_head);
                       }
                       TextView teacher_name = teacherView.findViewById(R.id.teacher_name);
                       teacher_name.setText(recommendTeacherInfo.getData().getAnchorList().get(i).getAnchorName());
                       TextView teacher_des = teacherView.findViewById(R.id.teacher_des);
                       teacher_des.setText(recommendTeacherInfo.getData().getAnchorList().get(i).getAnchorDesc());
                       tv_course_count.setText(recommendTeacherInfo.getData().getAnchorList().get(i).getAnchorCourseTotal());
                       lv_recommend.addView(teacherView);
                       teacher_input_detail.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               Intent intent = new Intent(getActivity(), LecturerDetailActivity.class);
                               // The selected lecturer bean is passed as a Serializable extra,
                               // along with an inputType of "home".
                               intent.putExtra("anchorInfo", (Serializable) recommendTeacherInfo.getData().getAnchorList().get(v.getId()));
                               intent.putExtra("inputType","home");
                               getActivity().startActivity(intent);
                           }
                       });
                   }
                   break;
               case R.id.shoping_mall_entry:
                   startActivity(new Intent(getActivity(), ShopProductListActivity.class));
                   break;
           }
        }
    };

    /**
     * Bound to the Looper of the thread that creates the fragment, so HttpUtils results are
     * handled there. Each message is either dropped, or parsed according to msg.what, stored in a
     * field and turned into views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {//页面已离开
                return;
            }
            // Runs before the JSON check, so a failed request also dismisses the dialog.
            loading.cancel();
            if (!(msg.obj instanceof String) || !((String) msg.obj).startsWith("{")) {//请求失败时msg.obj是错误信息（或null），不是JSON
                return;
            }
            // Every case casts msg.obj to String, which the check above guarantees is text
            // starting with "{".
            Gson gson = new Gson();
            switch (msg.what) {
                // Stores the bean even when the status is not "SUCCESS". The header listener reads
                // it later, but rows are built here only on success.
                case ID_REQUEST_RECOMMEND_COURSE_INFO:
                    String recommendResult = (String) msg.obj;
                    if (recommendResult != null) {
                        recommendCourseInfo = gson.fromJson(recommendResult, RecommendCourseInfo.class);
                        if ("SUCCESS".equals(recommendCourseInfo.getResStatus())) {
                            lv_recommend.removeAllViews();
                            // Same row building as the header listener: row id equals list index,
                            // and a missing logo falls back to header2.
                            for (int i = 0; i < recommendCourseInfo.getData().getCourseList().size(); i ++){
                                View courseView = LayoutInflater.from(getActivity()).inflate(R.layout.item_recommend, null);
                                courseView.setId(i);
                                RelativeLayout rl_blank = courseView.findViewById(R.id.rl_blank);
                                rl_blank.setVisibility(View.GONE);
                                ImageView iv_course = courseView.findViewById(R.id.iv_recommend);
                                iv_course.setLayoutParams(new LinearLayout.LayoutParams(width,(width*56)/100));
                                RelativeLayout rl_recommend = courseView.findViewById(R.id.rl_recommend);
                                rl_recommend.setLayoutParams(new LinearLayout.LayoutParams(width,(width*56)/100));
                                TextView tv_detail = courseView.findViewById(R.id.tv_detail);
                                TextView tv_teacher_name = courseView.findViewById(R.id.tv_teacher_name);
                                TextView tv_describe = courseView.findViewById(R.id.tv_describe);
                                TextView tv_enroll_person = courseView.findViewById(R.id.tv_enroll_person);
                                TextView tv_identity_detail = courseView.findViewById(R.id.tv_identity_detail);
                                if (null != recommendCourseInfo.getData().getCourseList().get(i).getAnchorLogo() && !("".equals(recommendCourseInfo.getData().getCourseList().get(i).getAnchorLogo()))) {
                                    Glide.with(getActivity()).load(recommendCourseInfo.getData().getCourseList().get(i).getAnchorLogo()).into(iv_course);
                                } else {
                                    Glide.with(getActivity()).load(R.mipmap.header2).into(iv_course);
                                }
                                tv_detail.setText(recommendCourseInfo.getData().getCourseList().get(i).getCourseName());
                                tv_teacher_name.setText(recommendCourseInfo.getData().getCourseList().get(i).getUserNickName());
                                tv_describe.setText(recommendCourseInfo.getData().getCourseList().get(i).getScheduleStartTime());
                                tv_identity_detail.setText(recommendCourseInfo.getData().getCourseList().get(i).getCoursePriceTypeName());
                                tv_enroll_person.setVisibility(View.GONE);
                                lv_recommend.addView(courseView);
                                courseView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                                        intent.putExtra("courseInfo",(Serializable) recommendCourseInfo.getData().getCourseList().get(v.getId()));
                                        getActivity().startActivity(intent);
                                    }
                                });
                            }
                        }
                    }
                    break;
                case ID_REQUEST_IMAGE_LIST:
                    String imageResult = (String) msg.obj;
                    // On success, appends the ad image URLs and restarts the banner: circle
                    // indicator centred, auto-play, and 2000 ms between slides. The banner click
                    // callback does nothing.
                    homeImageInfo = gson.fromJson(imageResult, HomeImageInfo.class);
                    if ("SUCCESS".equals(homeImageInfo.getResStatus())) {
                        for (int i = 0; i < homeImageInfo.getData().size(); i ++){
                            listPath.add(homeImageInfo.getData().get(i).getAdImgUrl());
                        }
                        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
                        banner.setImageLoader(new GlideImageLoader());
                        banner.setBannerAnimation(Transformer.Default);
                        banner.setDelayTime(2000);
                        banner.isAutoPlay(true);
                        banner.setIndicatorGravity(BannerConfig.CENTER);
                        banner.setImages(listPath).setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(int position) {

                            }
                        }).start();
                    }
                    break;
                case ID_REQUEST_PUBLIC_COURSE_INFO:
                    String publicResult = (String) msg.obj;
                    // Public and VIP courses come from the same endpoint, and the request id
                    // decides which bean and grid receive the result.
                    publicCourse = gson.fromJson(publicResult, RecommendCourseInfo.class);
                    if ("SUCCESS".equals(publicCourse.getResStatus())) {
                        selectedCourseAdapter = new SelectedCourseAdapter(getActivity(), publicCourse.getData().getCourseList());
                        gv_home_public.setAdapter(selectedCourseAdapter);
                    }
                    break;
                case ID_REQUEST_VIP_COURSE_INFO:
                    String vipResult = (String) msg.obj;
                    // Stores the VIP list in vipCourse, which the VIP grid's item clicks index
                    // into.
                    vipCourse = gson.fromJson(vipResult, RecommendCourseInfo.class);
                    if ("SUCCESS".equals(vipCourse.getResStatus())) {
                        selectedCourseAdapter = new SelectedCourseAdapter(getActivity(), vipCourse.getData().getCourseList());
                        gv_home_vip.setAdapter(selectedCourseAdapter);
                    }
                    break;
                case ID_REQUEST_TEACHER_INFO:
                    String teacherResult = (String) msg.obj;
                    if (teacherResult != null) {
                        // Only stored here. Lecturer rows appear when the user taps the teacher
                        // header.
                        recommendTeacherInfo = gson.fromJson(teacherResult, RecommendTeacherInfo.class);
                        if ("SUCESS".equals(recommendTeacherInfo.getResStatus())) {

                        }
                    }
                    break;
                case ID_REQUEST_COURSE_TYPE_INFO:
                    String courseTypeResult = (String) msg.obj;
                    // With one or more categories, copies their names into tab_title in list
                    // order, builds tabs on both layouts, and loads both grids for the first
                    // category.
                    courseTypeInfo =  gson.fromJson(courseTypeResult, CourseTypeInfo.class);
                    if ("SUCCESS".equals(courseTypeInfo.getResStatus())) {
                        // An empty category list leaves both tab bars empty and sends no grid
                        // request.
                        if (courseTypeInfo.getData().size() > 0){
                            tab_title = new String[courseTypeInfo.getData().size()];
                            for (int i = 0; i < courseTypeInfo.getData().size(); i ++){
                                tab_title[i] = courseTypeInfo.getData().get(i).getCateName();
                            }
                            setTabItem(tab_course_vip);
                            setTabItem(tab_course_selected);
                            getHomePublicData(courseTypeInfo.getData().get(0).getCateId());
                            getHomeVipData(courseTypeInfo.getData().get(0).getCateId());
                        }
                    }
                    break;
                case ID_REQUEST_MESSAGE_NUMBER_TOTAL:
                    String totalResult = (String) msg.obj;
                    if (totalResult != null) {
                        ResultInfo resultInfo = gson.fromJson(totalResult, ResultInfo.class);
                        if ("SUCCESS".equals(resultInfo.getResStatus())) {
                            // Any count other than the text "0" is parsed as an int and shown as a
                            // size-8 badge on the message icon.
                            if (!"0".equals(resultInfo.getData())){
                                new QBadgeView(getActivity())
                                        .bindTarget(message)
                                        .setBadgeNumber(Integer.valueOf(resultInfo.getData()))
                                        .setBadgeTextSize(8, true);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Banner image loader. path is cast to String because listPath holds URL strings, and loads
     * use the application context.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context.getApplicationContext())
                    .load((String) path)
                    .into(imageView);
        }

        @Override
        public ImageView createImageView(Context context) {
            // A plain ImageView with default settings for each banner page.
            ImageView imageView = new ImageView(context);
            return imageView;
        }
    }



    //讲师推荐课程请求
    private void getHomeData() {
        // Requests page 1 of 10 courses with ifRecommend 1. The empty strings leave the other
        // filters blank, and the result is handled as ID_REQUEST_RECOMMEND_COURSE_INFO.
        HttpUtils httpUtils = new HttpUtils();
        JSONObject json = new JSONObject();
        try {
            json.put("anchorId","");
            json.put("cateId","");
            json.put("courseName","");
            json.put("coursePriceType","");
            json.put("ifRecommend",1);
            json.put("orderDirection","");
            json.put("orderProperty","");
            json.put("pageNumber",1);
            json.put("pageSize",10);
            json.put("reationCourseId","");
            json.put("searchProperty","");
            json.put("searchValue","");

        } catch (Exception e) {
            e.printStackTrace();
        }
        httpUtils.post(Common.URL_HOME_LIST_INFO, Session.getInstance().getSessionId(), json.toString(), handler, ID_REQUEST_RECOMMEND_COURSE_INFO);
    }

    //获取活动页轮播图
    private void getHomeImage() {
        // A GET with an empty body. The result fills listPath and restarts the banner.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.getJson(Common.URL_HOME_IMAGE, Session.getInstance().getSessionId(), "", handler, ID_REQUEST_IMAGE_LIST);
    }
    //公开课数据请求
    private void getHomePublicData(String id) {
        // Asks for page 1 of 10 courses in the given category with coursePriceType 1.
        // getHomeVipData sends the same body with type 2.
        HttpUtils httpUtils = new HttpUtils();
        JSONObject json = new JSONObject();
        try {
            json.put("anchorId","");
            json.put("cateId",id);
            json.put("courseName","");
            json.put("coursePriceType",1);
            json.put("ifRecommend","");
            json.put("orderDirection","");
            json.put("orderProperty","");
            json.put("pageNumber",1);
            json.put("pageSize",10);
            json.put("reationCourseId","");
            json.put("searchProperty","");
            json.put("searchValue","");

        } catch (Exception e) {
            e.printStackTrace();
        }
        httpUtils.post(Common.URL_HOME_LIST_INFO, Session.getInstance().getSessionId(), json.toString(), handler, ID_REQUEST_PUBLIC_COURSE_INFO);
    }
    //VIP数据请求
    private void getHomeVipData(String id) {
        // Same as getHomePublicData, but with coursePriceType 2 and the VIP request id, so the
        // result fills gv_home_vip.
        HttpUtils httpUtils = new HttpUtils();
        JSONObject json = new JSONObject();
        try {
            json.put("anchorId","");
            json.put("cateId",id);
            json.put("courseName","");
            json.put("coursePriceType",2);
            json.put("ifRecommend","");
            json.put("orderDirection","");
            json.put("orderProperty","");
            json.put("pageNumber",1);
            json.put("pageSize",10);
            json.put("reationCourseId","");
            json.put("searchProperty","");
            json.put("searchValue","");

        } catch (Exception e) {
            e.printStackTrace();
        }
        httpUtils.post(Common.URL_HOME_LIST_INFO, Session.getInstance().getSessionId(), json.toString(), handler, ID_REQUEST_VIP_COURSE_INFO);
    }
    //推荐老师请求
    private void getHomeTeacherData() {
        // Requests page 1 of 10 recommended lecturers from the teacher-list endpoint. ifRecommend
        // is sent here as the string "1", not a number.
        HttpUtils httpUtils = new HttpUtils();
        JSONObject json = new JSONObject();
        try {
            json.put("anchorName","");
            json.put("ifRecommend","1");
            json.put("orderDirection","");
            json.put("orderProperty","");
            json.put("pageNumber",1);
            json.put("pageSize",10);
            json.put("searchProperty","");
            json.put("searchValue","");

        } catch (Exception e) {
            e.printStackTrace();
        }
        httpUtils.post(Common.URL_HOME_TEACHER_LIST, Session.getInstance().getSessionId(), json.toString(), handler, ID_REQUEST_TEACHER_INFO);
    }
    //获取消息总数
    private void getMsgTotal() {
        // A GET with an empty body. The handler reads the count as text and shows a badge unless
        // it is "0".
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.getJson(Common.URL_MESSAGE_NUMBER, Session.getInstance().getSessionId(), "", handler, ID_REQUEST_MESSAGE_NUMBER_TOTAL);
    }

    private void getCourseType(){
        // A POST with an empty body. Its response creates the tabs and the first grid requests.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.post(Common.URL_COURSE_TYPE, Session.getInstance().getSessionId(), "", handler, ID_REQUEST_COURSE_TYPE_INFO);
    }

}
