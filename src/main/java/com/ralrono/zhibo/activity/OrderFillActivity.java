/*
 * Takes the cart items passed in the "products" extra, shows them with their total, and submits
 * them as an order with receiver details. onCreate reads the extra before injecting views. initUI
 * then fills the list and total, or finishes at once when no products were passed. Clicking pay
 * validates name, phone and address, shows a loading dialog, and posts the order. The handler
 * closes the dialog. On SUCCESS it opens OrderPayActivity with the new order id and removes the
 * ordered items from SavedCart; otherwise it shows a toast. cartProducts feeds the display, the
 * request body and the cart removal.
 */
package com.ralrono.zhibo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.adapter.OrderFillProductListAdapter;
import com.ralrono.zhibo.bean.CartVO;
import com.ralrono.zhibo.bean.OrderVO;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.SavedCart;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.common.StringUtil;
import com.ralrono.zhibo.common.Validator;
import com.ralrono.zhibo.view.DialogUtil;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 商品下单
 */
public class OrderFillActivity extends BaseActivity {
    /**
     * Message tag for the order submission; the handler acts only on replies carrying it.
     */
    private static final int ID_REQUEST_ORDER_ADD = 17;

    @ViewInject(R.id.title_en)
    private TextView titleEn;
    @ViewInject(R.id.title_ch)
    private TextView titleCh;
    @ViewInject(R.id.receiver_name)
    private EditText receiverName;
    @ViewInject(R.id.receiver_tel)
    private EditText receiveTel;
    @ViewInject(R.id.receiver_address)
    private EditText receiveAddress;
    @ViewInject(R.id.order_total_price)
    private TextView totalPriceView;
    @ViewInject(R.id.product_list)
    private ListView productList;
    private OrderFillProductListAdapter orderProductAdapter;
    /**
     * Stays null when the intent carries no "products" extra, and initUI then closes the screen.
     */
    private List<CartVO> cartProducts;
    /**
     * Created just before each submission and dismissed and cleared by the handler when the reply
     * comes back.
     */
    private Dialog loadingDialog;
    private Context appContext;



    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closes the dialog opened in onViewClicked before the reply is inspected, so it
            // disappears on both success and failure.
            loadingDialog.dismiss();
            loadingDialog = null;
            Gson gson = new Gson();
            if (msg.what == ID_REQUEST_ORDER_ADD) {
                String response = (String) msg.obj;
                // The body is first read as a generic map to check resStatus. The "data" part is
                // then turned back into JSON and parsed as an OrderVO.
                Map<String, Object> dataMap = gson.fromJson(response, Map.class);
                if ("SUCCESS".equals(dataMap.get("resStatus"))) {
                    Map<String, Object> result = (Map<String, Object>) dataMap.get("data");
                    Type ot = new TypeToken<OrderVO>() {}.getType();
                    OrderVO order = gson.fromJson(gson.toJson(result), ot);
                    Intent intent = new Intent(appContext, OrderPayActivity.class);
                    // false here, while OrderListActivity passes true, so the pay screen can tell
                    // a freshly created order from one opened from the list.
                    intent.putExtra("normalBack", false);
                    intent.putExtra("orderId", order.getOrderId());
                    startActivity(intent);
                    // 从购物车中删除这些商品
                    SavedCart.getInstance().deleteCarts(cartProducts);
                } else {
                    Toast.makeText(appContext, "订单没能正确提交", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_fill);

        // Set before initUI, because both the empty-products toast and the adapter use it.
        appContext = getApplication().getApplicationContext();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getSerializable("products") != null) {
                cartProducts = (List<CartVO>) extras.getSerializable("products");
            }
        }
        // Runs after the extras are read and before initUI, which needs the injected views.
        x.view().inject(this);

        initUI();
    }

    private void initUI() {
        titleEn.setText("FILL IN AN ORDER");
        titleCh.setText("填写订单");
        // With no products, it shows a toast, finishes and returns before the adapter and total
        // are touched.
        if (cartProducts == null) {
            Toast.makeText(appContext, "没有选择商品", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // 订单商品列表
        orderProductAdapter = new OrderFillProductListAdapter(appContext, cartProducts);
        productList.setAdapter(orderProductAdapter);
        // 计算订单总金额
        Integer totalPrice = 0;
        for (CartVO cp : cartProducts) {
            // The sum is kept as an integer and divided by 100 for display. For example, 2 × 1999
            // + 1 × 500 = 4498, shown as "￥44.98"; 123456 formats as "￥1,234.56".
            totalPrice += cp.getNumber() * cp.getProductPrice();
        }
        DecimalFormat moneyFormat = new DecimalFormat("#,##0.00");
        totalPriceView.setText("￥" + moneyFormat.format((float)totalPrice / 100));
    }

    /**
     * xUtils binds this method to both ids through the inject call in onCreate.
     */
    @Event({R.id.title_back, R.id.pay_btn})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            // 提交订单
            case R.id.pay_btn:
                // 验证用户填写的信息
                String name = receiverName.getText().toString();
                String tel = receiveTel.getText().toString();
                String address = receiveAddress.getText().toString();
                // Checks run in the order name, phone, address. The first failure shows a toast
                // and returns without posting anything.
                if (StringUtil.isNullOrEmpty(name)) {
                    Toast.makeText(appContext, "收货人姓名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The phone must be non-empty and pass Validator.isMobile.
                if (StringUtil.isNullOrEmpty(tel) || !Validator.isMobile(tel)) {
                    Toast.makeText(appContext, "电话号码格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isNullOrEmpty(address)) {
                    Toast.makeText(appContext, "收货人详细地址不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                HttpUtils httpUtils = new HttpUtils();
                // 服务器调用提交
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("receiveUser", name);
                    jsonObject.put("receiveTel", tel);
                    jsonObject.put("receiveAddress", address);
                    // One entry per cart item, carrying only the product id and quantity; no price
                    // is sent.
                    JSONArray details = new JSONArray();
                    for (CartVO cp : cartProducts) {
                        JSONObject pto = new JSONObject();
                        pto.put("productId", cp.getProductId());
                        pto.put("productNum", cp.getNumber());
                        details.put(pto);
                    }
                    jsonObject.put("details", details);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 显示加载框
                loadingDialog = DialogUtil.loadingDialog(this, "订单提交中...");
                httpUtils.post(Common.URL_PRODUCT_ORDER_ADD, Session.getInstance().getSessionId(), jsonObject.toString(),
                        handler, ID_REQUEST_ORDER_ADD);
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }
}
