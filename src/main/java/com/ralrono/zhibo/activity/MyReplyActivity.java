package com.ralrono.zhibo.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrono.zhibo.R;
import com.ralrono.zhibo.adapter.ReplyAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_reply)
public class MyReplyActivity extends BaseActivity{

    @ViewInject(R.id.lv_my_reply)
    ListView content;

    ReplyAdapter replyAdapter;
    @ViewInject(R.id.title_en_right)
    TextView titleEn;

    @ViewInject(R.id.title_ch)
    TextView titleCh;

    @ViewInject(R.id.title_back)
    ImageView back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        initView();
    }

    private void initView() {
        titleEn.setText(getResources().getString(R.string.my_reply_en));
        titleCh.setText(getResources().getString(R.string.reply_mine));
        back.setOnClickListener(listener);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            list.add("0000");
        }
        replyAdapter = new ReplyAdapter(MyReplyActivity.this, list);
        content.setAdapter(replyAdapter);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_back:
                    finish();
                    break;
            }
        }
    };
}
