/*
 * Shows a lecturer's profile and a list of their courses. The "inputType" extra decides which
 * serializable model sits under "anchorInfo": "home" gives a RecommendTeacherInfo anchor and
 * "courseDetail" gives an AnchorInfo anchorer. Either one fills the name, info, description,
 * course count and round head image. getCourseList then posts a query for that anchor's first ten
 * courses. The handler keeps the reply and binds it to a CourseAdapter, and tapping a row opens
 * CourseDetailActivity with the matching course from that kept reply.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.adapter.CourseAdapter;
import com.ralrono.zhibo.bean.AnchorInfo;
import com.ralrono.zhibo.bean.RecommendCourseInfo;
import com.ralrono.zhibo.bean.RecommendTeacherInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.Session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_lecturer_detail)
public class LecturerDetailActivity extends BaseActivity{

    private CourseAdapter courseAdapter;
    private static final int ID_REQUEST_COURSE_LIST_INFO=17;
    @ViewInject(R.id.lecturer_head)
    private ImageView head;

    @ViewInject(R.id.lv_speaker_course)
    private ListView speaker;

    @ViewInject(R.id.iv_lecturer_detail_back)
    ImageView back;

    @ViewInject(R.id.lecturer_name)
    TextView name;
    @ViewInject(R.id.lecturer_info)
    TextView info;
    @ViewInject(R.id.lecturer_desc)
    TextView desc;
    @ViewInject(R.id.lecturer_count)
    TextView courseCount;

    /**
     * The latest course-list reply; the row click indexes into its list, so positions match the
     * adapter built from the same list.
     */
    RecommendCourseInfo recommendCourseInfo;
    /**
     * Only one of these two models is filled, depending on inputType, and getCourseList reads the
     * same one.
     */
    RecommendTeacherInfo.ItemTeacher.ItemAnchor itemLecturer;
    AnchorInfo.ItemAnchorer itemAnchorer;
    List<Map<String, Object>> list =new ArrayList<Map<String, Object>>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();

    }
    private void initView(){
        // The extra is compared through equals, so a String extra of "home" matches here.
        if("home".equals(getIntent().getSerializableExtra("inputType"))){
            itemLecturer=(RecommendTeacherInfo.ItemTeacher.ItemAnchor)getIntent().getSerializableExtra("anchorInfo");
            name.setText(itemLecturer.getAnchorName());
            info.setText(itemLecturer.getAnchorInfo());
            desc.setText(itemLecturer.getAnchorDesc());
            // The back listener is attached inside each branch; with any other inputType no views
            // are filled and back has no listener.
            back.setOnClickListener(listener);
            if(itemLecturer.getAnchorImg()!=null){
                // A remote image is circle-cropped, and a null image URL falls back to the bundled
                // discover_head picture.
                Glide.with(this).load(itemLecturer.getAnchorImg()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(head);
            }else{
                Glide.with(this).load(R.mipmap.discover_head).into(head);
            }

            courseCount.setText(itemLecturer.getAnchorCourseTotal());
        }else  if("courseDetail".equals(getIntent().getSerializableExtra("inputType"))){
            itemAnchorer=(AnchorInfo.ItemAnchorer)getIntent().getSerializableExtra("anchorInfo");
            name.setText(itemAnchorer.getAnchorName());
            info.setText(itemAnchorer.getAnchorInfo());
            desc.setText(itemAnchorer.getAnchorDesc());
            back.setOnClickListener(listener);
            if(itemAnchorer.getAnchorLogo()!=null){
                Glide.with(this).load(itemAnchorer.getAnchorLogo()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(head);
            }else{
                Glide.with(this).load(R.mipmap.discover_head).into(head);
            }
            courseCount.setText(itemAnchorer.getAnchorCourseTotal());
        }
        // Runs after the branches because it reads the anchor id from the model set above.
        getCourseList();
        speaker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(LecturerDetailActivity.this,CourseDetailActivity.class);
                // position indexes the same course list that was handed to the adapter.
                intent.putExtra("courseInfo",(Serializable) recommendCourseInfo.getData().getCourseList().get(position));
                startActivity(intent);
            }
        });
    }
    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_lecturer_detail_back:
                    finish();
                    break;
            }
        }
    };
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Gson gson=new Gson();
            super.handleMessage(msg);
            switch (msg.what){
                case ID_REQUEST_COURSE_LIST_INFO:
                    String res=(String)msg.obj;
                    // Gson returns null for a null or empty reply, which the null check below
                    // covers before the status is read.
                    recommendCourseInfo=gson.fromJson(res,RecommendCourseInfo.class);
                    if(recommendCourseInfo!=null&&"SUCCESS".equals(recommendCourseInfo.getResStatus())){
                        // Each successful reply builds a new adapter that replaces the list's
                        // contents.
                        courseAdapter=new CourseAdapter(LecturerDetailActivity.this, recommendCourseInfo.getData().getCourseList());
                        speaker.setAdapter(courseAdapter);
                    }
                    break;
            }
        }
    };

    private void getCourseList(){
        HttpUtils httpUtils = new HttpUtils();
        String url =   Common.URL_HOME_LIST_INFO;
        JSONObject jsonObject=new JSONObject();
        try {
            // Only anchorId narrows the search; every other filter is an empty string, and
            // pageNumber 1 with pageSize 10 asks for the first ten courses only.
            if("home".equals(getIntent().getSerializableExtra("inputType"))){
                jsonObject.put("anchorId", itemLecturer.getAnchorId());
            }else  if("courseDetail".equals(getIntent().getSerializableExtra("inputType"))){
                jsonObject.put("anchorId", itemAnchorer.getAnchorId());
            }
            jsonObject.put("cateId","")
                    .put("courseName","")
                    .put("coursePriceType", "")
                    .put("ifRecommend", "")
                    .put("orderDirection", "")
                    .put("orderProperty", "")
                    .put("pageNumber", 1)
                    .put("pageSize", 10)
                    .put("reationCourseId", "")
                    .put("searchProperty", "")
                    .put("searchValue","");
        }catch (Exception e){
            // If a put throws, the partly built body is still posted.
            e.printStackTrace();
        }
        // The reply comes back to the handler as ID_REQUEST_COURSE_LIST_INFO.
        httpUtils.post(url, Session.getInstance().getSessionId(),jsonObject.toString(), handler, ID_REQUEST_COURSE_LIST_INFO);
    }
}
