/*
 * Shows the activity_flow_stream layout and gives its page title a fixed label once the views are
 * injected.
 */
package com.ralrono.zhibo.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralrono.zhibo.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FlowStreamActivity extends BaseActivity{


    @ViewInject(R.id.page_title)
    private TextView pageTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_stream);
        // setContentView must come first so injection can find page_title in the loaded layout.
        x.view().inject(this);
        initView();
    }

    private void initView(){
        pageTitle.setText("直播");
    }
}
