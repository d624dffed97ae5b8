/*
 * Shows the member's status and a grid of membership price items, then runs the purchase as a
 * chain: price list, open-pay order, order submit and finally a WeChat payment request. Each
 * network step goes through HttpUtils with the session id and a request id, and the single handler
 * starts the next step when the matching reply arrives. The chosen item is tracked in indexSelect.
 * Card clicks update it, and both the pay button and the coupon picker read it. A coupon code
 * picked in PreferentActivity comes back through onActivityResult and is sent with the next
 * open-pay order.
 */
package com.ralrono.zhibo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.MemberCostInfo;
import com.ralrono.zhibo.bean.PayCostInfo;
import com.ralrono.zhibo.bean.PayInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.PayUtil;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.view.DialogUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * # 会员开通页面
 */

@ContentView(R.layout.activity_member_open)
public class MemberOpenActivity extends BaseActivity {

    @ViewInject(R.id.iv_member_open_back)
    ImageView back;
    @ViewInject(R.id.member_open_pay)
    Button pay;
    @ViewInject(R.id.member_preferent_open_pay)
    Button preferentPay;
    @ViewInject(R.id.member_head)
    ImageView head;
    @ViewInject(R.id.member_user_name)
    TextView name;
    @ViewInject(R.id.member_is_open)
    TextView isOpen;
    @ViewInject(R.id.iv_member_is_open)
    ImageView ivOpen;
    @ViewInject(R.id.member_preferential)
    LinearLayout memberPrefer;
    /**
     * Holds every inflated price card in the same order as the memberCostInfo data, so list
     * position i, card id i and data index i all refer to the same item.
     */
    List<View> list = new ArrayList<>();
    Dialog loading;
    /**
     * Filled by the price-list reply; the pay and coupon buttons dereference it, so they expect
     * that reply to have arrived.
     */
    MemberCostInfo memberCostInfo;
    /**
     * Index into the memberCostInfo data of the selected card. It starts at 0, which setCostMember
     * also sets for the first card.
     */
    int indexSelect;

    private final static int ID_REQUEST_MEMBER_COST_LIST = 17;
    private final static int ID_REQUEST_MEMBER_OPEN_PAY = 18;
    private PayInfo payInfo;
    /**
     * Coupon code returned by PreferentActivity; it stays null until one is picked.
     */
    String preferentCode;

    /**
     * Request code for the coupon picker; onActivityResult accepts its result only together with
     * result code 21.
     */
    private static final int REQUESTCODE = 20;
    private final static int ID_ORDER_SUBMIT = 19;
    private IWXAPI wxpayApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, which uses the injected views.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        back.setOnClickListener(listener);
        pay.setOnClickListener(listener);
        preferentPay.setOnClickListener(listener);
        getMemberCostList();
        // The handler cancels this dialog on every reply, whatever the request id.
        loading = DialogUtil.loadingDialog(this, "加载中...");
        // A null or empty image path falls back to the bundled default head image; both paths are
        // cropped to a circle.
        if (Session.getInstance().getUserImage() == null || "".equals(Session.getInstance().getUserImage()))
            Glide.with(this).load(R.mipmap.discover_head).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(head); // 用户头像
        else
            Glide.with(this).load(Session.getInstance().getUserImage()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(head); // 用户头像

        name.setText(Session.getInstance().getNickName());

        // 会员状态
        if ("0".equals(Session.getInstance().getUserMember())) {
            ivOpen.setImageResource(R.mipmap.vip_member_open);
            isOpen.setText(getResources().getString(R.string.member_unopen));
            pay.setText(getResources().getString(R.string.now_open));
        } else {
            ivOpen.setImageResource(R.mipmap.vip_member_golden);
            isOpen.setText("VIP会员到期：" + Session.getInstance().getUserExpireDate());
            pay.setText(getResources().getString(R.string.now_renewal));
        }

    }

    private void getMemberCostList() {
        HttpUtils httpUtils = new HttpUtils();
        // Sends an empty body with the session id; the reply comes back as
        // ID_REQUEST_MEMBER_COST_LIST.
        httpUtils.post(Common.URL_MEMBER_PRICE_PRODUCT_LIST, Session.getInstance().getSessionId(), "", handler, ID_REQUEST_MEMBER_COST_LIST);
    }

