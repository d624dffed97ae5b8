/*
 * Shows the signed-in user's own replies as a list of text lines. On creation, views are injected,
 * the titles and back button are set, and one list query is posted with the session id. The query
 * asks for page 1 of 10 items with queryType "1". The reply arrives as a Message on the handler.
 * When the tag matches and the status is SUCCESS, the handler pulls each response's content into a
 * string list and installs a new ReplyAdapter on the ListView.
 */
package com.ralrono.zhibo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.adapter.ReplyAdapter;
import com.ralrono.zhibo.bean.PostInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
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
        // Injection must come before initView, because the @ViewInject fields stay null until this
        // call fills them.
        x.view().inject(this);

        initView();
    }

    private void initView() {
        titleEn.setText(getResources().getString(R.string.my_reply_en));
        titleCh.setText(getResources().getString(R.string.reply_mine));
        back.setOnClickListener(listener);
        getMyReplyList();
    }

    /**
     * Message tag for this request; the handler compares msg.what against it to recognise the
     * reply.
     */
    private final static int ID_REQUEST_MY_REPLY_LIST = 0x12;

    // 我的回复：回复列表 queryType "1"
    private void getMyReplyList(){
        // The body asks for page 1 with ten items and queryType "1", and sends the ordering and
        // search fields as empty strings. If a put throws, the object is still posted with
        // whatever was added before the failure.
        JSONObject object = new JSONObject();
        try {
            object.put("orderDirection","");
            object.put("orderProperty","");
            object.put("pageNumber","1");
            object.put("pageSize","10");
            object.put("queryType","1");
            object.put("searchProperty","");
            object.put("searchValue","");
        }catch (Exception e){
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        // The handler expects the reply as a Message whose what equals ID_REQUEST_MY_REPLY_LIST
        // and whose obj is the response text.
        httpUtils.post(Common.URL_POST_LIST, Session.getInstance().getSessionId(), object.toString(), handler, ID_REQUEST_MY_REPLY_LIST);
    }

    /**
     * Created without a Looper, so it is bound to the thread that builds the activity, and the
     * list is updated on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String resultst = (String) msg.obj;
            // A null body or a different tag is ignored, and the list stays as it was, which is
            // empty on first load.
            if(msg.what == ID_REQUEST_MY_REPLY_LIST && resultst != null){
                PostInfo postInfo = new Gson().fromJson(resultst, PostInfo.class);
                // Statuses other than SUCCESS change nothing on screen.
                if("SUCCESS".equals(postInfo.getResStatus())){
                    List<String> list = new ArrayList<>();
                    for (PostInfo.PostItem.PostChapter item : postInfo.getData().getResponseList()) {
                        list.add(item.getResponseContent());
                    }
                    // Each successful reply builds a fresh adapter, so the list is replaced rather
                    // than appended to.
                    replyAdapter = new ReplyAdapter(MyReplyActivity.this, list);
                    content.setAdapter(replyAdapter);
                }
            }
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the back button is registered with this listener; any other view id falls
            // through and does nothing.
            switch (view.getId()) {
                case R.id.title_back:
                    finish();
                    break;
            }
        }
    };
}
