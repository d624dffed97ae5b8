/*
 * Pages through the user's orders in a pull-to-refresh list, optionally filtered by a status tab.
 * loadOrders is the only request path. It records whether this is a load-more, resets or advances
 * currentPage, shows a loading dialog, and posts the page query. The handler closes the dialog and
 * both refresh indicators, then either replaces or appends to the orders list the adapter shows.
 * canLoadMore, set from each reply's page size, decides whether a load-more gesture sends a
 * request. Tapping a row opens OrderPayActivity for that order; tapping a tab restyles the tabs
 * and reloads from page 1.
 */
package com.ralrono.zhibo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.adapter.OrderListAdaper;
import com.ralrono.zhibo.bean.OrderVO;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.view.DialogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderListActivity extends BaseActivity {
    /**
     * Message tag for the list query; the handler ignores messages with any other tag.
     */
    private static final int ID_REQUEST_ORDER_LIST = 17;

    @ViewInject(R.id.title_en)
    TextView titleEn;
    @ViewInject(R.id.title_ch)
    TextView titleCh;

    @ViewInject(R.id.order_list)
    private ListView orderList;
    @ViewInject(R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;

    private OrderListAdaper orderListAdaper;
    /**
     * The code keeps this one list object, building the adapter on it and only clearing it or
     * appending to it, with notifyDataSetChanged after each change.
     */
    private List<OrderVO> orders = new ArrayList<>(10);
    private Dialog loadingDialog;
    private Context appContext;
    @ViewInject(R.id.order_all_text)
    private TextView orderAllText;
    @ViewInject(R.id.order_all_icon)
    private ImageView orderAllIcon;
    @ViewInject(R.id.order_nopay_text)
    private TextView orderNoPayText;
    @ViewInject(R.id.order_nopay_icon)
    private ImageView orderNoPayIcon;
    @ViewInject(R.id.order_pay_text)
    private TextView orderPayText;
    @ViewInject(R.id.order_pay_icon)
    private ImageView orderPayIcon;
    @ViewInject(R.id.order_finish_text)
    private TextView orderFinishPayText;
    @ViewInject(R.id.order_finish_icon)
    private ImageView orderFinishIcon;
    /**
     * 0 means all orders and is not sent. The tabs set 1, 2 or 4, and that value is sent as
     * orderStatus.
     */
    private Integer orderState = 0;
    /**
     * Page number of the latest request: reset to 1 for a fresh load, incremented for load-more,
     * and stepped back when a load-more reply fails.
     */
    private Integer currentPage = 1;
    private Integer pageSize = 10;
    /**
     * Copy of the last loadOrders argument, so the handler knows whether to replace the list or
     * append to it.
     */
    private boolean loadMore = false;
    // 判断是否还可以滚动加载数据
    private boolean canLoadMore = true;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Gson gson = new Gson();
            loadingDialog.dismiss();
            // Both indicators are finished whichever gesture started the request.
            refreshLayout.finishLoadMore();
            refreshLayout.finishRefresh();
            if (msg.what == ID_REQUEST_ORDER_LIST) {
                String result = (String) msg.obj;
                Map<String, Object> dataMap = gson.fromJson(result, Map.class);
                if ("SUCCESS".equals(dataMap.get("resStatus"))) {
                    Type ot = new TypeToken<List<OrderVO>>() {}.getType();
                    Map<String, Object> data = (Map<String, Object>) dataMap.get("data");
                    List<Object> orderData = (List<Object>) data.get("list");
                    // 是否是加载更多
                    if (!loadMore) {
                        orders.clear();
                        orderListAdaper.notifyDataSetChanged();
                    }
                    // An empty page stops further load-more requests and shows a toast.
                    if (orderData == null || orderData.size() == 0) {
                        canLoadMore = false;
                        Toast.makeText(appContext, "没有数据", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The generic "list" value is turned back into JSON and parsed into typed
                    // OrderVO objects.
                    List<OrderVO> currentOrders = gson.fromJson(gson.toJson(orderData), ot);
                    if (currentOrders != null && currentOrders.size() > 0) {
                        orders.addAll(currentOrders);
                        orderListAdaper.notifyDataSetChanged();
                        // 对返回来的数据进行分析
                        if (currentOrders.size() == pageSize) {
                            canLoadMore = true;
                        } else {
                            canLoadMore = false;
                        }
                    }
                } else {
                    // A failed load-more steps currentPage back. For example, if page 2 fails, the
                    // counter returns to 1, and the next load-more asks for page 2 again.
                    if (loadMore) {
                        currentPage--;
                    }
                    Toast.makeText(appContext, "接口错误", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        appContext = getApplication().getApplicationContext();

        // Injection must precede initUI, which uses the injected views and refreshLayout.
        x.view().inject(this);

        initUI();
    }

    private void initUI() {
        titleEn.setText("MY ORDER");
        titleCh.setText("我的订单");
        orderListAdaper = new OrderListAdaper(appContext, orders);
        orderList.setAdapter(orderListAdaper);

        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击的是订单列表项
                OrderVO order = orders.get(position);
                Intent intent = new Intent(OrderListActivity.this, OrderPayActivity.class);
                intent.putExtra("normalBack", true);
                intent.putExtra("orderId", order.getOrderId());
                startActivity(intent);
            }
        });
        // 加载更多
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // When no more pages are expected, it just stops the indicator and sends no
                // request.
                if (canLoadMore) {
                    loadOrders(true);
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh reloads page 1 with the currently selected orderState.
                loadOrders(false);
            }
        });
        // The first load shows page 1 of all orders, because orderState starts at 0.
        loadOrders(false);
    }

    @Event({R.id.title_back, R.id.order_all_layout, R.id.order_nopay_layout,
        R.id.order_pay_layout, R.id.order_finish_layout})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.order_all_layout:
                // The selected tab gets 17sp text and a visible icon, the others 15sp with the
                // icon gone. orderState is then set and the list reloads from page 1.
                orderAllText.setTextSize(17);
                orderAllIcon.setVisibility(View.VISIBLE);
                orderNoPayText.setTextSize(15);
                orderNoPayIcon.setVisibility(View.GONE);
                orderPayText.setTextSize(15);
                orderPayIcon.setVisibility(View.GONE);
                orderFinishPayText.setTextSize(15);
                orderFinishIcon.setVisibility(View.GONE);
                orderState = 0;
                loadOrders(false);
                break;
            case R.id.order_nopay_layout:
                orderAllText.setTextSize(15);
                orderAllIcon.setVisibility(View.GONE);
                orderNoPayText.setTextSize(17);
                orderNoPayIcon.setVisibility(View.VISIBLE);
                orderPayText.setTextSize(15);
                orderPayIcon.setVisibility(View.GONE);
                orderFinishPayText.setTextSize(15);
                orderFinishIcon.setVisibility(View.GONE);
                orderState = 1;
                loadOrders(false);
                break;
            case R.id.order_pay_layout:
                orderAllText.setTextSize(15);
                orderAllIcon.setVisibility(View.GONE);
                orderNoPayText.setTextSize(15);
                orderNoPayIcon.setVisibility(View.GONE);
                orderPayText.setTextSize(17);
                orderPayIcon.setVisibility(View.VISIBLE);
                orderFinishPayText.setTextSize(15);
                orderFinishIcon.setVisibility(View.GONE);
                orderState = 2;
                loadOrders(false);
                break;
            case R.id.order_finish_layout:
                orderAllText.setTextSize(15);
                orderAllIcon.setVisibility(View.GONE);
                orderNoPayText.setTextSize(15);
                orderNoPayIcon.setVisibility(View.GONE);
                orderPayText.setTextSize(15);
                orderPayIcon.setVisibility(View.GONE);
                orderFinishPayText.setTextSize(17);
                orderFinishIcon.setVisibility(View.VISIBLE);
                // This tab sends status 4; no tab here uses 3.
                orderState = 4;
                loadOrders(false);
                break;
        }
    }

    /**
     * 加载用户的订单列表
     */
    private void loadOrders(boolean loadMore) {
        // Stored before the request so the handler reads the mode that matches this reply.
        this.loadMore = loadMore;
        if (loadMore) {
            currentPage = currentPage + 1;
        } else {
            currentPage = 1;
        }
        // 服务器调用提交
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageNumber", currentPage);
            jsonObject.put("pageSize", pageSize);
            // Leaving out orderStatus for 0 requests orders of every status.
            if (orderState != 0) {
                jsonObject.put("orderStatus", orderState);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If building the body fails, it returns before any dialog is shown or request is
            // sent. currentPage has already been changed by then.
            return;
        }
        // A new dialog is created for every request and dismissed by the handler when the reply
        // arrives.
        loadingDialog = DialogUtil.loadingDialog(this, "订单加载中...");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.post(Common.URL_PRODUCT_ORDER_LIST, Session.getInstance().getSessionId(), jsonObject.toString(),
                handler, ID_REQUEST_ORDER_LIST);
    }

}
