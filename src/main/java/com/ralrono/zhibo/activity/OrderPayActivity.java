/*
 * Shows one order fetched by the id passed in the intent, and pays it through the WeChat SDK.
 * onCreate reads orderId and normalBack, injects the views and has initUI request the order
 * detail. Both server replies arrive on the shared handler, which dismisses the loading dialog and
 * switches on msg.what. A detail reply fills order and the views through showOrderInfo. Tapping
 * pay submits the order number; the reply fills payInfo, and goWxPay turns it into a signed PayReq
 * sent from a worker thread.
 */
package com.ralrono.zhibo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.adapter.OrderFillProductListAdapter;
import com.ralrono.zhibo.bean.CartVO;
import com.ralrono.zhibo.bean.OrderProduct;
import com.ralrono.zhibo.bean.OrderVO;
import com.ralrono.zhibo.bean.PayInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.PayUtil;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.view.DialogUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderPayActivity extends BaseActivity {

    /**
     * Message codes passed to HttpUtils with each request, so its reply reaches the matching case
     * of handler.
     */
    private static final int ID_REQUEST_ORDER_DETAIL = 17;
    private static final int ID_ORDER_SUBMIT = 18;

    private Context appContext;
    private Dialog loadingDialog;
    private OrderVO order;
    private OrderFillProductListAdapter orderProductAdapter;
    /**
     * Rows for the product ListView, converted from the order's products in showOrderInfo; it
     * starts empty and is only appended to.
     */
    private List<CartVO> cartProducts = new ArrayList<>(5);
    private IWXAPI wxpayApi; // 微信支付
    /**
     * Read from the "orderId" extra with default 0, and initUI takes 0 to mean there is no order
     * to load.
     */
    private Long orderId;
    private PayInfo payInfo;

    @ViewInject(R.id.receive_name)
    private TextView receiveName;
    @ViewInject(R.id.receive_tel)
    private TextView receiveTel;
    @ViewInject(R.id.receive_address)
    private TextView receiveAddress;
    @ViewInject(R.id.order_no)
    private TextView orderNo;
    @ViewInject(R.id.product_list)
    private ListView productList;
    @ViewInject(R.id.order_total_price)
    private TextView orderPrice;
    @ViewInject(R.id.pay_btn)
    private Button payBtn;

    @ViewInject(R.id.title_en)
    private TextView titleEn;
    @ViewInject(R.id.title_ch)
    private TextView titleCh;
    /**
     * From the "normalBack" extra, default true: true makes back just finish, false restarts
     * ShopProductListActivity with clear-top.
     */
    private Boolean normalBack;

    /**
     * Receives the JSON replies for both requests; the loading dialog is dismissed and nulled
     * first so each reply closes the dialog its request opened.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            Gson gson = new Gson();
            switch (msg.what) {
                case ID_REQUEST_ORDER_DETAIL: {
                    String ret = (String) msg.obj;
                    // Parsed into a generic Map first so resStatus can be checked before the data
                    // node is bound to a type.
                    Map result = gson.fromJson(ret, Map.class);

                    if ("SUCCESS".equals(result.get("resStatus"))) {
                        // The data node comes back from Gson as generic maps, so it is
                        // re-serialised and parsed again to get a typed OrderVO.
                        order = gson.fromJson(gson.toJson(result.get("data")), OrderVO.class);
                        showOrderInfo();
                    } else {
                        Toast.makeText(OrderPayActivity.this, "没有订单", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case ID_ORDER_SUBMIT: {
                    String ret = (String) msg.obj;
                    Map result = gson.fromJson(ret, Map.class);
                    if ("SUCCESS".equals(result.get("resStatus"))) {
                        // Same round-trip as the detail reply, this time to obtain the payment
                        // parameters as a PayInfo.
                        payInfo = gson.fromJson(gson.toJson(result.get("data")), PayInfo.class);
                        // 拿到微信支付参数,开始微信支付！
                        goWxPay();
                    } else {
                        Toast.makeText(OrderPayActivity.this, "没有订单", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        appContext = getApplication().getApplicationContext();
        this.orderId = getIntent().getLongExtra("orderId", 0L);
        this.normalBack = getIntent().getBooleanExtra("normalBack",true);
        x.view().inject(this);
        initUI();
    }

    private void initUI() {
        this.titleEn.setText("CONFIRMATION OF ORDER");
        this.titleCh.setText("订单支付");
        loadingDialog = DialogUtil.loadingDialog(OrderPayActivity.this, "订单查询中...");
        HttpUtils httpUtils = new HttpUtils();
        // A missing id only shows a toast and sends no request.
        if (0 == this.orderId) {
            Toast.makeText(this, "没有订单编号信息", Toast.LENGTH_LONG).show();
            return;
        }
        // The id is appended to the detail URL, e.g. id 42 gives URL_PRODUCT_ORDER_DETAIL + "42".
        httpUtils.getJson(Common.URL_PRODUCT_ORDER_DETAIL + this.orderId, Session.getInstance().getSessionId(), null, handler, ID_REQUEST_ORDER_DETAIL);
    }

    private void showOrderInfo() {
        if (this.order == null) {
            return;
        }
        this.receiveName.setText(this.order.getReceiveUser());
        this.receiveTel.setText(this.order.getReceiveTel());
        this.receiveAddress.setText(this.order.getReceiveAddress());
        this.orderNo.setText("订单号：" + this.order.getOrderNo());
        // The price is held in cents and shown in yuan, e.g. 123456 gives 1234.56, formatted as
        // "￥1,234.56".
        this.orderPrice.setText("￥" + new DecimalFormat("#,##0.00").format(this.order.getOrderPrice() / (float) 100));
        // Each product becomes a CartVO row carrying its quantity, so the shared list adapter can
        // show it.
        for (OrderProduct product : this.order.getProducts()) {
            CartVO cartVO = new CartVO(product);
            cartVO.setNumber(product.getProductNum());
            this.cartProducts.add(cartVO);
        }
        orderProductAdapter = new OrderFillProductListAdapter(this.appContext, cartProducts);
        productList.setAdapter(orderProductAdapter);
        //进入支付时，订单是未支付
        if (1 == order.getOrderStatus()) {
            // For any other status the button's visibility is left unchanged.
            this.payBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        toProductList();
    }

    private void toProductList() {
        if(this.normalBack){
            finish();
        }else {
            Intent intent = new Intent();
            // With CLEAR_TOP, an existing ShopProductListActivity in the back stack is brought
            // forward and the activities above it are finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, ShopProductListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * xUtils binds this method as the click handler for the back arrow and the pay button.
     */
    @Event(value = {R.id.title_back, R.id.pay_btn})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back: {
                toProductList();
                break;
            }
            case R.id.pay_btn: {
                // 去支付
                loadingDialog = DialogUtil.loadingDialog(OrderPayActivity.this, "订单提交中...");
                HttpUtils httpUtils = new HttpUtils();
                // The submit URL is the order number followed by "/1". It needs order, which is
                // set by a successful detail reply; the pay button only becomes visible after
                // that.
                httpUtils.getJson(Common.URL_ORDER_SUBMIT + this.order.getOrderNo() + "/1", Session.getInstance().getSessionId(), null, handler, ID_ORDER_SUBMIT);
                break;
            }
        }
    }

    private void goWxPay() {
        // A missing or invalid payInfo stops here, before any SDK call.
        if (payInfo == null || !payInfo.isValid()) {
            Toast.makeText(OrderPayActivity.this, "下单失败", Toast.LENGTH_SHORT).show();
            return;
        }
        wxpayApi = WXAPIFactory.createWXAPI(this, null);
        wxpayApi.registerApp("YOUR_WX_APP_ID");// 注册APP ID
        // 微信支付所需的最低 SDK 版本
        boolean isSupport = wxpayApi.getWXAppSupportAPI() >= 570425345;
        if (!isSupport) {
            Toast.makeText(OrderPayActivity.this, "系统版本不支持微信支付", Toast.LENGTH_SHORT).show();
            return;
        }
        // The signing and sendReq run on a new thread rather than on the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                final PayReq req = new PayReq();
                req.appId = payInfo.getApp_id();
                req.partnerId = payInfo.getMch_id();
                req.prepayId = payInfo.getPrepay_id();
                req.packageValue = "Sign=WXPay";
                // The nonce is a random UUID with its hyphens removed, 32 hex characters.
                req.nonceStr = UUID.randomUUID().toString().replaceAll("-", "");
                req.timeStamp = String.valueOf(new Date().getTime() / 1000); // 微信要求秒级时间戳
                // The signature covers these six fields under the lowercase keys shown, with the
                // same values as set on req, so what is signed matches what is sent.
                Map<String, String> signParams = new HashMap<>();
                signParams.put("appid", payInfo.getApp_id());
                signParams.put("partnerid", payInfo.getMch_id());
                signParams.put("prepayid", payInfo.getPrepay_id());
                signParams.put("package", "Sign=WXPay");
                signParams.put("noncestr", req.nonceStr);
                signParams.put("timestamp", req.timeStamp);
                req.sign = PayUtil.generateSignature(signParams);
                wxpayApi.sendReq(req);
            }
        };
        // 调用微信支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
