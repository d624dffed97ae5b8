// 替身：代替 SmartRefreshLayout 1.x 的 com.scwang.smartrefresh.layout.api.RefreshLayout，只含本应用调用的成员。
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 下拉刷新 / 上拉加载布局的接口
 */
public interface RefreshLayout {

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    /** true: 列表到底后一开始上拉就加载；false: 须拉过一段距离再松手才加载 */
    void setEnableAutoLoadMore(boolean enabled);

    /** delayed 毫秒后结束刷新状态 */
    void finishRefresh(int delayed);

    /** delayed 毫秒后结束加载状态 */
    void finishLoadMore(int delayed);

    void finishLoadMore();
}
