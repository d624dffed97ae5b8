/*
 * Immutable result of a network call, carried in a Message's obj: a code, the payload or the
 * error, and a request id that may be null.
 */
package com.ralrono.zhibo.common;

/**
 * 网络请求结果消息（放入Message.obj）
 *
 */

public class HttpMessage {

    public final int code;//结果码
    public final Object data;//返回数据或错误信息
    public final Integer requestId;//请求标识

    public HttpMessage(int code, Object data, Integer requestId) {
        this.code = code;
        this.data = data;
        this.requestId = requestId;
    }
}
