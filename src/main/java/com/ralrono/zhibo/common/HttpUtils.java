/*
 * Wraps xUtils asynchronous HTTP calls and reports each outcome to the caller's Handler. Each
 * method builds a RequestParams for the URL, adds a timeout, a body or multipart parts and an
 * access-token header as needed, then starts the request through x.http() and returns at once. The
 * success and error callbacks each send a new Message whose what is the caller's requestId and
 * whose obj is the result string or the exception message. Cancel and finish callbacks do nothing.
 * No instance state is kept, so one object can run several requests at the same time, each told
 * apart by its requestId.
 */
package com.ralrono.zhibo.common;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

/**
 * 网络请求工具，结果通过Handler返回
 *
 */

public class HttpUtils {

    /**
     * Connect timeout of 30 s in milliseconds for the JSON requests; downloadImg and postFile set
     * none, so the library default applies to them.
     */
    private static final int TIMEOUT = 30 * 1000;

    /**
     * Json方式的Post请求
     * @param url
     * @param content
     * @param handler
     */
    public void postJson(String url, String content, final Handler handler, final int requestId){

        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(TIMEOUT);
        // setAsJsonContent makes xUtils send the body string as JSON, so content must already be
        // serialized JSON; nothing here encodes it.
        params.setAsJsonContent(true);
        params.setBodyContent(content);

        // The request runs asynchronously and this method returns before any callback; the outcome
        // arrives later, only through handler.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Message message = new Message();
                // Success and error both use requestId as what, so the handler tells them apart
                // only by what obj holds.
                message.what = requestId;
                message.obj = result;
                handler.sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Message message = new Message();
                message.what = requestId;
                // obj holds only the exception's message text, which is null for exceptions
                // created without a message.
                message.obj = ex.getMessage();
                handler.sendMessage(message);
            }

            // Cancellation posts nothing, so a handler waiting for requestId gets no message for a
            // cancelled request.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Json方式的带授权Post请求
     * @param url
     * @param key 授权key
     * @param content
     * @param handler
     */
    public void post(String url, String key, String content, final Handler handler, final int requestId){

        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(TIMEOUT);
        params.setAsJsonContent(true);
        // The caller's key travels in the access-token header; postJson sends no such header.
        params.addHeader("access-token", key);
        params.setBodyContent(content);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Message message = new Message();
                message.what = requestId;
                message.obj = result;
                handler.sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Message message = new Message();
                message.what = requestId;
                message.obj = ex.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Json方式的带授权Get请求
     * @param url
     * @param key 授权key
     * @param content
     * @param handler
     */
    public void getJson(String url, String key, String content, final Handler handler, final int requestId){

        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(TIMEOUT);
        params.addHeader("access-token", key);

        // Uses the same Handler protocol as postJson: what is requestId, obj is the response text
        // or the error message.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Message message = new Message();
                message.what = requestId;
                message.obj = result;
                handler.sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Message message = new Message();
                message.what = requestId;
                message.obj = ex.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 下载图片
     * @param url
     * @param handler
     */
    public void downloadImg(String url, final Handler handler, final int requestId){

        RequestParams params = new RequestParams(url);
        // Auto-resume lets xUtils continue a partial download instead of starting over.
        params.setAutoResume(true);
        params.setSaveFilePath(Common.IMG_PATH);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Message message = new Message();
                message.what = requestId;
                // obj is the String result xUtils delivers for this download, passed through
                // unchanged.
                message.obj = result;
                handler.sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Message message = new Message();
                message.what = requestId;
                message.obj = ex.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 实现文件上传（图片上传）
     */
    public void postFile(String url, List<String> fileNameList, final Handler handler, final int requestId) {
        RequestParams params = new RequestParams(url);

        List<KeyValue> fileList = new ArrayList<>();
        // Each path becomes one multipart part named "files", in list order. An empty list yields
        // a body with no file parts, and a null list throws before any request starts.
        for(int i=0;i<fileNameList.size();i++) {
            fileList.add(new KeyValue("files",new File(fileNameList.get(i))));
        }
        params.setRequestBody(new MultipartBody(fileList,"UTF-8"));
        // Unlike the other authorized calls, the token here is read from the Session singleton at
        // call time rather than taken from a parameter.
        params.addHeader("access-token", Session.getInstance().getSessionId());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Message message = new Message();
                message.what = requestId;
                message.obj = result;
                handler.sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Message message = new Message();
                message.what = requestId;
                message.obj = ex.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * @Title: postVidio
     * @Description: 实现文件上传(视频上传)
     * @return void
     */
    public void postVidio(String url, String key, String videoType, List<String> fileNameList, final Handler handler, final int requestId) {

        RequestParams params = new RequestParams(url);
        // 10 minutes is 600000 ms, twenty times TIMEOUT.
        params.setConnectTimeout(1000*60*10);//上传视频的超时时间设置为10分钟
        List<KeyValue> fileList = new ArrayList<>();
        for(int i=0;i<fileNameList.size();i++) {
            fileList.add(new KeyValue("files",new File(fileNameList.get(i))));
        }
        // videoType is added after all file parts, as a text field in the same multipart body.
        fileList.add(new KeyValue("videoType",videoType));
        params.setRequestBody(new MultipartBody(fileList,"UTF-8"));
        params.addHeader("access-token", key);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Message message = new Message();
                message.what = requestId;
                message.obj = result;
                handler.sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Message message = new Message();
                message.what = requestId;
                message.obj = ex.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
