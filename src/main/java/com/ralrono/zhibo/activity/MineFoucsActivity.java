package com.ralrono.zhibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrono.zhibo.R;
import com.ralrono.zhibo.adapter.FoucsAdapter;

import java.util.ArrayList;
import java.util.List;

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
        x.view().inject(this);
        initView();
    }

    private void initView(){
        titleEn.setText(getResources().getString(R.string.mine_foucs_en));
        titleCh.setText(getResources().getString(R.string.mine_foucs));
        back.setOnClickListener(listener);

        List<String> list = new ArrayList<String>();
        for(int i=0;i<10;i++){
            list.add("---");
        }
        FoucsAdapter adapter = new FoucsAdapter(this,list);
        foucsContent.setAdapter(adapter);

        foucsContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MineFoucsActivity.this, LecturerDetailActivity.class);
                startActivity(intent);
            }
        });
    }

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
