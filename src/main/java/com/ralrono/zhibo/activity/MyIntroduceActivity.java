/*
 * Shows the "my recommendations" screen: it binds the views, sets the English and Chinese titles
 * from string resources, and closes when the back arrow is tapped.
 */
package com.ralrono.zhibo.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrono.zhibo.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_introduce)
public class MyIntroduceActivity extends BaseActivity {
    @ViewInject(R.id.title_back)
    ImageView back;
    @ViewInject(R.id.title_ch)
    TextView titleCh;
    @ViewInject(R.id.title_en)
    TextView titleEn;
    @ViewInject(R.id.my_recommend_content)
    ListView recommendContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields, which initView uses right after.
        x.view().inject(this);
        initView();
    }

    private void initView(){
        titleEn.setText(getResources().getString(R.string.my_recommend_en));
        titleCh.setText(getResources().getString(R.string.recommend_mine));
        back.setOnClickListener(listener);

    }

    /**
     * Only the back arrow is wired to this listener, and it simply finishes the activity.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_back:
                    MyIntroduceActivity.this.finish();
                    break;
            }
        }
    };
}
