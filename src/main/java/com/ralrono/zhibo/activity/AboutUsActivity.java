/*
 * Shows a static about-us screen. The title bar gets the English and Chinese strings, and the back
 * arrow closes the activity. Layout and views come from xUtils annotations, so injection has to
 * happen before any injected field is touched.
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

/**
 * 关于我们
 */
@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity {
    @ViewInject(R.id.title_back)
    ImageView back;
    @ViewInject(R.id.title_ch)
    TextView titleCh;
    @ViewInject(R.id.title_en)
    TextView titleEn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the @ContentView layout and fills the three @ViewInject fields; initView depends
        // on this, and calling it first would leave back and both titles null.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        titleEn.setText(getResources().getString(R.string.about_us_en));
        titleCh.setText(getResources().getString(R.string.about_us));
        back.setOnClickListener(listener);
    }

    /**
     * Click handler that switches on view id; only the back arrow is registered with it, and that
     * case finishes the activity.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_back:
                    finish();
                    break;
            }
        }
    };
}
