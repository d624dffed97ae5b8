// 替身：代替 SmartRefreshLayout 1.x 的 com.scwang.smartrefresh.layout.listener.OnRefreshListener。
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    /** 下拉松手后调用 */
    void onRefresh(RefreshLayout refreshLayout);
}
