/*
 * Lists the current user's own discover posts and opens a post's detail screen on tap. initView
 * sends a query for the first page of 10 items and shows a loading dialog. The handler cancels the
 * dialog and parses the reply into DiscoverInfo. On SUCCESS it sets a FindAdapter and an item
 * click listener, both built from that same reply. The search button on the title bar is given an
 * icon but kept hidden.
 */
package com.ralrono.zhibo.activity;

import android.Manifest;
import android.app.Dialog;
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
import com.ralrono.zhibo.adapter.FindAdapter;
import com.ralrono.zhibo.bean.DiscoverInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.view.DialogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_release)
public class MyReleaseActivity extends BaseActivity {
    @ViewInject(R.id.title_back)
    ImageView back;
    @ViewInject(R.id.title_ch)
    TextView titleCh;
    @ViewInject(R.id.title_en_right)
    TextView titleEn;

    @ViewInject(R.id.lv_my_release)
    ListView myRelease;

    @ViewInject(R.id.right_second_btn)
    ImageView search;


    List<String> list = new ArrayList<>();
    FindAdapter adapter;

    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    private ArrayList<String> mSelectPath;
    Dialog loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, which writes to the bound views.
        x.view().inject(this);
        initView();
    }

    private void initView(){
        titleEn.setText(getResources().getString(R.string.my_release_en));
        titleCh.setText(getResources().getString(R.string.publish_mine));
        back.setOnClickListener(listener);

        // The second right-hand title button gets the search icon but is hidden right away.
        search.setImageResource(R.mipmap.search);
        search.setVisibility(View.GONE);

        getMyFindList();
        // The dialog is created after the request is queued. It is still assigned before the
        // handler runs, because this Handler's messages are processed on the main thread only
        // after onCreate returns.
        loading = DialogUtil.loadingDialog(this,"加载中...");
    }

    private final static int ID_REQUEST_MY_FIND_LIST = 0x11;

    // 列表显示发现
    private void getMyFindList(){
        JSONObject object = new JSONObject();
        String url = Common.URL_HOME_FIND_LIST;
        try {
            object.put("orderDirection","");
            object.put("orderProperty","");
            // Only the first page of 10 items is requested, and no later pages are loaded.
            object.put("pageNumber","1");
            object.put("pageSize","10");
            object.put("queryType","1");
            object.put("searchProperty","");
            object.put("searchValue","");
        }catch (Exception e){
            e.printStackTrace();
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.post(url, Session.getInstance().getSessionId(), object.toString(), handler, ID_REQUEST_MY_FIND_LIST);
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Gson gson = new Gson();
            String resultst;
            switch (msg.what){
                case ID_REQUEST_MY_FIND_LIST:
                    // 取消加载弹窗
                    loading.cancel();
                    resultst = (String) msg.obj;
                    if(resultst != null){
                        // Final so the click listener can capture it. Each successful reply
                        // replaces both the adapter and the listener, so a tapped position always
                        // indexes the same list that is on screen.
                        final DiscoverInfo discoverInfo = gson.fromJson(resultst,DiscoverInfo.class);
                        if("SUCCESS".equals(discoverInfo.getResStatus())){
                            adapter = new FindAdapter(MyReleaseActivity.this, discoverInfo.getData().getDiscoverList());
                            myRelease.setAdapter(adapter);

                            // 发现item跳转详情
                            myRelease.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(MyReleaseActivity.this, FindDetailActivity.class);
                                    // vidioImg carries the item's discover type. itemInfo carries
                                    // the item itself, whose type must implement Serializable or
                                    // this cast throws ClassCastException.
                                    intent.putExtra("vidioImg", discoverInfo.getData().getDiscoverList().get(position).getDiscoverType());
                                    intent.putExtra("itemInfo", (Serializable)discoverInfo.getData().getDiscoverList().get(position));
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Only the back arrow uses this listener, and it closes the screen.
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
