/*
 * Tests for the shop screens, each started with a newly registered user and an empty saved cart.
 * They cover the product list with its pull-up paging, product detail, the cart screen and the
 * order form. SavedCart persists between tests, so restartCart drops its singleton to force a
 * reload from storage, and emptyCart then deletes whatever is saved. Prices are whole hundredths:
 * 1280 shows as ￥12.80. tap sleeps before every click because clicks that come too close together
 * are dropped.
 */
package com.ralrono.zhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrono.zhibo.Backend;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.CartVO;
import com.ralrono.zhibo.bean.Product;
import com.ralrono.zhibo.common.SavedCart;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 商城：商品列表、商品详情、购物车、填写订单 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    @After
    public void settle() {
        Backend.settle();
    }

    /**
     * The registered user's token, used to read orders back from the backend.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        token = Backend.login(Backend.register());
        // Runs before each test, so no test sees the previous test's cart.
        emptyCart();
    }

    /** 购物车单例随进程重启重新从存储文件读取（每个测试的应用都是新的） */
    static void restartCart() throws Exception {
        // Clears the private static instance field by reflection, so the next getInstance builds
        // the cart again from storage.
        Field instance = SavedCart.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** 清空上一个测试留在存储文件里的购物车 */
    static void emptyCart() throws Exception {
        restartCart();
        // Passes a copy of the saved list rather than the list itself.
        SavedCart.getInstance().deleteCarts(new ArrayList<>(SavedCart.getInstance().getSavedCarts()));
    }

    static CartVO cart(long productId, int price, int number) {
        // Builds a Product from JSON through Gson. The price is in hundredths, so cart(1, 1280, 1)
        // costs ￥12.80.
        CartVO c = new CartVO(new Gson().fromJson("{\"productId\":" + productId + ",\"productTitle\":\"商品" + productId
                + "\",\"productPrice\":" + price + ",\"productImg\":\"\"}", Product.class));
        c.setNumber(number);
        return c;
    }

    /** 用户的下一次点击：xUtils 的 @Event 丢掉距上一次（按墙上时钟）不到 300ms 的点击 */
    static void tap(View v) throws InterruptedException {
        // 310 ms is just above the 300 ms window, so every click made through tap is accepted.
        Thread.sleep(310);
        v.performClick();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 手指在列表底部向上拖：上拉加载更多 */
    static void pullUp(View refreshLayout, ListView list) {
        // Scrolls to the last item first, so the drag counts as a pull at the bottom.
        list.setSelection(list.getCount() - 1);
        Backend.idleUntil(() -> true);
        long t = SystemClock.uptimeMillis();
        float x = refreshLayout.getWidth() / 2f;
        float y = refreshLayout.getHeight() / 2f;
        // The drag is a down event at the centre of refreshLayout, moves 100 and then 300 px
        // upward, and an up event, 30 ms in all.
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 300, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y - 300, 0));
    }

    @Test
    public void productListPagesOpensProductAndCart() throws Exception {
        ShopProductListActivity shop = Robolectric.buildActivity(ShopProductListActivity.class).setup().get();
        ListView list = shop.findViewById(R.id.product_list);
        // The first page holds 10 products.
        Backend.idleUntil(() -> list.getCount() == 10);

        pullUp(shop.findViewById(R.id.refreshLayout), list);
        Backend.idleUntil(() -> list.getCount() == 12);   // 种子里共12件商品，第二页2件

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(shop).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping row 0 opens the detail screen for product 1.
        assertEquals(1L, detail.getLongExtra("productId", 0));

        tap(shop.findViewById(R.id.right_second_btn));
        assertEquals(ProductCartActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void productDetailShowsProductAddsToCartAndBuysOne() throws Exception {
        Intent intent = new Intent().putExtra("productId", 1L);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        Backend.idleUntil(() -> text(detail, R.id.product_price).length() > 0);
        assertEquals("￥12.80", text(detail, R.id.product_price));
        assertEquals("笔记本（A5，100页）", text(detail, R.id.product_title));
        ViewPager pictures = (ViewPager) ((ViewGroup) detail.findViewById(R.id.product_pic_banner)).getChildAt(0);
        assertEquals(2, pictures.getAdapter().getCount());
        // The description HTML goes to the WebView and must include the returns text.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.product_info)).getLastLoadData().data.contains("七天无理由退换"));

        tap(detail.findViewById(R.id.add_cart_btn));
        tap(detail.findViewById(R.id.add_cart_btn));
        List<CartVO> saved = SavedCart.getInstance().getSavedCarts();
        assertEquals(1, saved.size());
        // Both adds end up in one entry with a count of 2.
        assertEquals(2, saved.get(0).getNumber().intValue());   // 同一商品加两次：数量累加

        tap(detail.findViewById(R.id.buy_btn));
        Intent fill = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderFillActivity.class.getName(), fill.getComponent().getClassName());
        // Buying sends only this product with a count of 1, whatever count is in the cart.
        List<CartVO> bought = (List<CartVO>) fill.getExtras().getSerializable("products");
        assertEquals(1, bought.size());
        assertEquals(1, bought.get(0).getNumber().intValue());
        assertEquals(1L, bought.get(0).getProductId().longValue());

        // 商品不存在：没有商品信息，不能购买
        ProductDetailActivity none = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("productId", 9999L)).setup().get();
        Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());   // 加载框在回复处理后关闭
        tap(none.findViewById(R.id.buy_btn));
        assertEquals("没有商品信息", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(none).getNextStartedActivity());
        int toasts = ShadowToast.shownToastCount();
        tap(none.findViewById(R.id.add_cart_btn));   // 也不能加入购物车
        // One more toast is counted, so the add-to-cart tap was refused as well.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("没有商品信息", ShadowToast.getTextOfLatestToast());
        // The cart still holds only product 1 from earlier.
        assertEquals(1, SavedCart.getInstance().getSavedCarts().size());
    }

    @Test
    public void cartKeepsItemsSelectsCountsAndFillsOrder() throws Exception {
        SavedCart.getInstance().addCart(cart(1, 1280, 1));
        SavedCart.getInstance().addCart(cart(2, 1990, 1));
        // The products are saved first and the singleton dropped, so the cart screen must load
        // them from storage.
        restartCart();

        ProductCartActivity cartScreen = Robolectric.buildActivity(ProductCartActivity.class).setup().get();
        ListView list = cartScreen.findViewById(R.id.cart_list);
        assertEquals(2, list.getCount());
        // Nothing is selected at the start, so the total is zero.
        assertEquals("合计:￥0.00", text(cartScreen, R.id.cart_total_price));

        tap(cartScreen.findViewById(R.id.cart_fill_order));   // 没有选中的商品
        // Filling an order with nothing selected shows an alert and starts nothing.
        assertEquals("没有选中的商品信息!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(cartScreen).getNextStartedActivity());

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("合计:￥12.80", text(cartScreen, R.id.cart_total_price));
        row(list, 0).findViewById(R.id.cart_num_add).performClick();
        // Raising row 0 to 2 doubles the total: 2 × 1280 = 2560, shown as ￥25.60.
        assertEquals("合计:￥25.60", text(cartScreen, R.id.cart_total_price));
        tap(cartScreen.findViewById(R.id.cart_select_all));
        // Selecting all adds product 2: 2560 + 1990 = 4550, shown as ￥45.50.
        assertEquals("合计:￥45.50", text(cartScreen, R.id.cart_total_price));
        // Decreasing a count of 1 removes the row. The total drops back to 2560.
        row(list, 1).findViewById(R.id.cart_num_minus).performClick();   // 数量为1时减：移出购物车
        assertEquals(1, list.getCount());
        assertEquals("合计:￥25.60", text(cartScreen, R.id.cart_total_price));
        tap(cartScreen.findViewById(R.id.cart_fill_order));
        Intent fill = shadowOf(cartScreen).getNextStartedActivity();
        assertEquals(OrderFillActivity.class.getName(), fill.getComponent().getClassName());
        List<CartVO> chosen = (List<CartVO>) fill.getExtras().getSerializable("products");
        assertEquals(1, chosen.size());
        // Only the selected row goes to the order, with its raised count of 2.
        assertEquals(2, chosen.get(0).getNumber().intValue());

        restartCart();   // 重新打开应用：数量和删除都已保存
        // After a reload, the raised count and the removal are both still saved.
        List<CartVO> saved = SavedCart.getInstance().getSavedCarts();
        assertEquals(1, saved.size());
        assertEquals(2, saved.get(0).getNumber().intValue());
    }

    private static View row(ListView list, int position) {
        // Waits until every row has a child view, since getChildAt returns only rows that are laid
        // out.
        Backend.idleUntil(() -> list.getChildCount() == list.getCount());
        return list.getChildAt(position);
    }

    @Test
    public void fillOrderChecksReceiverAndSubmits() throws Exception {
        // The cart holds products 1 and 3, but only product 1, with a count of 2, is passed to the
        // order: 2 × 1280 = ￥25.60.
        SavedCart.getInstance().addCart(cart(1, 1280, 2));
        SavedCart.getInstance().addCart(cart(3, 2450, 1));
        ArrayList<CartVO> chosen = new ArrayList<>();
        chosen.add(cart(1, 1280, 2));
        Bundle extras = new Bundle();
        extras.putSerializable("products", (Serializable) chosen);
        OrderFillActivity fill = Robolectric.buildActivity(OrderFillActivity.class, new Intent().putExtras(extras)).setup().get();
        assertEquals("￥25.60", text(fill, R.id.order_total_price));

        View pay = fill.findViewById(R.id.pay_btn);
        tap(pay);
        // The checks run in order: the name first, then the phone format, then the address.
        assertEquals("收货人姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) fill.findViewById(R.id.receiver_name)).setText("张三");
        ((EditText) fill.findViewById(R.id.receiver_tel)).setText("1380000");
        tap(pay);
        // "1380000" has 7 digits and is refused, while the 11-digit number below passes.
        assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) fill.findViewById(R.id.receiver_tel)).setText("13812345678");
        tap(pay);
        assertEquals("收货人详细地址不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(fill).getNextStartedActivity());

        ((EditText) fill.findViewById(R.id.receiver_address)).setText("北京市海淀区1号");
        tap(pay);
        // The order is created asynchronously, so the test waits for the payment screen to be
        // started.
        Backend.idleUntil(() -> shadowOf(fill).peekNextStartedActivity() != null);
        Intent payIntent = shadowOf(fill).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), payIntent.getComponent().getClassName());
        // normalBack is false for the payment screen opened here.
        assertEquals(false, payIntent.getBooleanExtra("normalBack", true));
        JSONObject order = Backend.call("GET", "/shop/app/order/info/" + payIntent.getLongExtra("orderId", 0), null, token)
                .getJSONObject("data");
        // The server stores the order price in hundredths, as 2560.
        assertEquals(2560, order.getInt("orderPrice"));
        assertEquals(1, order.getInt("orderStatus"));
        assertEquals("张三", order.getString("receiveUser"));
        // 买过的商品离开购物车
        List<CartVO> saved = SavedCart.getInstance().getSavedCarts();
        assertEquals(1, saved.size());
        // Product 1 was bought and left the cart. Product 3 remains.
        assertEquals(3L, saved.get(0).getProductId().longValue());

        // 没有商品：提示并关闭
        OrderFillActivity empty = Robolectric.buildActivity(OrderFillActivity.class).setup().get();
        // With no "products" extra, the form shows a toast and closes itself.
        assertEquals("没有选择商品", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }
}
