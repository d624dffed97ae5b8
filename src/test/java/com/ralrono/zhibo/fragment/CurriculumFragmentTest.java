/*
 * Tests the timetable tab. Two courses are published on two days of the current Sunday-based week,
 * and both are followed through direct API calls. The UI then filters the list by one day, by
 * "all" and by cancel. The last part unfollows by swiping left, and the remaining follow list is
 * read back from the server.
 */
package com.ralrono.zhibo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrono.zhibo.Backend;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.activity.HomeActivity;
import com.ralrono.zhibo.bean.AttentionCourseInfo;
import com.ralrono.zhibo.view.NoScroolGridView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** The timetable page: the followed courses, the week calendar filter (a day, "all", cancel), swipe and delete to unfollow. */
@RunWith(RobolectricTestRunner.class)
public class CurriculumFragmentTest {

    @After
    public void settleRequests() {
        // Runs after every test, failed ones included, so pending work is settled each time.
        Backend.settle();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Returns an empty list while the adapter is null, and assumes every item is an ItemFocus.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((AttentionCourseInfo.ItemAttention.ItemFocus) list.getAdapter().getItem(i)).getCourseName());
        }
        return names;
    }

    @Test
    public void followedCoursesFilteredByDayAndUnfollowedBySwipe() throws Exception {
        Backend.start();
        // 本周（周日开始）的两天：今天和另一天
        LocalDate today = LocalDate.now();
        // getValue() gives Monday=1 … Sunday=7, and % 7 maps Sunday to 0. On a Wednesday (3)
        // sunday is today − 3; on a Sunday it is today.
        LocalDate sunday = today.minusDays(today.getDayOfWeek().getValue() % 7);
        // When today is Sunday, sunday equals today, so Monday is used to keep the two days
        // distinct.
        LocalDate other = today.getDayOfWeek() == DayOfWeek.SUNDAY ? today.plusDays(1) : sunday;
        String a = "课表甲" + Backend.newMobile(), b = "课表乙" + Backend.newMobile();
        // publish returns the course id, which the follow call below needs.
        String idA = Backend.publish(a, "1", "1", "1", today + " 20:00", today + " 21:00");
        String idB = Backend.publish(b, "1", "1", "1", other + " 08:00", other + " 09:00");
        String token = Backend.login(Backend.register());
        Backend.call("GET", "/course/app/course/myAttention/add/" + idA, null, token);
        Backend.call("GET", "/course/app/course/myAttention/add/" + idB, null, token);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.navigation_curriculum).performClick();
        // lv_curriculum is null until the page view exists, so the null check comes before
        // names().
        Backend.idleUntil(() -> home.findViewById(R.id.lv_curriculum) != null
                && names(home.findViewById(R.id.lv_curriculum)).size() == 2);
        ListView list = home.findViewById(R.id.lv_curriculum);
        // The timetable is page 2 of the ViewPager.
        assertEquals(2, home.viewPager.getCurrentItem());
        assertTrue(names(list).contains(a) && names(list).contains(b));

        // 打开日历，选另一天：只剩乙
        View dateView = home.findViewById(R.id.ll_dateView);
        home.findViewById(R.id.cb_curriculum_calendar).performClick();
        assertEquals(View.VISIBLE, dateView.getVisibility());
        NoScroolGridView days = home.findViewById(R.id.data_grid);
        // The grid cell index is the number of days since Sunday. This assumes the first cell is
        // Sunday; for a Monday the index is 1.
        int position = (int) (other.toEpochDay() - sunday.toEpochDay());
        // The position is passed as both the position and the id.
        days.performItemClick(days.getChildAt(position), position, position);
        assertEquals(0, list.getChildCount());// 等结果时旧行不再显示（列表已清空，左滑删除旧行会越界）
        Backend.idleUntil(() -> names(list).size() == 1);
        assertEquals(b, names(list).get(0));
        // The header shows the chosen day as yyyy年MM月dd日 followed by 课程.
        assertEquals(other.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")) + "课程",
                ((TextView) home.findViewById(R.id.select_date_course)).getText().toString());
        // Choosing a day also collapses the calendar.
        assertEquals(View.GONE, dateView.getVisibility());

        // "全部"：两门课都回来；"取消"：收起日历
        home.findViewById(R.id.cb_curriculum_calendar).performClick();
        home.findViewById(R.id.data_all).performClick();
        Backend.idleUntil(() -> names(list).size() == 2);
        assertEquals("全部课程", ((TextView) home.findViewById(R.id.select_date_course)).getText().toString());
        home.findViewById(R.id.cb_curriculum_calendar).performClick();
        assertEquals(View.VISIBLE, dateView.getVisibility());
        home.findViewById(R.id.data_cancel).performClick();
        assertEquals(View.GONE, dateView.getVisibility());

        // 左滑第一行，点删除：取消关注
        String first = names(list).get(0);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // The vertical centre of the first row; the swipe moves left from x 250 to x 50 at that
        // height.
        float y = row.getTop() + row.getHeight() / 2f;
        Backend.swipe(list, 250, y, 50, y);
        // The delete button is taken as the row's last child, which the swipe reveals.
        Button delete = (Button) row.getChildAt(row.getChildCount() - 1);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        Backend.idleUntil(() -> names(list).size() == 1);
        assertTrue(!names(list).contains(first));
        // The server's follow list is checked too, so the unfollow must have reached the backend
        // and not only the UI.
        JSONObject left = Backend.call("POST", "/course/app/course/myAttention/list", "{}", token);
        assertEquals(1, left.getJSONObject("data").getJSONArray("courseList").length());
    }
}
