/*
 * Tests the Mine tab for three accounts: a newly registered user, Backend.VIP_MOBILE and
 * Backend.LECTURER_MOBILE. It checks the header text, which marks and lecturer rows are shown, the
 * unread badge against the server count, and the activity each row starts. A third test leaves
 * before the unread count returns and has no assertions.
 */
package com.ralrono.zhibo.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrono.zhibo.Backend;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.activity.HomeActivity;
import com.ralrono.zhibo.activity.MemberOpenActivity;
import com.ralrono.zhibo.activity.MineFoucsActivity;
import com.ralrono.zhibo.activity.MyIntroduceActivity;
import com.ralrono.zhibo.activity.MyReleaseActivity;
import com.ralrono.zhibo.activity.MyReplyActivity;
import com.ralrono.zhibo.activity.OrderListActivity;
import com.ralrono.zhibo.activity.PersonalInfoActivity;
import com.ralrono.zhibo.activity.PublishCourseActivity;
import com.ralrono.zhibo.activity.SetActivity;
import com.ralrono.zhibo.activity.ShopProductListActivity;
import com.ralrono.zhibo.activity.SuggestBackActivity;
import com.ralrono.zhibo.activity.TeachLessonActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The Mine tab (page 4 of the home screen): the user's header, the lecturer-only entries and every row. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @After
    public void settle() {
        // Runs after every test, failed ones included.
        Backend.settle();
    }

    /** Opens the home screen and taps the "mine" item of the bottom navigation. */
    private HomeActivity openMine() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.bottomNavigationView.findViewById(R.id.navigation_mine).performClick();
        // mine_set is null until the Mine page view exists, so the condition waits for it.
        Backend.idleUntil(() -> home.findViewById(R.id.mine_set) != null);
        return home;
    }

    private String opened(HomeActivity home, int row) {
        // Robolectric's getNextStartedActivity returns null when nothing was started, so a row
        // that starts no activity fails here with a NullPointerException.
        home.findViewById(row).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void userHeaderBadgeAndRows() throws Exception {
        Backend.start();
        String mobile = Backend.register();
        String token = Backend.login(mobile);
        String unread = Backend.call("GET", "/admin/admin/sys/message/count/query", null, token).getString("data");
        HomeActivity home = openMine();

        // The name is 用户 plus the characters from index 7 on. For an 11-digit number "13800001234"
        // that gives 用户1234.
        assertEquals("用户" + mobile.substring(7), ((TextView) home.findViewById(R.id.userName)).getText().toString());
        assertEquals(mobile, ((TextView) home.findViewById(R.id.mine_signature)).getText().toString());
        // A plain user sees no member mark and neither lecturer entry.
        assertEquals(View.GONE, home.findViewById(R.id.mine_iv_member).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.mine_publish_course).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.mine_teach_course).getVisibility());
        ImageView head = home.findViewById(R.id.mine_head_img);
        // The head image is loaded asynchronously, so the test waits for a drawable.
        Backend.idleUntil(() -> head.getDrawable() != null);

        // 未读消息数画在消息图标上（QBadgeView 贴在父布局的浮层里）
        ImageView message = home.findViewById(R.id.iv_mine_message);
        // The badge lives in the ViewGroupOverlay of the icon's parent, reached through its
        // private mOverlayViewGroup field.
        ViewGroup overlay = ReflectionHelpers.getField(((ViewGroup) message.getParent()).getOverlay(), "mOverlayViewGroup");
        Backend.idleUntil(() -> overlay.getChildCount() > 0);
        // The badge is taken as the first overlay child. Its text must equal the server's unread
        // count.
        TextView badge = (TextView) overlay.getChildAt(0);
        assertEquals(unread, badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        assertEquals(MemberOpenActivity.class.getName(), opened(home, R.id.mine_member));
        assertEquals(SetActivity.class.getName(), opened(home, R.id.mine_set));
        assertEquals(MyReleaseActivity.class.getName(), opened(home, R.id.mine_release));
        assertEquals(MyReplyActivity.class.getName(), opened(home, R.id.my_reply));
        assertEquals(MyIntroduceActivity.class.getName(), opened(home, R.id.mine_introduce));
        assertEquals(SuggestBackActivity.class.getName(), opened(home, R.id.mine_feedback));
        assertEquals(OrderListActivity.class.getName(), opened(home, R.id.mine_order));
        assertEquals(ShopProductListActivity.class.getName(), opened(home, R.id.mine_shall_enreance));
        assertEquals(MineFoucsActivity.class.getName(), opened(home, R.id.mine_foucs_concern));
        // Tapping the head image opens the personal info screen.
        assertEquals(PersonalInfoActivity.class.getName(), opened(home, R.id.mine_head_img));

        // "我的课程" 转到课程页
        home.findViewById(R.id.mine_course).performClick();
        // "我的课程" switches the ViewPager to page 1 and selects the course item in the bottom
        // navigation.
        assertEquals(1, home.viewPager.getCurrentItem());
        assertEquals(R.id.navigation_course, home.bottomNavigationView.getSelectedItemId());
    }

    @Test
    public void vipMarkAndLecturerEntries() throws Exception {
        Backend.start();
        Backend.login(Backend.VIP_MOBILE);
        HomeActivity vip = openMine();
        assertEquals(View.VISIBLE, vip.findViewById(R.id.mine_iv_member).getVisibility());
        // A member sees the member mark but neither lecturer entry nor the divider line above the
        // lecturer row.
        assertEquals(View.GONE, vip.findViewById(R.id.mine_publish_course).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.line_mine_teach_course).getVisibility());

        // The second login is followed by a new HomeActivity, so the lecturer's header and rows
        // come from a new load.
        Backend.login(Backend.LECTURER_MOBILE);
        HomeActivity lecturer = openMine();
        assertEquals(View.GONE, lecturer.findViewById(R.id.mine_iv_member).getVisibility());
        assertEquals(View.VISIBLE, lecturer.findViewById(R.id.mine_teach_course).getVisibility());
        assertEquals(View.VISIBLE, lecturer.findViewById(R.id.line_mine_teach_course).getVisibility());
        // The lecturer's publish and teach rows start their own screens. The header shows the
        // lecturer's name, not 用户 plus digits.
        assertEquals(PublishCourseActivity.class.getName(), opened(lecturer, R.id.mine_publish_course));
        assertEquals(TeachLessonActivity.class.getName(), opened(lecturer, R.id.mine_teach_course));
        assertEquals("王老师", ((TextView) lecturer.findViewById(R.id.userName)).getText().toString());
    }

    @Test
    public void messageCountAfterLeaving() throws Exception {
        Backend.start();
        Backend.login(Backend.register());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Settling first leaves only the Mine page's own requests pending when the activity is
        // destroyed.
        Backend.settle();
        controller.get().findViewById(R.id.navigation_mine).performClick();
        // 未读消息数还没返回就离开：不再画数字标
        controller.pause().stop().destroy();
        // The test passes only if handling the late reply on the destroyed screen throws nothing.
        Backend.settle();
    }
}
