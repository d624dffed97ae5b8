/*
 * Opens the course detail screen with a course item fetched from the backend's list endpoint and
 * parsed by Gson. It then checks what the screen loads and where its buttons lead. Courses are
 * published through Backend.publish with pairs of start and end times, and a user is registered
 * and logged in before the screen opens. The tests cover chapters and tabs, enrolment surviving a
 * reopen, writing and listing an evaluation, the lecturer page, the member-only rule for live
 * courses, and taps made before any detail response has arrived. Backend.idleUntil waits on screen
 * state wherever a check depends on a response.
 */
package com.ralrono.zhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrono.zhibo.Backend;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.activity.player.PullStreamActivity;
import com.ralrono.zhibo.bean.RecommendCourseInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** Course detail: info, teacher, chapters, related courses, follow, evaluate, all evaluations, the teacher; the membership rule. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {

    @After
    public void settleRequests() {
        Backend.settle();
    }

    /**
     * Minute-precision form that publish takes, e.g. "2031-01-01 10:00".
     */
    private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** The list item the course lists hand to the detail screen, as the app parses it. */
    private static RecommendCourseInfo.ItemRecommend.ItemCourse item(String name) throws Exception {
        // Lists courses by name without a token; every course name carries a fresh
        // Backend.newMobile suffix, so get(0) below is expected to be the course just published.
        String list = Backend.raw("POST", "/course/app/course/list", new JSONObject().put("courseName", name).toString(), null);
        return new Gson().fromJson(list, RecommendCourseInfo.class).getData().getCourseList().get(0);
    }

    private static ActivityController<CourseDetailActivity> open(String name) throws Exception {
        // The parsed item travels as a serializable extra under the key courseInfo.
        Intent intent = new Intent().putExtra("courseInfo", item(name));
        return Robolectric.buildActivity(CourseDetailActivity.class, intent).setup();
    }

    /**
     * Works for any activity, but the view with that id must be a TextView or the cast fails.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailFollowEvaluateAndTeacher() throws Exception {
        Backend.start();
        String name = "详情课" + Backend.newMobile(), related = "相关课" + Backend.newMobile();
        // The related course gets one time pair; the main course gets two, which is where the two
        // chapters counted below come from.
        Backend.publish(related, "2", "1", "2", "2031-01-01 10:00", "2031-01-01 11:00");
        Backend.publish(name, "1", "1", "1", "2031-01-01 10:00", "2031-01-01 11:00", "2031-01-08 10:00", "2031-01-08 11:00");
        Backend.login(Backend.register());

        ActivityController<CourseDetailActivity> controller = open(name);
        CourseDetailActivity detail = controller.get();
        // One condition waits for the chapter rows, the spec text and the teacher name, because
        // all three must be in before the text checks below.
        Backend.idleUntil(() -> ((ViewGroup) detail.findViewById(R.id.subtle_ll_chapter)).getChildCount() == 2
                && "特色".equals(text(detail, R.id.subtle_spec)) && "王老师".equals(text(detail, R.id.teacher_name)));
        assertEquals(name, text(detail, R.id.subtle_title));
        assertEquals("新手", text(detail, R.id.subtle_suit));
        assertEquals("立即报名", text(detail, R.id.enroll_focus));
        TabLayout tabs = detail.findViewById(R.id.tab_course_detail);
        tabs.getTabAt(1).select();
        // Tab 1 shows the directory, with one entry per chapter, so there are two.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.ll_course_directory)).getChildCount());
        tabs.getTabAt(2).select();
        // Waits for at least one related row after choosing tab 2, then reads the first row's
        // title.
        Backend.idleUntil(() -> ((ViewGroup) detail.findViewById(R.id.lv_course_correlate)).getChildCount() > 0);
        assertEquals(related, ((TextView) ((ViewGroup) detail.findViewById(R.id.lv_course_correlate)).getChildAt(0)
                .findViewById(R.id.tv_detail)).getText().toString());
        tabs.getTabAt(0).select();

        // 报名：按钮变为已报名，重新打开仍是
        detail.findViewById(R.id.enroll_focus).performClick();
        Backend.idleUntil(() -> "已报名".equals(text(detail, R.id.enroll_focus)));
        // After enrolling, the button shows the enrolled text and is no longer clickable.
        assertFalse(detail.findViewById(R.id.enroll_focus).isClickable());
        // A freshly built screen for the same course also shows enrolled, so the state comes from
        // the backend rather than from the first screen's views.
        CourseDetailActivity again = open(name).get();
        Backend.idleUntil(() -> "已报名".equals(text(again, R.id.enroll_focus)));

        // 写评价：空内容被拒，四星加内容提交后关闭，回到详情看到评价
        detail.findViewById(R.id.course_detail_comment).performClick();
        Intent evaluate = shadowOf(detail).getNextStartedActivity();
        // Robolectric records started intents without launching them, so the recorded intent is
        // replayed into a separately built evaluation activity.
        EvaluteCourseActivity form = Robolectric.buildActivity(EvaluteCourseActivity.class, evaluate).setup().get();
        // Submitting with no text is refused with a toast asking for an evaluation.
        form.findViewById(R.id.btn_evalute_course_submit).performClick();
        assertEquals("请填写课程评价", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.cb_comment_star4).performClick();
        // Choosing the fourth star sets the score label to "4分".
        assertEquals("4分", text(form, R.id.comment_score));
        ((EditText) form.findViewById(R.id.et_evalute_leave_message)).setText("讲得清楚");
        form.findViewById(R.id.btn_evalute_course_submit).performClick();
        Backend.idleUntil(form::isFinishing);
        // Takes the detail activity through pause to resume, as returning from the form would; the
        // comment list is then expected to show the new evaluation.
        controller.pause().stop().restart().start().resume();
        ViewGroup comments = detail.findViewById(R.id.lv_student_comment);
        Backend.idleUntil(() -> comments.getChildCount() == 1);
        assertEquals("讲得清楚", ((TextView) comments.getChildAt(0).findViewById(R.id.comment_content)).getText().toString());

        // 全部评价
        detail.findViewById(R.id.iv_course_evalute).performClick();
        CourseEvaluteActivity all = Robolectric.buildActivity(CourseEvaluteActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The full evaluations screen lists exactly the one evaluation written above.
        assertEquals(1, ((ListView) all.findViewById(R.id.lv_course_evalute)).getAdapter().getCount());

        // 讲师：其课程列表
        detail.findViewById(R.id.iv_lecturer_introduce).performClick();
        LecturerDetailActivity lecturer = Robolectric.buildActivity(LecturerDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView courses = lecturer.findViewById(R.id.lv_speaker_course);
        Backend.idleUntil(() -> courses.getAdapter() != null);
        // The expected lecturer name is read from the backend by the course's anchor id instead of
        // being written into the test.
        assertEquals(Backend.call("GET", "/user/anchor/queryInfo/byAnchorId/" + item(name).getAnchorId(), null, null)
                .getJSONObject("data").getString("anchorName"), text(lecturer, R.id.lecturer_name));
        // The lecturer's course list has this course at position 0.
        assertEquals(name, ((RecommendCourseInfo.ItemRecommend.ItemCourse) courses.getAdapter().getItem(0)).getCourseName());
    }

    @Test
    public void onlyMembersEnterMemberCourses() throws Exception {
        Backend.start();
        LocalDateTime now = LocalDateTime.now();
        // The course runs from one day ago to one day ahead, so it is live whenever the test runs.
        String from = now.minusDays(1).format(MINUTES), to = now.plusDays(1).format(MINUTES);
        String open = "公开直播" + Backend.newMobile(), vip = "会员直播" + Backend.newMobile();
        Backend.publish(open, "1", "1", "1", from, to);
        // The two courses differ only in the third publish argument, 1 versus 2, and the second is
        // the one treated as a member course below.
        Backend.publish(vip, "1", "2", "1", from, to);

        // 非会员：会员课提示开通会员，公开课进入直播
        Backend.login(Backend.register());
        CourseDetailActivity refused = open(vip).get();
        // One time pair gives one chapter; waiting for it ensures the detail has loaded before
        // study is tapped.
        Backend.idleUntil(() -> ((ViewGroup) refused.findViewById(R.id.subtle_ll_chapter)).getChildCount() == 1);
        refused.findViewById(R.id.course_pull_study).performClick();
        // The refusal arrives after a request, so the toast is awaited; afterwards nothing has
        // been started.
        Backend.idleUntil(() -> "该课程为会员课程，请先开通会员".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(refused).getNextStartedActivity());
        CourseDetailActivity free = open(open).get();
        free.findViewById(R.id.course_pull_study).performClick();
        // peekNextStartedActivity waits without consuming the entry, so getNextStartedActivity
        // still returns the intent checked on the next line.
        Backend.idleUntil(() -> shadowOf(free).peekNextStartedActivity() != null);
        assertEquals(PullStreamActivity.class.getName(), shadowOf(free).getNextStartedActivity().getComponent().getClassName());

        // 会员（测试数据）：会员课进入直播
        Backend.login(Backend.VIP_MOBILE);
        CourseDetailActivity member = open(vip).get();
        member.findViewById(R.id.course_pull_study).performClick();
        Backend.idleUntil(() -> shadowOf(member).peekNextStartedActivity() != null);
        Intent stream = shadowOf(member).getNextStartedActivity();
        assertEquals(PullStreamActivity.class.getName(), stream.getComponent().getClassName());
        // The stream address handed to PullStreamActivity uses the rtmp scheme.
        assertTrue(stream.getStringExtra("VideoURL").startsWith("rtmp://"));
    }

    @Test
    public void earlyTapsAndARecordedCourseWithoutVideos() throws Exception {
        Backend.start();
        String name = "无视频录播" + Backend.newMobile();
        // Two time pairs again, with 2 as the fourth argument, give the two-chapter course the
        // comment below describes.
        Backend.publish(name, "1", "1", "2", "2031-01-01 10:00", "2031-01-01 11:00", "2031-01-08 10:00", "2031-01-08 11:00");
        Backend.login(Backend.register());
        // create, start and resume with no wait, so the taps below happen before the detail
        // requests answer.
        ActivityController<CourseDetailActivity> controller = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent().putExtra("courseInfo", item(name))).create().start().resume();
        CourseDetailActivity detail = controller.get();
        // 讲师信息、评价返回之前：点讲师介绍，离开再回来
        detail.findViewById(R.id.iv_lecturer_introduce).performClick();
        // With lecturer data not yet loaded, the lecturer tap starts nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());
        // A full pause-to-resume cycle runs while responses are still pending; the test fails if
        // any step throws.
        controller.pause().stop().restart().start().resume();
        // 各章都没有视频的录播课：章节照样列出
        Backend.settle();
        // Once requests settle, both chapters are listed even though none has a video.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.subtle_ll_chapter)).getChildCount());
    }
}
