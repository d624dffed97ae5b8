/*
 * Drives the course tab of HomeActivity against Backend. Twelve courses carry a tag from
 * Backend.newMobile(), so the assertions can compare exact names: eleven live courses and one
 * recorded member course. The first test walks the first page of 10 rows, a drawer filter that
 * narrows to one row, a reset, paging to 12 rows, and a rebuild after switching tabs. The second
 * test leaves the screen while the rebuilt page's requests are outstanding and has no assertions,
 * so it passes as long as nothing throws.
 */
package com.ralrono.zhibo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ralrono.zhibo.Backend;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.activity.HomeActivity;
import com.ralrono.zhibo.bean.RecommendCourseInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The course tab: the catalogue, the drawer filter (category, live/recorded, public/VIP, reset, confirm) and load-more paging. */
@RunWith(RobolectricTestRunner.class)
public class CourseFragmentTest {

    @After
    public void settleRequests() {
        Backend.settle();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // The adapter is null before the first reply, which gives an empty list instead of an
        // exception. The cast assumes every adapter item is an ItemCourse.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((RecommendCourseInfo.ItemRecommend.ItemCourse) list.getAdapter().getItem(i)).getCourseName());
        }
        return names;
    }

    /** Lets the drawer's slide run: time passes and the window is drawn frame by frame. */
    private static void settle(HomeActivity home) {
        // 40 steps of 20 ms move the main looper 800 ms ahead. Each step draws onto a 1×1 bitmap,
        // which keeps the draws cheap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            home.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * rg_course_type holds rows of RadioButtons. Every button whose text equals name is clicked.
     * When there is no match, nothing is clicked and nothing fails here.
     */
    private static void clickCategory(HomeActivity home, String name) {
        ViewGroup rows = home.findViewById(R.id.rg_course_type);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (name.equals(((RadioButton) row.getChildAt(j)).getText().toString())) {
                    row.getChildAt(j).performClick();
                }
            }
        }
    }

    @Test
    public void catalogueFilterAndLoadMore() throws Exception {
        Backend.start();
        String tag = Backend.newMobile();
        // 11 live courses plus one recorded course, all in category "4", make 12. The first page
        // shows 10, so 2 are left for load-more.
        for (int i = 1; i <= 11; i++) {
            Backend.publish("辅导直播" + i + "-" + tag, "4", "1", "1", "2031-03-01 10:00", "2031-03-01 11:00");
        }
        String recordedVip = "辅导录播会员-" + tag;
        Backend.publish(recordedVip, "4", "2", "2", "2031-03-01 10:00", "2031-03-01 11:00");
        Backend.login(Backend.register());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.navigation_course).performClick();
        ListView list = home.findViewById(R.id.lv_course);
        // The condition also waits for category rows, because clickCategory later needs the radio
        // buttons to exist.
        Backend.idleUntil(() -> names(list).size() == 10 && ((ViewGroup) home.findViewById(R.id.rg_course_type)).getChildCount() > 0);
        // The course tab is page 1 of the ViewPager.
        assertEquals(1, home.viewPager.getCurrentItem());
        // The last published course is expected at the top. At 236 the first one published is
        // expected last, at index 11.
        assertEquals(recordedVip, names(list).get(0));

        // 筛选：考试辅导 + 录播 + 会员课
        DrawerLayout drawer = home.findViewById(R.id.dl);
        CheckBox screen = home.findViewById(R.id.cb_course_screen);
        screen.performClick();
        settle(home);
        // The drawer is checked only after settle(home), since its slide needs time and frames to
        // finish.
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        assertTrue(screen.isChecked());
        clickCategory(home, "考试辅导");
        home.findViewById(R.id.dl_rb_record).performClick();
        home.findViewById(R.id.dl_rb_vip).performClick();
        home.findViewById(R.id.dl_sure).performClick();
        // Only the recorded member course matches the category, recorded and member filters
        // together.
        Backend.idleUntil(() -> names(list).size() == 1);
        assertEquals(recordedVip, names(list).get(0));
        settle(home);
        assertTrue(!drawer.isDrawerOpen(Gravity.RIGHT));

        // 重置后只选分类：第一页 10 门，上拉加载其余 2 门
        screen.performClick();
        // Reset must uncheck the member button and clear the radio state, otherwise clicking the
        // same recorded button again at 226 would not check it.
        home.findViewById(R.id.dl_reset).performClick();
        assertTrue(!((RadioButton) home.findViewById(R.id.dl_rb_vip)).isChecked());
        home.findViewById(R.id.dl_rb_record).performClick();   // 重置后可以再选同一项
        assertTrue(((RadioButton) home.findViewById(R.id.dl_rb_record)).isChecked());
        // A second reset, so that the next query filters by category alone and again returns 10 +
        // 2 courses.
        home.findViewById(R.id.dl_reset).performClick();
        clickCategory(home, "考试辅导");
        home.findViewById(R.id.dl_sure).performClick();
        Backend.idleUntil(() -> names(list).size() == 10);
        // Selecting row 9, the last of 10, puts the list at its end, so the upward drag reaches
        // load-more instead of scrolling.
        list.setSelection(9);// 滚到底部
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The drag runs from y 300 to y 50, an upward pull on the refresh layout.
        Backend.swipe(home.findViewById(R.id.refreshLayout), 100, 300, 100, 50);
        Backend.idleUntil(() -> names(list).size() == 12);
        assertEquals("辅导直播1-" + tag, names(list).get(11));

        // 换到"我的"再回来：课程页重建，重新从第一页列出
        home.findViewById(R.id.navigation_mine).performClick();
        settle(home);
        home.findViewById(R.id.navigation_course).performClick();
        // The view is looked up again because the rebuilt page has a new ListView, and the old
        // list reference no longer shows it.
        Backend.idleUntil(() -> names(home.findViewById(R.id.lv_course)).size() == 10);
    }

    @Test
    public void repliesAfterLeaving() throws Exception {
        Backend.start();
        Backend.login(Backend.register());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // The first requests are settled before switching tabs, so at destroy only the rebuilt
        // page's requests are outstanding.
        Backend.settle();
        home.findViewById(R.id.navigation_mine).performClick();
        settle(home);// 翻页结束，课程页的视图被 ViewPager 销毁
        home.findViewById(R.id.navigation_curriculum).performClick();// 课程页重建，重新请求列表和分类
        // 请求还没返回就离开：返回的数据不再处理
        controller.pause().stop().destroy();
        // The replies are settled after destroy. The test passes only if handling them on the
        // destroyed page throws nothing.
        Backend.settle();
    }
}
