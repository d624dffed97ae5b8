/*
 * Opens the plain pages under the Mine tab and checks their titles and fixed content. The back
 * button test confirms that the title bar finishes the activity. Only the focus test starts the
 * backend, since it needs an account, two published courses and a lecturer. It then follows a list
 * tap into the lecturer page.
 */
package com.ralrono.zhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrono.zhibo.Backend;
import com.ralrono.zhibo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plain pages behind the Mine tab: my recommend, feedback and version info open with their titles; my focus lists my courses' lecturers. */
@RunWith(RobolectricTestRunner.class)
public class MineInfoPagesTest {

    /**
     * Settles the backend after every test, including those that never started it.
     */
    @After
    public void settle() {
        Backend.settle();
    }

    /**
     * Joins the Chinese and English title views with "/", so one assertion covers both.
     */
    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title_ch)).getText() + "/" + ((TextView) a.findViewById(R.id.title_en)).getText();
    }

    @Test
    public void myRecommend() {
        MyIntroduceActivity a = Robolectric.buildActivity(MyIntroduceActivity.class).setup().get();
        assertEquals("我的推荐/MY RECOMMEND", title(a));
        // The recommend list stays without an adapter, so it shows no rows.
        assertNull(((ListView) a.findViewById(R.id.my_recommend_content)).getAdapter());
        a.findViewById(R.id.title_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void feedback() {
        SuggestBackActivity a = Robolectric.buildActivity(SuggestBackActivity.class).setup().get();
        assertEquals("意见反馈/FEEDBACK", title(a));
        a.findViewById(R.id.title_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void editionInfo() {
        EditionInfoActivity a = Robolectric.buildActivity(EditionInfoActivity.class).setup().get();
        assertEquals("版本信息/VERSION", title(a));
        LinearLayout msg = a.findViewById(R.id.ll_edition_msg);
        // The version block holds exactly one text view, and it carries the current-edition string
        // resource.
        assertEquals(1, msg.getChildCount());
        assertEquals(a.getString(R.string.account_edition_current), ((TextView) msg.getChildAt(0)).getText().toString());
    }

    @Test
    public void myFocusListsTheLecturersOfMyCoursesAndOpensOne() throws Exception {
        Backend.start();
        String token = Backend.login(Backend.register());
        String course = null;
        // Publishes two courses and adds each one to the account's attention list; course ends up
        // holding the second course's id.
        for (String name : new String[]{"关注一", "关注二"}) {
            course = Backend.publish(name, "1", "1", "2", "2031-01-01 10:00", "2031-01-01 11:00");
            Backend.call("GET", "/course/app/course/myAttention/add/" + course, null, token);
        }
        // The lecturer is looked up through the last course's anchorId, so the expected name comes
        // from the server and not from the test.
        String anchorId = Backend.call("GET", "/course/app/course/info/" + course, null, token).getJSONObject("data").getString("anchorId");
        String anchorName = Backend.call("GET", "/user/anchor/queryInfo/byAnchorId/" + anchorId, null, token)
                .getJSONObject("data").getString("anchorName");

        MineFoucsActivity a = Robolectric.buildActivity(MineFoucsActivity.class).setup().get();
        assertEquals("我的关注", ((TextView) a.findViewById(R.id.title_ch)).getText().toString());
        ListView list = a.findViewById(R.id.mine_foucs);
        // The adapter is set only once the backend reply has been handled, so its presence marks
        // the load as finished.
        Backend.idleUntil(() -> list.getAdapter() != null);
        // Two attended courses yield a single row, so the list holds one entry per lecturer here,
        // not one per course.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(anchorName, list.getAdapter().getItem(0));
        // Clicks position 0 with no child view, which is enough for the list's item-click
        // listener.
        list.performItemClick(null, 0, 0);
        Backend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Builds the lecturer page from the intent the focus list started, so the name shown there
        // comes from the extras it passed.
        LecturerDetailActivity lecturer = Robolectric.buildActivity(LecturerDetailActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(anchorName, ((TextView) lecturer.findViewById(R.id.lecturer_name)).getText().toString());
    }
}