    private void payCost(String itemId) {
        // The body carries the item id and the coupon code. When no coupon is picked, the null
        // value makes JSONObject drop the couponCode key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("itemId", itemId);
            jsonObject.put("couponCode", preferentCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.post(Common.URL_MEMBER_OPEN_PAY, Session.getInstance().getSessionId(), jsonObject.toString(), handler, ID_REQUEST_MEMBER_OPEN_PAY);
    }

    private void payPre(String orderNo) {
        HttpUtils httpUtils = new HttpUtils();
        // The order number goes into the URL path followed by "/2"; the reply comes back as
        // ID_ORDER_SUBMIT.
        httpUtils.getJson(Common.URL_ORDER_SUBMIT + orderNo + "/2", Session.getInstance().getSessionId(), "", handler, ID_ORDER_SUBMIT);
    }

    // 会员开通价格，每行两项
    private void setCostMember() {
        // i walks the data list once across all rows, and the inner loop takes up to two items per
        // horizontal row. With 5 items, the rows hold items 0–1, 2–3 and 4, so the last row has
        // one card.
        int i = 0;
        while (i < memberCostInfo.getData().size()) {
            LinearLayout rl = new LinearLayout(this);
            rl.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rl.setLayoutParams(rllp);
            // A weight sum of 2 with weight 1 per card gives each card half the row; a lone last
            // card also takes only half.
            rl.setWeightSum(2);

            for (int j = 0; j < 2; j++) {

                if (i >= memberCostInfo.getData().size()) // 达到最大限制，退出
                    break;
                View view = View.inflate(this, R.layout.item_member_price, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                lp.setMargins(6, 6, 6, 6);
                view.setLayoutParams(lp);

                TextView openLength = view.findViewById(R.id.member_open_length);
                openLength.setText(memberCostInfo.getData().get(i).getItemDateSpan() + "天");   // 时长 . 天数
                TextView price = view.findViewById(R.id.member_open_cost);
                // The sale price is in hundredths. For example, 1990 becomes 1990 / 100.0 = 19.9
                // and is shown as "¥19.9", and 2000 is shown as "¥20.0".
                price.setText("¥" + (double) Integer.valueOf(memberCostInfo.getData().get(i).getItemSalePrice()) / 100);
                TextView label_d = view.findViewById(R.id.member_open_label_above);
                // The label is split after its first two characters: those go on the upper line
                // and the rest on the lower line.
                label_d.setText(memberCostInfo.getData().get(i).getItemLabel().substring(0, 2));
                TextView label_x = view.findViewById(R.id.member_open_label_below);
                label_x.setText(memberCostInfo.getData().get(i).getItemLabel().substring(2, memberCostInfo.getData().get(i).getItemLabel().length()));
                RelativeLayout rl_back = view.findViewById(R.id.member_open_back_rl);   // 需要肯定是不为空值
                // Only the very first card starts highlighted, matching indexSelect 0.
                if (i == 0 && j == 0) {
                    indexSelect = i;
                    rl_back.setBackgroundResource(R.mipmap.ticket_black_member_open);
                }
                // The card background's view id is set to its data index, which itemListener
                // compares against list positions.
                rl_back.setId(i);
                rl_back.setOnClickListener(itemListener);
                list.add(view);
                rl.addView(view);
                i++;
            }
            memberPrefer.addView(rl); // 把容器添加到布局控件
        }
    }

    // 微信支付
    private void goWxPay() {
        // payInfo comes from the order-submit reply; a missing or invalid one stops here before
        // any SDK call.
        if (payInfo == null || !payInfo.isValid()) {
            Toast.makeText(MemberOpenActivity.this, "下单失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The app id is registered with the WeChat API before any request is sent through it.
        wxpayApi = WXAPIFactory.createWXAPI(MemberOpenActivity.this, null);
        wxpayApi.registerApp("YOUR_WECHAT_APP_ID");

        // 微信支付所需的最低 SDK 版本
        boolean isPaySupported = wxpayApi.getWXAppSupportAPI() >= 570425345;
        if (!isPaySupported) {
            Toast.makeText(MemberOpenActivity.this, "系统版本不支持微信支付", Toast.LENGTH_LONG).show();
            return;
        }
        // The request is built and sent on a new thread. It reads payInfo and wxpayApi from the
        // activity fields set above.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final PayReq request = new PayReq();
                request.appId = payInfo.getApp_id();
                request.partnerId = payInfo.getMch_id();
                request.prepayId = payInfo.getPrepay_id();
                request.packageValue = "Sign=WXPay";
                // The nonce is a random UUID with its hyphens removed, leaving 32 hex characters.
                request.nonceStr = UUID.randomUUID().toString().replaceAll("-", "");
                Date date = new Date();
                request.timeStamp = String.valueOf(date.getTime() / 1000); // 微信要求秒级时间戳
                // The signed map uses the payment request's lowercase key names with the same
                // nonce and timestamp values placed in the request, so the signature covers
                // exactly the fields sent.
                Map<String, String> params = new HashMap<>();
                params.put("appid", payInfo.getApp_id());
                params.put("partnerid", payInfo.getMch_id());
                params.put("prepayid", payInfo.getPrepay_id());
                params.put("package", "Sign=WXPay");
                params.put("noncestr", request.nonceStr);
                params.put("timestamp", request.timeStamp);
                String sign = PayUtil.generateSignature(params);
                request.sign = sign;
                // 发送微信支付的请求
                wxpayApi.sendReq(request);
            }
        };
        Thread t = new Thread(runnable);
        t.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 21 from the coupon picker is taken. Any other result leaves the
        // previous coupon code in place, and data is read only on that path.
        if (requestCode == REQUESTCODE && resultCode == 21) {
            preferentCode = data.getStringExtra("preferent");
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_member_open_back:  // 返回
                    MemberOpenActivity.this.finish();
                    break;
                case R.id.member_open_pay:  // 立即开通支付
                    // An empty price list blocks payment with a toast instead of indexing into it.
                    if (memberCostInfo.getData().size() > 0) {
                        payCost(memberCostInfo.getData().get(indexSelect).getItemId());
                        loading = DialogUtil.loadingDialog(MemberOpenActivity.this, "加载中...");
                    } else {
                        Toast.makeText(MemberOpenActivity.this, "没有会员费说明，无法交费", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.member_preferent_open_pay:  // 优惠券选择
                    Intent intent = new Intent(MemberOpenActivity.this, PreferentActivity.class);
                    // The currently selected item is passed to the coupon picker as the
                    // serializable itemInfo extra.
                    intent.putExtra("itemInfo", (Serializable) memberCostInfo.getData().get(indexSelect));
                    startActivityForResult(intent, REQUESTCODE);
                    break;
            }
        }
    };

    // 开通会员金额选择
    View.OnClickListener itemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Walks every card. The clicked one, matched by the id set in setCostMember, turns
            // black and becomes indexSelect; all the others turn grey.
            for (int i = 0; i < list.size(); i++) {
                if (v.getId() == i) {
                    list.get(i).setBackgroundResource(R.mipmap.ticket_black_member_open);
                    indexSelect = i;
                } else {
                    list.get(i).setBackgroundResource(R.mipmap.ticket_grey_member_open);
                }
            }
        }
    };

    /**
     * This handler runs on the main thread. Every reply first cancels the current loading dialog,
     * whichever request it answers.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loading.cancel();

            Gson gson = new Gson();
            switch (msg.what) {
                case ID_REQUEST_MEMBER_COST_LIST:  // 会员开通价格
                    String costStr = (String) msg.obj;
                    if (costStr != null) {
                        memberCostInfo = gson.fromJson(costStr, MemberCostInfo.class);
                        if ("SUCCESS".equals(memberCostInfo.getResStatus())) {
                            // Cards are built only for a SUCCESS reply with at least one item;
                            // otherwise the grid stays empty.
                            if (memberCostInfo.getData().size() > 0) {
                                setCostMember();
                            }
                        }
                    }
                    break;
                case ID_REQUEST_MEMBER_OPEN_PAY:    // 会员支付
                    String openPayStr = (String) msg.obj;
                    if (openPayStr != null) {
                        PayCostInfo payCostInfo = gson.fromJson(openPayStr, PayCostInfo.class);
                        if ("SUCCESS".equals(payCostInfo.getResStatus())) {
                            // A needPay of "Y" continues to order submission. Any other value goes
                            // straight to HomeActivity, and FLAG_ACTIVITY_CLEAR_TOP brings an
                            // existing HomeActivity to the top and clears the screens above it.
                            if ("Y".equals(payCostInfo.getData().getNeedPay())) {
                                payPre(payCostInfo.getData().getOrderNo());  // 进行支付
                            } else {
                                Intent intent = new Intent();
                                //清前面全部
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setClass(MemberOpenActivity.this, HomeActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(MemberOpenActivity.this, payCostInfo.getDesc(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case ID_ORDER_SUBMIT: // 确认下单
                    String payWx = (String) msg.obj;
                    // The reply is read as a generic map so that only resStatus is checked here.
                    // Its data part is turned back into JSON and parsed again as PayInfo.
                    Map map = gson.fromJson(payWx, Map.class);
                    if ("SUCCESS".equals(map.get("resStatus"))) {
                        payInfo = gson.fromJson(gson.toJson(map.get("data")), PayInfo.class);
                        goWxPay();
                    } else {
                        Toast.makeText(MemberOpenActivity.this, "没有订单", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };
}
