/*
 * Shows the signed-in user's messages in a list. initView sets the titles and a pull-to-refresh,
 * posts a request for the first page of messages and opens a loading dialog. The handler cancels
 * that dialog on any reply. On a SUCCESS reply with a non-empty list, it puts a MessageAdapter on
 * the ListView.
 */
package com.ralrono.zhibo.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.adapter.MessageAdapter;
import com.ralrono.zhibo.bean.MessageInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.view.DialogUtil;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * # 消息
 */

@ContentView(R.layout.activity_message)
public class MessageActivity extends BaseActivity {

    @ViewInject(R.id.title_back)
    ImageView back;
    @ViewInject(R.id.title_ch)
    TextView titleCh;
    @ViewInject(R.id.title_en_right)
    TextView titleEn;
    @ViewInject(R.id.lv_message)
    private ListView message;
    @ViewInject(R.id.refreshLayout_message)
    SmartRefreshLayout refreshLayout;
    Dialog loading;

    private MessageAdapter messageAdapter;

    private final static int ID_REQUEST_MESSAGE_LIST = 17;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, which uses the injected views.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        back.setOnClickListener(listener);
        titleEn.setText(getResources().getString(R.string.news_message));
        titleCh.setText(getResources().getString(R.string.my_message));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-to-refresh does not fetch again; it only ends the refresh animation after
                // 2000 ms.
                refreshLayout.finishRefresh(2000);
            }
        });

        getMessageList();
        loading = DialogUtil.loadingDialog(this, "加载中...");
    }

    private void getMessageList() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The page number and size are sent as strings, and only page 1 with 10 items is
            // requested here.
            jsonObject.put("pageNum", "1");
            jsonObject.put("pageSize", "10");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        // The session id goes with the request, and the reply comes back as
        // ID_REQUEST_MESSAGE_LIST.
        httpUtils.post(Common.URL_MESSAGE_LIST, Session.getInstance().getSessionId(), jsonObject.toString(), handler, ID_REQUEST_MESSAGE_LIST);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_back:
                    MessageActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * This handler is created on the main thread, so it can set the adapter directly. It cancels
     * the loading dialog before looking at the reply.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Gson gson = new Gson();
            loading.cancel();
            switch (msg.what) {
                case ID_REQUEST_MESSAGE_LIST: // 消息列表
                    String messageStr = (String) msg.obj;
                    if (messageStr != null) {
                        MessageInfo messageInfo = gson.fromJson(messageStr, MessageInfo.class);
                        if ("SUCCESS".equals(messageInfo.getResStatus())) {
                            // An empty list leaves the ListView without an adapter, so nothing is
                            // shown; a non-empty one gets a new adapter that replaces any earlier
                            // one.
                            if (messageInfo.getData().getMsgList().size() > 0) {
                                messageAdapter = new MessageAdapter(MessageActivity.this, messageInfo.getData().getMsgList());
                                message.setAdapter(messageAdapter);
                            }
                        }
                    }
                    break;
            }

        }
    };
}
