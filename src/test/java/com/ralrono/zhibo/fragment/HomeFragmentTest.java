/*
 * Tests the home tab against Backend data fetched with the same token: the unread count, the first
 * recommended course, and two newly published courses. It checks the recommendation cards, the ad
 * banner, the category tabs with their grids, the message badge, and the intents for course
 * detail, shop and messages. It then switches to the teacher cards and pulls to refresh. The
 * second test clicks the tabs before any reply arrives, then leaves while a rebuilt home page is
 * still waiting.
 */
package com.ralrono.zhibo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrono.zhibo.Backend;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.activity.CourseDetailActivity;
import com.ralrono.zhibo.activity.HomeActivity;
import com.ralrono.zhibo.activity.LecturerDetailActivity;
import com.ralrono.zhibo.activity.MessageActivity;
import com.ralrono.zhibo.activity.ShopProductListActivity;
import com.ralrono.zhibo.bean.MessageInfo;
import com.ralrono.zhibo.bean.RecommendCourseInfo;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The home tab: recommended courses and teachers, ads, category grids, message badge, shop entry, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @After
    public void settleRequests() {
        // Runs after every test, failed ones included.
        Backend.settle();
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        // Returns an empty list while the grid has no adapter, and assumes every item is an
        // ItemCourse.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add(((RecommendCourseInfo.ItemRecommend.ItemCourse) grid.getAdapter().getItem(i)).getCourseName());
        }
        return names;
    }

    /** The number QBadgeView shows over the target (it lives in the overlay of the target's parent). */
    private static String badge(View target) {
        // Reads the private mOverlayViewGroup of the parent's ViewGroupOverlay through reflection.
        // It returns the text of the first visible child, or null when no child is visible.
        ViewGroup overlay = ReflectionHelpers.getField(((ViewGroup) target.getParent()).getOverlay(), "mOverlayViewGroup");
        for (int i = 0; i < overlay.getChildCount(); i++) {
            if (overlay.getChildAt(i).getVisibility() == View.VISIBLE) {
                return ((TextView) overlay.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void homeTab() throws Exception {
        Backend.start();
        String publicCourse = "语言公开" + Backend.newMobile(), vipCourse = "技能会员" + Backend.newMobile();
        Backend.publish(publicCourse, "2", "1", "2", "2031-02-01 10:00", "2031-02-01 11:00");
        Backend.publish(vipCourse, "1", "2", "1", "2031-02-01 10:00", "2031-02-01 11:00");
        String token = Backend.login(Backend.register());
        // The unread count comes from the API with the same token, so the badge is compared with
        // the server's value and not with a fixed number.
        String unread = Backend.call("GET", "/admin/admin/sys/message/count/query", null, token).getString("data");
        // The expected first card is the first course of the ifRecommend=1 list.
        String recommended = Backend.call("POST", "/course/app/course/list", "{\"ifRecommend\":1}", token)
                .getJSONObject("data").getJSONArray("courseList").getJSONObject(0).getString("courseName");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup cards = home.findViewById(R.id.lv_recommend);
        GridView publicGrid = home.findViewById(R.id.gv_home_public), vipGrid = home.findViewById(R.id.gv_home_vip);
        View message = home.findViewById(R.id.iv_message_home);
        // The condition waits for both the cards and the member grid before anything is checked.
        Backend.idleUntil(() -> cards.getChildCount() > 0 && names(vipGrid).contains(vipCourse));
        Backend.idleUntil(() -> badge(message) != null);
        assertEquals(unread, badge(message));
        assertEquals(recommended, ((TextView) cards.getChildAt(0).findViewById(R.id.tv_detail)).getText().toString());
        Banner banner = home.findViewById(R.id.banner);
        // The banner's first child is its ViewPager. Three pages are expected, matching three ads.
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());// 轮播图页数 = 广告数

        // 分类页签：第二个分类的公开课
        TabLayout publicTabs = home.findViewById(R.id.tab_course_selected);
        // Four category tabs are expected. The public course is absent under the first tab and
        // shows up only after tab index 1 is selected.
        assertEquals(4, publicTabs.getTabCount());
        assertTrue(!names(publicGrid).contains(publicCourse));
        publicTabs.getTabAt(1).select();
        Backend.idleUntil(() -> names(publicGrid).contains(publicCourse));

        // 推荐课程卡片、商城入口、消息
        cards.getChildAt(0).performClick();
        // getNextStartedActivity hands each started intent back once, in order, so each click is
        // followed by exactly one read.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(recommended, ((RecommendCourseInfo.ItemRecommend.ItemCourse) detail.getSerializableExtra("courseInfo")).getCourseName());
        home.findViewById(R.id.shoping_mall_entry).performClick();
        assertEquals(ShopProductListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        message.performClick();
        // MessageActivity is built from the intent that the message icon started.
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView msgList = messages.findViewById(R.id.lv_message);
        Backend.idleUntil(() -> msgList.getAdapter() != null);
        // The number of messages listed must equal the unread count, and the last item is the 欢迎使用
        // message.
        assertEquals(Integer.parseInt(unread), msgList.getAdapter().getCount());
        assertEquals("欢迎使用", ((MessageInfo.ItemMessage.ItemMsg) msgList.getAdapter().getItem(msgList.getAdapter().getCount() - 1)).getMsgTitle());

        // 推荐老师，点老师进入讲师详情
        home.findViewById(R.id.ll_teacher).performClick();
        View teacherRow = cards.getChildAt(0).findViewById(0);
        assertTrue(((TextView) cards.getChildAt(0).findViewById(R.id.teacher_name)).getText().length() > 0);
        teacherRow.performClick();
        Intent teacher = shadowOf(home).getNextStartedActivity();
        // The lecturer screen is opened with inputType "home". Its first course is expected to be
        // vipCourse.
        assertEquals("home", teacher.getStringExtra("inputType"));
        LecturerDetailActivity lecturer = Robolectric.buildActivity(LecturerDetailActivity.class, teacher).setup().get();
        ListView teacherCourses = lecturer.findViewById(R.id.lv_speaker_course);
        Backend.idleUntil(() -> teacherCourses.getAdapter() != null);
        assertEquals(vipCourse, ((RecommendCourseInfo.ItemRecommend.ItemCourse) teacherCourses.getAdapter().getItem(0)).getCourseName());

        // 下拉刷新：回到推荐课程
        ViewGroup refresh = home.findViewById(R.id.refreshLayout_home);
        // Scrolling the content to the top first makes the downward drag pull the refresh layout
        // instead of scrolling the content.
        refresh.getChildAt(0).scrollTo(0, 0);// 先滚回顶部
        // The drag runs from y 50 to y 400, a pull down.
        Backend.swipe(refresh, 100, 50, 100, 400);
        // Refreshing clears the cards at once, before any reply. They come back once the reply is
        // handled.
        assertEquals(0, cards.getChildCount());
        Backend.idleUntil(() -> cards.getChildCount() > 0);
        assertEquals(recommended, ((TextView) cards.getChildAt(0).findViewById(R.id.tv_detail)).getText().toString());
    }

    @Test
    public void tabsBeforeRepliesAndRepliesAfterLeaving() throws Exception {
        Backend.start();
        Backend.login(Backend.register());
        // Only create() is called, so the lifecycle callback is registered before the fragment
        // views exist; setup() would create them first.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof HomeFragment) {// 首页刚打开，推荐课程、推荐老师还没返回时点页签：列表空着
                    // The callback unregisters itself, so the clicks run once, for the first
                    // HomeFragment view.
                    fm.unregisterFragmentLifecycleCallbacks(this);
                    v.findViewById(R.id.ll_teacher).performClick();
                    v.findViewById(R.id.ll_course).performClick();
                    assertEquals(0, ((ViewGroup) v.findViewById(R.id.lv_recommend)).getChildCount());
                }
            }
        }, false);
        // Finishes the remaining lifecycle steps by hand.
        HomeActivity home = controller.start().postCreate(null).resume().visible().get();
        Backend.settle();
        // 首页重建，请求还没返回就离开：返回的数据不再处理
        home.viewPager.setCurrentItem(4, false);
        home.findViewById(R.id.navigation_home).performClick();
        controller.pause().stop().destroy();
        Backend.settle();
    }
}
