/*
 * Shows the bind-account screen: xUtils injects the layout and title views, and onCreate sets the
 * English and Chinese titles from string resources.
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

@ContentView(R.layout.activity_bind_account)
public class BindAccountActivity extends BaseActivity {

    @ViewInject(R.id.title_en)
    TextView titleEn;
    @ViewInject(R.id.title_ch)
    TextView titleCh;
    @ViewInject(R.id.title_back)
    ImageView back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because the ViewInject fields are null until the views are
        // injected.
        x.view().inject(this);
        initView();
    }

    private void initView(){
        titleEn.setText(getResources().getString(R.string.bind_account_en));
        titleCh.setText(getResources().getString(R.string.bind_account));
        back.setOnClickListener(listener);
    }

    /**
     * The back button is the only view given this listener, and it closes the screen.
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
