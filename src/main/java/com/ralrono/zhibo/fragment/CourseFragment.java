/*
 * Shows a paged list of courses with a filter drawer, and opens a course's details when a row is
 * tapped. Each request is posted through HttpUtils with this fragment's handler and a request id;
 * the handler parses the JSON reply with Gson and branches on that id. The course list, pageNum
 * and the three filter fields are shared by the refresh and load-more listeners, the drawer
 * buttons and the handler. getCourseList reads the filter fields when it builds the body, so a
 * filter change only takes effect on the next fetch. The drawer is looked up in the host activity,
 * so that activity's layout must contain it.
 */
package com.ralrono.zhibo.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.activity.CourseDetailActivity;
import com.ralrono.zhibo.adapter.CourseAdapter;
import com.ralrono.zhibo.bean.CourseTypeInfo;
import com.ralrono.zhibo.bean.RecommendCourseInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.ScreenUtil;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.view.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseFragment extends Fragment {

    /**
     * The handler tells the two kinds of reply apart by msg.what, so each request id must be
     * distinct within this fragment.
     */
    private static final int ID_REQUEST_COURSE_LIST_INFO=17;
    private static final int ID_REQUEST_COURSE_TYPE_INFO=18;
    /**
     * The adapter is built on this same list and item clicks index it by position, so it must
     * match what the ListView shows.
     */
    List<RecommendCourseInfo.ItemRecommend.ItemCourse> listCourse=new ArrayList<>();
    private ListView lv_course;
    private RefreshLayout refreshLayout;
    private CourseAdapter courseAdapter;
    RecommendCourseInfo recommendCourseInfo;
    CourseTypeInfo courseTypeInfo;
    private CheckBox screen;
    private DrawerLayout dl;
    private RadioGroup courseType;
    private TextView reset, sure;
    private RadioButton direct, record, member, vip;
    int screenWidth;
    Dialog loading;
    /**
     * These start as null, and org.json drops a key whose value is null, so the first requests
     * omit these filters; after reset they are sent as empty strings.
     */
    private String cateId, coursePriceType, classType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_course,null);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The fragment's fields outlive its view, so without this the next initView fetch would
        // add page 1 after the old entries.
        super.onDestroyView();
        listCourse.clear();
        pageNum=1;//视图重建时从第一页加载
    }

    private void initView(View view) {
        // setGameRadioButton uses this to size each category button's height.
        screenWidth= ScreenUtil.getScreenWidthPix(getActivity());
        refreshLayout=view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The adapter is detached before the list is cleared so the ListView doesn't draw
                // from an emptied list; the page-1 reply sets a new adapter.
                lv_course.setAdapter(null);
                if (listCourse.size()>0){
                    listCourse.clear();
                }
                pageNum=1;
                getCourseList();
                // The spinner stops after a fixed 2000 ms delay, whether or not the reply has
                // arrived.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Any pageNum other than 1 makes the handler append to the list and notify the
                // existing adapter instead of building a new one.
                pageNum++;
                getCourseList();
                refreshLayout.finishLoadMore(2000);
            }
        });
        lv_course=view.findViewById(R.id.lv_course);
        lv_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(), CourseDetailActivity.class);
                // The position maps directly onto listCourse because the adapter is backed by that
                // list.
                RecommendCourseInfo.ItemRecommend.ItemCourse courseInfo= listCourse.get(position);
                intent.putExtra("courseInfo",courseInfo);
                getActivity().startActivity(intent);
            }
        });
        // Lock mode only blocks swipe gestures, so the drawer opens only through the openDrawer
        // call in the screen checkbox handler.
        dl=getActivity().findViewById(R.id.dl);
        dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        courseType=dl.findViewById(R.id.rg_course_type);
        reset=dl.findViewById(R.id.dl_reset);
        sure=dl.findViewById(R.id.dl_sure);
        reset.setOnClickListener(listener);
        sure.setOnClickListener(listener);
        direct=dl.findViewById(R.id.dl_rb_direct);
        record=dl.findViewById(R.id.dl_rb_record);
        member=dl.findViewById(R.id.dl_rb_member);
        vip=dl.findViewById(R.id.dl_rb_vip);
        screen=view.findViewById(R.id.cb_course_screen);
        screen.setOnClickListener(listener);
        // Keeps the screen checkbox and its icon in step with the drawer however it opens or
        // closes, including the closeDrawer call after the confirm button.
        dl.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                screen.setChecked(true);
                screen.setBackgroundResource(R.mipmap.screen_checked);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                screen.setChecked(false);
                screen.setBackgroundResource(R.mipmap.screen);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        loading= DialogUtil.loadingDialog(getActivity(),"加载中...");
        // The two requests run side by side and can reply in either order; the handler matches
        // each reply by its id.
        getCourseList();
        getCourseType();
    }
    int pageNum=1;

    //获取课程列表
    private void getCourseList() {
        HttpUtils httpUtils=new HttpUtils();
        JSONObject result=new JSONObject();
        try {
            // Criteria this screen doesn't use are sent as empty strings.
            result.put("anchorId","");
            result.put("cateId",cateId);
            result.put("courseName","");
            result.put("coursePriceType",coursePriceType);
            result.put("ifRecommend","");
            result.put("orderDirection","");
            result.put("orderProperty","");
            // Pages start at 1 and hold 10 courses each, so page 3 requests courses 21 to 30.
            result.put("pageNumber",pageNum);
            result.put("pageSize",10);
            result.put("reationCourseId","");
            result.put("searchProperty","");
            result.put("searchValue","");
            result.put("courseType",classType);
        }catch (Exception e){
            e.printStackTrace();
        }
        httpUtils.post(Common.URL_HOME_LIST_INFO,
                Session.getInstance().getSessionId(),result.toString(),handler,ID_REQUEST_COURSE_LIST_INFO);
    }

    //获取分类
    private void getCourseType() {
        HttpUtils httpUtils=new HttpUtils();
        // Categories are requested with an empty body; the reply fills the radio rows in the
        // drawer.
        httpUtils.post(Common.URL_COURSE_TYPE,
                Session.getInstance().getSessionId(),"",handler,ID_REQUEST_COURSE_TYPE_INFO);
    }

    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.cb_course_screen:
                    // The checkbox has already toggled when onClick runs, so checked means the
                    // user wants the drawer open.
                    if (screen.isChecked()){
                        dl.openDrawer(Gravity.RIGHT);
                    }else {
                        dl.closeDrawer(Gravity.RIGHT);
                    }
                    break;
                case R.id.dl_reset:
                    // Every child of courseType is a row LinearLayout holding only RadioButtons,
                    // as setGameRadioButton builds them; the casts depend on that layout.
                    for (int i=0;i<courseType.getChildCount();i++){
                        LinearLayout child= (LinearLayout) courseType.getChildAt(i);
                        for (int j=0;j<child.getChildCount();j++){
                            RadioButton childSon= (RadioButton) child.getChildAt(j);
                            childSon.setChecked(false);
                        }
                    }
                    ((RadioGroup) direct.getParent()).clearCheck();
                    ((RadioGroup) member.getParent()).clearCheck();
                    // Reset only clears the selection and filter values; the list is reloaded only
                    // when the confirm button is tapped.
                    cateId="";
                    coursePriceType="";
                    classType="";
                    break;
                case R.id.dl_sure:
                    // Member maps to price type "1", vip to "2", and no choice to an empty filter;
                    // live maps to class type "1" and recorded to "2" in the same way.
                    if (member.isChecked()){
                        coursePriceType="1";
                    }else if (vip.isChecked()){
                        coursePriceType="2";
                    }else {
                        coursePriceType="";
                    }
                    if (direct.isChecked()){
                        classType="1";
                    }else if (record.isChecked()){
                        classType="2";
                    }else {
                        classType="";
                    }
                    // Same reset as a pull-to-refresh, so the filtered page 1 replaces the list
                    // instead of being appended to it.
                    lv_course.setAdapter(null);
                    listCourse.clear();
                    pageNum=1;
                    getCourseList();
                    // Closing the drawer fires onDrawerClosed, which unchecks the screen checkbox.
                    dl.closeDrawer(Gravity.RIGHT);
                    break;
            }
        }
    };

    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply can arrive after the fragment has left its activity; it is dropped then,
            // because the code below needs the activity and the views.
            if (getActivity()==null){//页面已离开
                return;
            }
            // Any reply, including the first of the two started in initView, dismisses the loading
            // dialog.
            loading.cancel();
            if (!(msg.obj instanceof String)||!((String) msg.obj).startsWith("{")){//请求失败时msg.obj是错误信息（或null），不是JSON
                return;
            }
            Gson gson=new Gson();
            switch (msg.what){
                case ID_REQUEST_COURSE_LIST_INFO:
                    String courseList= (String) msg.obj;
                    recommendCourseInfo =gson.fromJson(courseList, RecommendCourseInfo.class);
                    if ("SUCCESS".equals(recommendCourseInfo.getResStatus())){
                        // Example: page 1 returns 10 courses and sets a fresh adapter; a load more
                        // then asks for page 2, and its 10 courses are appended to give 20 rows.
                        if (pageNum==1){
                            listCourse.addAll(recommendCourseInfo.getData().getCourseList());
                            courseAdapter=new CourseAdapter(getActivity(),listCourse);
                            lv_course.setAdapter(courseAdapter);
                        }else {
                            listCourse.addAll(recommendCourseInfo.getData().getCourseList());
                            courseAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case ID_REQUEST_COURSE_TYPE_INFO:
                    String courseTypeInfoStr= (String) msg.obj;
                    courseTypeInfo=gson.fromJson(courseTypeInfoStr,CourseTypeInfo.class);
                    if ("SUCCESS".equals(courseTypeInfo.getResStatus())){
                        // The category rows are rebuilt from scratch each time this reply arrives.
                        setGameRadioButton(courseType, courseTypeInfo.getData());
                    }
                    break;
            }
        }
    };

    /**
     * The category buttons are laid out three per row, so 7 categories give rows of 3, 3 and 1.
     * The weight sum of 3 keeps a lone last button at one third of the width. The button height is
     * 8% of the screen width: 1080 px gives 1080*8/100 = 86 px in integer math. The vertical
     * margins are 4 dp converted to pixels, while the right margin is a raw 16 px. One
     * LayoutParams object is shared by every button.
     */
    public void setGameRadioButton(RadioGroup radioGrp, List<CourseTypeInfo.ItemType> names) {  //每行放3个RadioButton
        radioGrp.removeAllViews();
        float scale = getResources().getDisplayMetrics().density;
        final RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(0,
                screenWidth*8/100, 1.0f);
        int dimen= (int) (scale*4);
        rprms.setMargins(0,dimen,16,dimen);
        // The outer loop has no increment of its own; i only advances inside the inner loop, once
        // per button added.
        for (int i = 0; i < names.size();) {
            LinearLayout linearLayout= new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setWeightSum(3.0f);
            for (int j=0;j<3&&i<names.size();){
                linearLayout.addView(getGameGroupRadio(names.get(i),i),rprms);
                i++;
                j++;
            }
            radioGrp.addView(linearLayout);
        }
    }

    /**
     * The buttons sit inside row layouts rather than directly in the RadioGroup, so the group
     * doesn't enforce a single choice; the click handler below does that by hand.
     */
    private RadioButton getGameGroupRadio(CourseTypeInfo.ItemType name, int i) {// 往RadioButton中添加数据

        View view = getActivity().getLayoutInflater().inflate(R.layout.radio_button_course_type, null);
        RadioButton item = (RadioButton) view;
        item.setText(name.getCateName());

        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Buttons are matched by their visible name, so if two categories share a name,
                // both end up checked.
                cateId=name.getCateId();
                for (int k=0;k<courseType.getChildCount();k++){
                    LinearLayout child= (LinearLayout) courseType.getChildAt(k);
                    for (int l=0;l<child.getChildCount();l++){
                        RadioButton childSon= (RadioButton) child.getChildAt(l);
                        if (name.getCateName().equals(childSon.getText())){
                            childSon.setChecked(true);
                        }else {
                            childSon.setChecked(false);
                        }
                    }
                }
            }
        });
        return item;
    }
}
