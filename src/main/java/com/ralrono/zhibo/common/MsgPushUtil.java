/*
 * Pushes a text body into a live IM room through the backend push endpoint. sendRommMsg and
 * sendOnlineMsg only choose the operation code and delegate to sendMsg. sendMsg puts the
 * operation, room type and room id in the query string and posts body as content. The reply is
 * parsed into a Map and wrapped with requestId in an HttpMessage. Failures and cancellations show
 * a toast first and then send the exception text the same way.
 */
package com.ralrono.zhibo.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Im 消息推送工具
 *
 */

public class MsgPushUtil {

    /**
     * Used only to show toasts on failure or cancel.
     */
    private Context appCntext;

    public MsgPushUtil(Context appCntext) {
        this.appCntext = appCntext;
    }

    public void sendRommMsg(final String body, final String token, final Long room, final Handler handler, final Integer requestId ) {
        sendMsg(body,token,room,Common.IM_ROOM_MSG_PUSH_PARAM,handler,requestId);
    }

    public void sendOnlineMsg(final String body, final String token, final Long room, final Handler handler, final Integer requestId ) {
        sendMsg(body,token,room,Common.IM_ROOM_ONLINE_PUSH_PARAM,handler,requestId);
    }

    public void sendMsg(final String body, final String token, final Long room,final Integer operation, final Handler handler, final Integer requestId ) {
        RequestParams params = new RequestParams(Common.IM_SERVER_ROOM_PUSH_URL);
        params.addQueryStringParameter("operation",operation+"");
        params.addQueryStringParameter("type",Common.IM_ROOM_TYPE);
        // String concatenation turns a null room into the text "null" rather than throwing.
        params.addQueryStringParameter("room",room+"");
        params.addHeader("Content-Type", "text/plain");
        params.setBodyContent(body);
        params.setAsJsonContent(true);
        params.setCharset("utf-8");

        Gson gson = new Gson();
        // One Message is shared by all callbacks and its what stays 0, so handlers must read
        // requestId from the HttpMessage in obj.
        final Message osMessage = new Message();

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //decode response to Map
                Map data = gson.fromJson(result,Map.class);
                HttpMessage httpMessage = new HttpMessage(1, data, requestId);
                osMessage.obj = httpMessage;
                handler.sendMessage(osMessage);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(appCntext,"未能发送",Toast.LENGTH_SHORT).show();
                HttpMessage httpMessage = new HttpMessage(1, ex.getLocalizedMessage(), requestId);
                osMessage.obj = httpMessage;
                handler.sendMessage(osMessage);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(appCntext,"已取消",Toast.LENGTH_SHORT).show();
                HttpMessage httpMessage = new HttpMessage(1, cex.getLocalizedMessage(), requestId);
                osMessage.obj = httpMessage;
                handler.sendMessage(osMessage);
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
