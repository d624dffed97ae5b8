/*
 * Shows the comments carried in by the starting intent as a list, under a title bar with Chinese
 * and English text and a back arrow that closes the screen.
 */
package com.ralrono.zhibo.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrono.zhibo.R;
import com.ralrono.zhibo.adapter.CourseEvaluteAdapter;
import com.ralrono.zhibo.bean.CommentInfo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 课程评价界面
 */
@ContentView(R.layout.activity_course_evalute)
public class CourseEvaluteActivity extends BaseActivity {
    @ViewInject(R.id.lv_course_evalute)
    private ListView courseEvalute;
    @ViewInject(R.id.title_back)
    ImageView back;
    @ViewInject(R.id.title_ch)
    TextView titleCh;
    @ViewInject(R.id.title_en_right)
    TextView titleEn;
    private CourseEvaluteAdapter courseEvaluteAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields; initView reads them right after, so it has to run after
        // this call or the views are still null.
        x.view().inject(this);
        initView();

    }

    private void initView() {
        // The caller must put a serializable CommentInfo under the key "commentInfo"; its
        // getData() list becomes the rows the adapter shows.
        CommentInfo commentInfo =  (CommentInfo)getIntent().getSerializableExtra("commentInfo");
        courseEvaluteAdapter = new CourseEvaluteAdapter(this,commentInfo.getData());
        courseEvalute.setAdapter(courseEvaluteAdapter);
        titleCh.setText(getResources().getString(R.string.course_evalute));
        titleEn.setText(getResources().getString(R.string.evalute));
        back.setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only the back arrow is given this listener, so closing the screen is the only
                // action it takes.
                case R.id.title_back:
                    finish();
                    break;

            }

        }
    };
}
