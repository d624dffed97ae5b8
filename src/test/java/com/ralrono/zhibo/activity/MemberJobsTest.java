/*
 * Drives the membership purchase screens against the test backend, which is started before each
 * test and settled after it. The first test walks a fresh account through the price cards and the
 * coupon page, hands the coupon result back to the member screen, then taps pay. It checks that
 * the server still reports the account as a non-member. The second test logs in the VIP account
 * and checks that the pay button offers renewal instead.
 */
package com.ralrono.zhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrono.zhibo.Backend;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.MemberCostInfo;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 开通会员：价格卡片、优惠码、微信支付（本机没有微信，会员标志保持 "0"） */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

    /**
     * Runs after every test so the backend state from one test does not leak into the next.
     */
    @After
    public void settle() {
        Backend.settle();
    }

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Builds the activity through create, start and resume, then waits until the price-card
     * container has rows, because the cards arrive from the backend asynchronously.
     */
    private static MemberOpenActivity openWithCards() {
        MemberOpenActivity member = Robolectric.buildActivity(MemberOpenActivity.class).setup().get();
        LinearLayout cards = member.findViewById(R.id.member_preferential);
        Backend.idleUntil(() -> cards.getChildCount() > 0);
        return member;
    }

    @Test
    public void chooseCardEnterCouponAndPayLeavesMemberFlag() throws Exception {
        // The token is kept only for the final user-info query; the activities use whatever login
        // Backend holds.
        String token = Backend.login(Backend.register());
        MemberOpenActivity member = openWithCards();
        // Reads from the decor view, so any view in the window with that id will match.
        assertEquals("未开通会员", text(member.getWindow().getDecorView(), R.id.member_is_open));
        assertEquals("立即开通", ((TextView) member.findViewById(R.id.member_open_pay)).getText().toString());
        LinearLayout cards = member.findViewById(R.id.member_preferential);
        assertEquals(2, cards.getChildCount());   // 3 张卡片，每行两张
        // Looks up the card whose view id is 1, searching through both rows; this is the second
        // card, whose item id is "2" below.
        View second = cards.findViewById(1);
        assertEquals("90天", text(second, R.id.member_open_length));
        assertEquals("¥68.0", text(second, R.id.member_open_cost));
        assertEquals("超值", text(second, R.id.member_open_label_above));
        assertEquals("三个月", text(second, R.id.member_open_label_below));

        // Selecting the card first decides which item is put into the coupon intent on the next
        // click.
        second.performClick();
        member.findViewById(R.id.member_preferent_open_pay).performClick();
        Intent couponIntent = shadowOf(member).getNextStartedActivity();
        // The chosen card travels to the coupon page as a serializable extra under "itemInfo".
        assertEquals("2", ((MemberCostInfo.ItemMember) couponIntent.getSerializableExtra("itemInfo")).getItemId());

        PreferentActivity coupon = Robolectric.buildActivity(PreferentActivity.class, couponIntent).setup().get();
        assertEquals("季度会员会费", text(coupon.getWindow().getDecorView(), R.id.preferent_open_name));
        // An empty code is rejected with a toast and no result is set.
        coupon.findViewById(R.id.preferent_open_sure).performClick();
        assertEquals("请输入优惠码", ShadowToast.getTextOfLatestToast());
        ((EditText) coupon.findViewById(R.id.et_preferent_open)).setText("VIPFREE");
        coupon.findViewById(R.id.preferent_open_sure).performClick();
        // Result code 21 with the code under "preferent" is what the member screen receives next.
        assertEquals(21, shadowOf(coupon).getResultCode());
        assertEquals("VIPFREE", shadowOf(coupon).getResultIntent().getStringExtra("preferent"));
        // Feeds the coupon page's result back as if the platform had delivered it, so the member
        // screen holds the code before paying.
        shadowOf(member).receiveResult(couponIntent, 21, shadowOf(coupon).getResultIntent());

        // 会员订单 + 统一下单，交给微信SDK；这里没有微信客户端，优惠码也不开通会员
        member.findViewById(R.id.member_open_pay).performClick();
        // One toast was already shown by the empty-code check, so a count of 2 means the pay flow
        // produced exactly one new toast.
        Backend.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("系统版本不支持微信支付", ShadowToast.getTextOfLatestToast());
        assertEquals("0", Backend.call("GET", "/user/app/user/info", null, token).getJSONObject("data").getString("userMember"));
    }

    @Test
    public void memberSeesRenewal() throws Exception {
        // The VIP account is already a member, so the same screen labels the pay button for
        // renewal.
        Backend.login(Backend.VIP_MOBILE);
        MemberOpenActivity member = openWithCards();
        assertEquals("立即续费", ((TextView) member.findViewById(R.id.member_open_pay)).getText().toString());
    }
}
