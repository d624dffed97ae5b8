/*
 * Shows the courses the user follows as a paged list, optionally narrowed to a date picked in a
 * collapsible calendar. Changing the date, choosing "all" or pulling to refresh clears the list
 * and fetches page 1 again with the current selectedTime. A load more fetches the next page and
 * appends it. Tapping an item's delete button records the item, sends a GET to cancel the follow,
 * and the handler removes that item once the server reports success. listFocus, pageNum,
 * selectedTime and the pending cancel item are shared between the listeners and the handler.
 */
package com.ralrono.zhibo.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.adapter.CurriculumAdapter;
import com.ralrono.zhibo.bean.AttentionCourseInfo;
import com.ralrono.zhibo.bean.DateEntity;
import com.ralrono.zhibo.bean.ResultInfo;
import com.ralrono.zhibo.common.DataUtils;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.view.BtnDeleteListern;
import com.ralrono.zhibo.view.DataView;
import com.ralrono.zhibo.view.DialogUtil;
import com.ralrono.zhibo.view.SlidListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CurriculumFragment extends Fragment {
    /**
     * The handler uses these ids in msg.what to tell a list reply from a cancel-follow reply.
     */
    private static final int ID_REQUEST_CURRICULUM_LIST_INFO=17;
    private static final int ID_REQUEST_CURRICULUM_CANCLE_FOCUS=18;
    AttentionCourseInfo attentionCourseInfo;
    private CheckBox cb_calendar;
    private SlidListView lv_curriulum;
    CurriculumAdapter curriculumAdapter;
    Dialog loading;
    private RefreshLayout refreshLayout;
    private DataView dataView;
    private TextView dateCourse;
    /**
     * An empty string means no date filter; otherwise it holds the date string chosen in the
     * calendar, sent as "time".
     */
    private String selectedTime="";
    private LinearLayout ll_dateView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View curriculum=inflater.inflate(R.layout.fragment_curriculum,null);
        initView(curriculum);
        return curriculum;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Fields outlive the view, so clearing here stops the recreated view's first fetch from
        // appending to stale entries.
        listFocus.clear();
        pageNum=1;//视图重建时从第一页加载
    }

    private void initView(View curriculum) {
        refreshLayout=curriculum.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                lv_curriulum.setAdapter(null);
                if (listFocus.size()>0){
                    listFocus.clear();
                }
                pageNum=1;
                getCurriculumList();
                refreshLayout.finishRefresh(2000);
            }
        });
        // More pages load only on an explicit pull-up, never automatically at the end of the list.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageNum++;
                getCurriculumList();
                refreshLayout.finishLoadMore(2000);
            }
        });
        lv_curriulum=curriculum.findViewById(R.id.lv_curriculum);
        lv_curriulum.setBtnDelClickListener(new BtnDeleteListern() {
            @Override
            public void deleteOnCliclListern(int index) {
                indexCancle=index;
                focusCancle=listFocus.get(index);
                cancleFocus();
            }
        });
        // Tapping a row does nothing; only the delete button acts on an item.
        lv_curriulum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        cb_calendar=curriculum.findViewById(R.id.cb_curriculum_calendar);
        cb_calendar.setOnClickListener(listener);
        dateCourse=curriculum.findViewById(R.id.select_date_course);
        dataView=curriculum.findViewById(R.id.week);
        ll_dateView=curriculum.findViewById(R.id.ll_dateView);
        dataView.setOnSelectListener(new DataView.OnSelectListener() {
            @Override
            public void onSelected(DateEntity dateEntity) {
                // Calendar cells without a date string are ignored. A picked date reloads page 1
                // and shows it reformatted from yyyy-MM-dd to the Chinese year-month-day form.
                if (dateEntity.date!=null){
                    selectedTime=dateEntity.date;
                    lv_curriulum.setAdapter(null);
                    listFocus.clear();
                    pageNum=1;
                    getCurriculumList();
                    dateCourse.setText(DataUtils.formatDate(selectedTime,"yyyy-MM-dd","yyyy年MM月dd日")+"课程");
                }
            }
        });
        dataView.setFootClickListener(new DataView.footClickListener() {
            @Override
            public void cancleBtnClick() {
                // Cancel only hides the calendar and resets the checkbox; the current filter and
                // list stay as they are.
                ll_dateView.setVisibility(View.GONE);
                cb_calendar.setBackgroundResource(R.mipmap.calendar);
                cb_calendar.setChecked(false);
            }

            @Override
            public void allBtnClick() {
                // "All" clears the date filter and reloads page 1 without it.
                selectedTime="";
                lv_curriulum.setAdapter(null);
                listFocus.clear();
                pageNum=1;
                getCurriculumList();
                dateCourse.setText("全部课程");
            }
        });
        loading= DialogUtil.loadingDialog(getActivity(),"加载中...");
        getCurriculumList();
    }

    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.cb_curriculum_calendar:
                    // The checkbox has already toggled when onClick runs, so its new state decides
                    // whether the calendar is shown or hidden.
                    if (cb_calendar.isChecked()){
                        cb_calendar.setBackgroundResource(R.mipmap.calendar_checked);
                        ll_dateView.setVisibility(View.VISIBLE);
                    }else {
                        cb_calendar.setBackgroundResource(R.mipmap.calendar);
                        ll_dateView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    int pageNum=1;
    List<AttentionCourseInfo.ItemAttention.ItemFocus> listFocus=new ArrayList<>();

    private void getCurriculumList() {
        HttpUtils httpUtils=new HttpUtils();
        JSONObject result=new JSONObject();
        try {
            result.put("courseId","");
            result.put("orderDirection","");
            result.put("orderProperty","");
            result.put("searchProperty","");
            result.put("searchValue","");
            // Pages start at 1 and hold 10 items each.
            result.put("pageNumber",pageNum);
            result.put("pageSize",10);
            result.put("time",selectedTime);
        }catch (Exception e){
            e.printStackTrace();
        }
        httpUtils.post(Common.URL_CURRICULUM_LIST,
                Session.getInstance().getSessionId(),result.toString(),handler,ID_REQUEST_CURRICULUM_LIST_INFO);
    }
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply, whether it succeeded or failed, dismisses the loading dialog.
            loading.cancel();
            // A failed request leaves msg.obj as an error message or null, so anything that isn't
            // JSON text is dropped before parsing.
            if (!(msg.obj instanceof String)||!((String) msg.obj).startsWith("{")){//请求失败时msg.obj是错误信息（或null），不是JSON
                return;
            }
            Gson gson=new Gson();
            switch (msg.what){
                case ID_REQUEST_CURRICULUM_LIST_INFO:
                    String curriculumListInfo= (String) msg.obj;
                    attentionCourseInfo=gson.fromJson(curriculumListInfo,AttentionCourseInfo.class);
                    if ("SUCCESS".equals(attentionCourseInfo.getResStatus())){

                        // Page 1 builds a new adapter on listFocus; later pages append to the same
                        // list and notify the existing adapter.
                        if (pageNum==1){
                            listFocus.addAll(attentionCourseInfo.getData().getCourseList());
                            curriculumAdapter=new CurriculumAdapter(getActivity(),listFocus);
                            lv_curriulum.setAdapter(curriculumAdapter);
                        }else {
                            listFocus.addAll(attentionCourseInfo.getData().getCourseList());
                            curriculumAdapter.notifyDataSetChanged();
                        }
                        //请求成功后收起日历
                        ll_dateView.setVisibility(View.GONE);
                        cb_calendar.setBackgroundResource(R.mipmap.calendar);
                        cb_calendar.setChecked(false);
                        // Only the courses from this reply, not the whole accumulated list, are
                        // passed to the calendar view.
                        dataView.getData("","week",attentionCourseInfo.getData().getCourseList());
                    }
                    break;
                case ID_REQUEST_CURRICULUM_CANCLE_FOCUS:
                    String cancleFocusInfo= (String) msg.obj;
                    ResultInfo resultInfo=gson.fromJson(cancleFocusInfo,ResultInfo.class);
                    if ("SUCCESS".equals(resultInfo.getResStatus())){
                        // List.remove(Object) removes the first entry equal to the stored item, or
                        // nothing if it is gone, so a refresh in the meantime can't shift the
                        // removal onto another row.
                        listFocus.remove(focusCancle);//按课程删除，列表可能已刷新
                        curriculumAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * These hold the row chosen for cancelling between the delete tap and the server's reply.
     */
    int indexCancle;
    AttentionCourseInfo.ItemAttention.ItemFocus focusCancle;
    private void cancleFocus() {
        HttpUtils httpUtils=new HttpUtils();
        // The course id is appended directly to the URL, and the request goes out as a GET with an
        // empty body.
        httpUtils.getJson(Common.URL_CURRICULUM_CANCLE_FOCUS_INFO
                +listFocus.get(indexCancle).getCourseId(),
                Session.getInstance().getSessionId(),"",handler,ID_REQUEST_CURRICULUM_CANCLE_FOCUS);
    }

}
