/*
 * Drives the lecturer's teaching screen against the test backend. Each test starts the backend,
 * logs in the lecturer and publishes a live course before it builds the activity, and the
 * after-hook lets outstanding requests settle. The first test checks the screen against the
 * backend's own answer to the same published-course query, then follows the live button into the
 * streaming room. The second test presses that button before the list arrives, then checks that
 * the list which arrives can be written with Java serialization.
 */
package com.ralrono.zhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ralrono.zhibo.activity.stream.BaseStreamActivityTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ralrono.zhibo.Backend;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.activity.stream.BaseStreamActivity;
import com.ralrono.zhibo.activity.stream.BaseStreamActivityTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

/** 我的授课：讲师看到当前（或下一节）直播课和已发布的课程，点“开始直播”进入直播间。 */
@RunWith(RobolectricTestRunner.class)
public class TeachLessonActivityTest {

    /**
     * Runs after every test, so requests still in flight from one test do not spill into the next.
     */
    @After
    public void settleRequests() {
        Backend.settle();
    }

    @Test
    public void lecturerSeesPlannedCourseAndGoesLive() throws Exception {
        Backend.start();
        String token = Backend.login(Backend.LECTURER_MOBILE);
        BaseStreamActivityTest.liveCourse();
        // Fetches the same first page of ten that the screen asks for. The expected title,
        // schedule name, countdown and list length therefore come from the backend, not from fixed
        // strings.
        JSONObject mine = Backend.call("POST", "/course/app/course/myPublish", "{\"pageNumber\":\"1\",\"pageSize\":\"10\"}", token)
                .getJSONObject("data");

        final TeachLessonActivity activity = Robolectric.buildActivity(TeachLessonActivity.class).setup().get();
        // The adapter is set only after the reply has been handled, so waiting for it also means
        // the header fields are filled.
        Backend.idleUntil(() -> ((ListView) activity.findViewById(R.id.my_publish_course)).getAdapter() != null);
        assertEquals(mine.getString("justCourseName"), text(activity, R.id.teach_lesson_title));
        assertEquals(mine.getString("justScheduleName"), text(activity, R.id.teach_lesson_course_name));
        assertEquals(mine.getString("diffTime"), text(activity, R.id.teach_lesson_diff_time));
        assertEquals(mine.getJSONArray("courseList").length(),
                ((ListView) activity.findViewById(R.id.my_publish_course)).getAdapter().getCount());

        activity.findViewById(R.id.teach_lesson_direct).performClick();
        Backend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseStreamActivity.class.getName(), live.getComponent().getClassName());
        String anchorId = Backend.call("GET", "/user/app/user/info", null, token).getJSONObject("data").getString("userId");
        // The AnchorId extra is a long, but the user info returns the id as a string, so the
        // string is parsed before comparing. A missing extra yields the default 0 and fails the
        // check.
        assertEquals(Long.parseLong(anchorId), live.getLongExtra("AnchorId", 0));
        // The push URL may have any host, but it must end in /live/ followed by the lecturer's
        // user id.
        assertTrue(live.getStringExtra("PushStreamURL").matches("rtmp://.+/live/" + anchorId));
    }

    @Test
    public void liveButtonBeforeTheListAnswersAndTheListCanBePassedOn() throws Exception {
        Backend.start();
        Backend.login(Backend.LECTURER_MOBILE);
        BaseStreamActivityTest.liveCourse();
        // 课程列表尚未返回时点“开始直播”
        final TeachLessonActivity activity = Robolectric.buildActivity(TeachLessonActivity.class).create().start().resume().get();
        activity.findViewById(R.id.teach_lesson_direct).performClick();
        assertEquals("没有直播课程", ShadowToast.getTextOfLatestToast());
        // 返回的列表（含课程条目）可序列化传递
        Backend.idleUntil(() -> activity.myPublishedCouserInfo != null);
        assertTrue(activity.myPublishedCouserInfo.getData().getCourseList().size() > 0);
        // Writing to an in-memory stream throws NotSerializableException if any object reachable
        // from the info, including the course entries, cannot be serialized, and that fails the
        // test.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(activity.myPublishedCouserInfo);
    }
}
