/*
 * Tests the order list tabs and the order pay page for a freshly registered user. Orders are
 * created directly through the backend before any screen is opened. The list tests switch between
 * status tabs, wait for each reply, and check the row counts and tab icons. They then check the
 * intent a row tap starts. The pay tests check the order details, that WeChat payment cannot run
 * here, that the order status does not change, and how missing or foreign orders are refused.
 */
package com.ralrono.zhibo.activity;

import static com.ralrono.zhibo.activity.ShopJobsTest.tap;
import static com.ralrono.zhibo.activity.ShopJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralrono.zhibo.Backend;
import com.ralrono.zhibo.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的订单、订单支付（微信支付：本机没有微信，订单保持未支付） */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    @After
    public void settle() {
        Backend.settle();
    }

    /**
     * Token of the user registered in setUp; requests made with it act as that user even after a
     * later login.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        token = Backend.login(Backend.register());
    }

    /** 以当前用户下一个订单（测试数据），答订单 */
    private JSONObject order(String receiver, long productId, int num) throws Exception {
        return Backend.call("POST", "/shop/app/order/add", "{\"receiveUser\":\"" + receiver + "\",\"receiveTel\":\"13812345678\","
                + "\"receiveAddress\":\"北京市海淀区1号\",\"details\":[{\"productId\":" + productId + ",\"productNum\":" + num + "}]}", token)
                .getJSONObject("data");
    }

    /**
     * Each tab tap shows a loading dialog, so waiting for the latest dialog to close means the
     * reply has been applied to the list.
     */
    private static void waitReply() {
        Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());   // 加载框在回复处理后关闭
    }

    @Test
    public void orderTabsFilterAndOrderOpensPay() throws Exception {
        order("张三", 1, 1);
        // The second order is the newest, and the row tap at the end expects it at position 0.
        long newest = order("李四", 2, 3).getLong("orderId");
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        ListView list = orders.findViewById(R.id.order_list);
        Backend.idleUntil(() -> list.getCount() == 2);

        // Both fresh orders are unpaid, so the unpaid tab still lists two.
        tap(orders.findViewById(R.id.order_nopay_layout));
        waitReply();
        assertEquals(2, list.getCount());
        tap(orders.findViewById(R.id.order_pay_layout));   // 没有已支付的订单：列表清空
        waitReply();
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount());
        // The finished tab also comes back empty, and only its icon is shown as selected.
        tap(orders.findViewById(R.id.order_finish_layout));
        waitReply();
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, orders.findViewById(R.id.order_finish_icon).getVisibility());
        assertEquals(View.GONE, orders.findViewById(R.id.order_pay_icon).getVisibility());
        tap(orders.findViewById(R.id.order_all_layout));
        waitReply();
        assertEquals(2, list.getCount());

        // performItemClick needs a laid-out child view, so this waits until both rows exist as
        // children, not only in the adapter.
        Backend.idleUntil(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(newest, pay.getLongExtra("orderId", 0));
        // Opening pay from the list sets normalBack to true; the pay test below uses false to
        // reach the shop on back.
        assertEquals(true, pay.getBooleanExtra("normalBack", false));
    }

    @Test
    public void payShowsOrderAndWeChatCannotPayHere() throws Exception {
        JSONObject o = order("张三", 3, 2);
        // normalBack false marks a pay page entered right after placing an order, which changes
        // where back leads.
        Intent intent = new Intent().putExtra("normalBack", false).putExtra("orderId", o.getLong("orderId"));
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
        // The order number text is empty until the order reply is shown, so a non-empty value
        // means the details are loaded.
        Backend.idleUntil(() -> text(pay, R.id.order_no).length() > 0);
        assertEquals("张三", text(pay, R.id.receive_name));
        assertEquals("13812345678", text(pay, R.id.receive_tel));
        assertEquals("北京市海淀区1号", text(pay, R.id.receive_address));
        assertEquals("订单号：" + o.getString("orderNo"), text(pay, R.id.order_no));
        assertEquals("￥49.00", text(pay, R.id.order_total_price));
        assertEquals(1, ((ListView) pay.findViewById(R.id.product_list)).getCount());
        View payBtn = pay.findViewById(R.id.pay_btn);
        assertEquals(View.VISIBLE, payBtn.getVisibility());

        // 统一下单得到支付参数，交给微信SDK；这里没有微信客户端
        tap(payBtn);
        Backend.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("系统版本不支持微信支付", ShadowToast.getTextOfLatestToast());
        JSONObject after = Backend.call("GET", "/shop/app/order/info/" + o.getLong("orderId"), null, token).getJSONObject("data");
        // Status 1 is what the order keeps after the pay tap fails on this device.
        assertEquals(1, after.getInt("orderStatus"));

        tap(pay.findViewById(R.id.title_back));   // 下单后进入的支付页：返回到商城
        Intent back = shadowOf(pay).getNextStartedActivity();
        assertEquals(ShopProductListActivity.class.getName(), back.getComponent().getClassName());
        // Checks the flag bit with a mask, since other flags may be set on the same intent.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void payRefusesMissingAndOthersOrders() throws Exception {
        // The order belongs to the first user; the login that follows switches the app to a new
        // user who does not own it.
        long others = order("张三", 1, 1).getLong("orderId");
        Backend.login(Backend.register());

        // Without an orderId extra, the page refuses at once with a toast.
        OrderPayActivity none = Robolectric.buildActivity(OrderPayActivity.class).setup().get();
        assertEquals("没有订单编号信息", ShadowToast.getTextOfLatestToast());

        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, new Intent().putExtra("orderId", others)).setup().get();
        // The first toast came from the page without an id, so count 2 means this page has shown
        // its refusal.
        Backend.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("没有订单", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, pay.findViewById(R.id.pay_btn).getVisibility());
    }
}
