/*
 * Shows the anchors of the courses the user follows as a list, one row per anchor, and opens an
 * anchor's detail page when a row is tapped. initView sends a single request for every followed
 * course. The handler sorts replies by msg.what. For the course list, it drops repeat anchors and
 * fills anchorIds and the adapter's name list at the same indices. A tap turns the row position
 * back into an anchor id through anchorIds and requests that anchor's info. A SUCCESS reply then
 * starts LecturerDetailActivity with the anchor data.
 */
package com.ralrono.zhibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.adapter.FoucsAdapter;
import com.ralrono.zhibo.bean.AnchorInfo;
import com.ralrono.zhibo.bean.AttentionCourseInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mine_foucs)
public class MineFoucsActivity extends BaseActivity {

    @ViewInject(R.id.title_back)
    ImageView back;
    @ViewInject(R.id.title_en_right)
    TextView titleEn;
    @ViewInject(R.id.title_ch)
    TextView titleCh;

    @ViewInject(R.id.mine_foucs)
    ListView foucsContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields from the @ContentView layout; initView must run after this
        // or every view field is still null.
        x.view().inject(this);
        initView();
    }

    private void initView(){
        titleEn.setText(getResources().getString(R.string.mine_foucs_en));
        titleCh.setText(getResources().getString(R.string.mine_foucs));
        back.setOnClickListener(listener);

        // The list request goes out before the click listener is attached, but rows only appear
        // once the reply sets the adapter, so anchorIds is always filled before any row can be
        // tapped.
        getFoucsList();

        foucsContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HttpUtils httpUtils = new HttpUtils();
                // Row position indexes anchorIds because the handler adds each id and its name in
                // lockstep. For example, courses by anchors A, B, A give anchorIds [A, B] and rows
                // [nameA, nameB], so tapping row 1 requests B. The id is appended straight onto
                // the URL.
                httpUtils.getJson(Common.URL_COURSE_ANCHOR_INFO + anchorIds.get(position), Session.getInstance().getSessionId(),
                        "", handler, ID_REQUEST_ANCHOR_INFO);
            }
        });
    }

    /**
     * Request codes handed to HttpUtils and read back as msg.what; they only need to differ from
     * each other inside this activity's handler.
     */
    private final static int ID_REQUEST_FOUCS_LIST = 0x13;
    private final static int ID_REQUEST_ANCHOR_INFO = 0x14;
    /**
     * Shared by the handler, which writes it, and the row click listener, which reads it; index i
     * always holds the anchor shown in row i.
     */
    List<String> anchorIds = new ArrayList<String>();

    // 我关注的课程（全部），每位讲师一行
    private void getFoucsList(){
        JSONObject object = new JSONObject();
        try {
            object.put("courseId","");
            object.put("orderDirection","");
            object.put("orderProperty","");
            object.put("searchProperty","");
            object.put("searchValue","");
            object.put("pageNumber",1);
            // Page 1 with a page size of Integer.MAX_VALUE asks for all followed courses at once,
            // so the screen does no paging.
            object.put("pageSize",Integer.MAX_VALUE);
            object.put("time","");
        }catch (Exception e){
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.post(Common.URL_CURRICULUM_LIST, Session.getInstance().getSessionId(), object.toString(), handler, ID_REQUEST_FOUCS_LIST);
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Gson gson = new Gson();
            // The reply body arrives as a String in msg.obj; a null body returns early, leaving
            // the list and any pending tap untouched.
            String resultst = (String) msg.obj;
            if(resultst == null){
                return;
            }
            switch (msg.what){
                case ID_REQUEST_FOUCS_LIST:
                    AttentionCourseInfo attentionCourseInfo = gson.fromJson(resultst, AttentionCourseInfo.class);
                    if("SUCCESS".equals(attentionCourseInfo.getResStatus())){
                        List<String> list = new ArrayList<String>();
                        for (AttentionCourseInfo.ItemAttention.ItemFocus item : attentionCourseInfo.getData().getCourseList()) {
                            // Keeps only the first course seen for each anchor id, so an anchor
                            // with several followed courses still gets one row.
                            if(!anchorIds.contains(item.getAnchorId())){
                                anchorIds.add(item.getAnchorId());
                                list.add(item.getAnchorName());
                            }
                        }
                        // A fresh adapter is built from the deduplicated names and replaces
                        // whatever the list showed before.
                        FoucsAdapter adapter = new FoucsAdapter(MineFoucsActivity.this, list);
                        foucsContent.setAdapter(adapter);
                    }
                    break;
                case ID_REQUEST_ANCHOR_INFO:
                    AnchorInfo anchorInfo = gson.fromJson(resultst, AnchorInfo.class);
                    // Only a SUCCESS status opens the detail page; any other status does nothing
                    // visible.
                    if("SUCCESS".equals(anchorInfo.getResStatus())){
                        Intent intent = new Intent(MineFoucsActivity.this, LecturerDetailActivity.class);
                        intent.putExtra("anchorInfo", anchorInfo.getData());
                        intent.putExtra("inputType", "courseDetail");
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * Only the back arrow uses this listener, and it just closes the screen.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_back:
                    finish();
                    break;
            }
        }
    };
}
