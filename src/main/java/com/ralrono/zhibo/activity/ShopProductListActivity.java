/*
 * Paged product list for the shop, driven by SmartRefreshLayout. Pull-to-refresh reloads from page
 * 1, and load-more fetches the next page only while canLoadMore is set. loadProduct posts the page
 * request, and the handler appends the parsed products to the shared products list. It then hands
 * that list to the adapter and decides from the page size whether another page may exist. Back and
 * cart clicks are bound through @Event by the same xUtils injection that fills the views.
 */
package com.ralrono.zhibo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.adapter.ProductListAdapter;
import com.ralrono.zhibo.bean.Product;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.view.DialogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShopProductListActivity extends BaseActivity {
    @ViewInject(R.id.product_list)
    private ListView productListView;

    @ViewInject(R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.title_ch)
    TextView titleCh;
    @ViewInject(R.id.title_en)
    TextView titleEn;
    @ViewInject(R.id.right_second_btn)
    ImageView cartView;
    /**
     * The one list the adapter shows and the item click indexes into; refresh clears it and each
     * page appends to it.
     */
    private List<Product> products = new ArrayList<>();
    private ProductListAdapter productListAdapter;
    private Context appContext;
    private Integer pageSize = 10;
    private Integer currentPage = 1;
    /**
     * Starts false, so load-more does nothing until a full first page has arrived.
     */
    private Boolean canLoadMore = false;
    private HttpUtils httpUtils = new HttpUtils();
    private static final int ID_REQUEST_PRODUCT_LIST = 17;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The class has no @ContentView, so the layout is set here, before inject looks up the
        // views.
        setContentView(R.layout.activity_shop_product_list);
        x.view().inject(this);

        appContext = getApplicationContext();


        initUI();
    }

    private void initUI() {
        titleCh.setText("商城");
        titleEn.setText("SHOPPING MALL");
        //购物车图标  到购物车页面
        cartView.setVisibility(View.VISIBLE);


        productListAdapter = new ProductListAdapter(appContext, products);
        productListView.setAdapter(productListAdapter);
        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(appContext, ProductDetailActivity.class);
                // The clicked position indexes straight into products, the same list the adapter
                // was given.
                intent.putExtra("productId", products.get(position).getProductId());
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // When no further page is expected, the spinner is stopped at once and no request
                // is sent.
                if (canLoadMore) {
                    loadProduct(true);
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadProduct(false);
            }
        });
        loadProduct(false);
    }

    @Event({R.id.title_back, R.id.right_second_btn})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.right_second_btn://购物车
                Intent cartIntent = new Intent(this, ProductCartActivity.class);
                startActivity(cartIntent);
                break;
        }
    }

    private void loadProduct(Boolean loadMore) {
        // currentPage moves before the request: after a full page 1, load-more asks for page 2. A
        // refresh resets it to 1 and empties the list, and the adapter is told at once so old rows
        // vanish before the reply arrives.
        if (loadMore) {
            currentPage++;
        } else {
            currentPage = 1;
            products.clear();
            productListAdapter.setProducts(products);
        }
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("pageSize", pageSize);
            jsonObject.put("pageNumber", currentPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new dialog is made for every request, and the field always holds the latest one for
        // the handler to cancel.
        loadingDialog = DialogUtil.loadingDialog(ShopProductListActivity.this, "商品加载中...");
        httpUtils.postJson(Common.URL_PRODUCT_LIST, jsonObject.toString(), handler, ID_REQUEST_PRODUCT_LIST);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog and both refresh indicators are stopped first, so they end whatever the
            // reply holds.
            loadingDialog.cancel();
            refreshLayout.finishLoadMore();
            refreshLayout.finishRefresh();
            String json;
            Gson gson = new Gson();
            switch (msg.what) {

                case ID_REQUEST_PRODUCT_LIST:
                    json = (String) msg.obj;
                    // The reply is read as a plain map; resStatus must equal "SUCCESS" for any
                    // products to be added.
                    Map<String, Object> resultInfo = gson.fromJson(json, Map.class);
                    if ("SUCCESS".equals(resultInfo.get("resStatus"))) {
                        Map<String, Object> data = (Map<String, Object>) resultInfo.get("data");

                        Type type = new TypeToken<List<Product>>() {
                        }.getType();
                        List<Object> list = (List<Object>) data.get("list");
                        if (list == null || list.size() == 0) {
                            // An empty page returns here: no further pages, and the log line is
                            // skipped.
                            canLoadMore = false;
                            return;
                        }
                        // Gson leaves the nested items as maps when parsing into Map, so the list
                        // is written back to JSON and parsed again with the TypeToken type to get
                        // Product objects.
                        List<Product> proucuts = gson.fromJson(gson.toJson(list), type);

                        if (proucuts != null && proucuts.size() > 0) {
                            products.addAll(proucuts);
                            productListAdapter.setProducts(products);

                            // A full page means more may follow: with pageSize 10, a page of 10
                            // sets canLoadMore and a page of 7 clears it.
                            if (pageSize == proucuts.size()) {
                                canLoadMore = true;
                            } else {
                                canLoadMore = false;
                            }

                        }

                    }
                    // Logs the raw reply text for every response that reaches this point.
                    Log.i("---", json);
                    break;

                default:
                    break;

            }
        }
    };
}
