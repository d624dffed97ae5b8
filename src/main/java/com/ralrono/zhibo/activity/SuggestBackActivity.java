/*
 * Feedback screen that only sets its two title texts and closes when its back button is pressed;
 * layout and views come from xUtils injection in onCreate.
 */
package com.ralrono.zhibo.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrono.zhibo.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_suggest_feedback)
public class SuggestBackActivity extends BaseActivity {

    @ViewInject(R.id.title_back)
    ImageView back;
    @ViewInject(R.id.title_en)
    TextView titleEn;
    @ViewInject(R.id.title_ch)
    TextView titleCh;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    private void initView(){

        titleEn.setText(getResources().getString(R.string.my_feedback_en));
        titleCh.setText(getResources().getString(R.string.feedback_mine));
        back.setOnClickListener(listener);


    }

    /**
     * Handles only the back button, which finishes the screen; any other view id is ignored.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.title_back:
                    finish();
                    break;
            }
        }
    };
}
