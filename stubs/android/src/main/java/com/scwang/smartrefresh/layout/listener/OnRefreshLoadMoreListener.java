// 替身：代替 SmartRefreshLayout 1.x 的 com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener。
package com.scwang.smartrefresh.layout.listener;

/**
 * 同时监听刷新与加载
 */
public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
