// 替身：代替 SmartRefreshLayout 1.x 的 com.scwang.smartrefresh.layout.listener.OnLoadMoreListener。
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    /** 列表到底后上拉时调用 */
    void onLoadMore(RefreshLayout refreshLayout);
}
