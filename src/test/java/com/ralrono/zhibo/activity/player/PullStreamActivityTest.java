/*
 * Plays the viewer's side of a live lesson against the test backend. The other end is the
 * lecturer's streaming room built by the BaseStreamActivityTest helpers. The first test goes from
 * course detail into the viewer room and checks that the lecturer sees the join, the chat in both
 * directions and the leave; it then closes the lecturer's room. The second test uses a bare
 * PushClient member as the only witness. It checks that recreating the viewer screen joins the
 * room again and that closing the new screen announces the leave.
 */
package com.ralrono.zhibo.activity.player;

import static com.ralrono.zhibo.activity.stream.BaseStreamActivityTest.broadcast;
import static com.ralrono.zhibo.activity.stream.BaseStreamActivityTest.closeAndConfirm;
import static com.ralrono.zhibo.activity.stream.BaseStreamActivityTest.listShows;
import static com.ralrono.zhibo.activity.stream.BaseStreamActivityTest.liveCourse;
import static com.ralrono.zhibo.activity.stream.BaseStreamActivityTest.member;
import static com.ralrono.zhibo.activity.stream.BaseStreamActivityTest.send;
import static com.ralrono.zhibo.activity.stream.BaseStreamActivityTest.twoMessagesInARowShowInOrder;
import static com.ralrono.zhibo.activity.stream.BaseStreamActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralrono.zhibo.Backend;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.activity.CourseDetailActivity;
import com.ralrono.zhibo.activity.RecordedPlaybackTest;
import com.ralrono.zhibo.activity.player.model.LivePlayer;
import com.ralrono.zhibo.activity.stream.BaseStreamActivity;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.common.socket.PushClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** 听直播课：课程详情“上课”进入直播间，播放器替身拿到拉流地址并准备好，观众进入讲师的聊天室。 */
@RunWith(RobolectricTestRunner.class)
public class PullStreamActivityTest {

    @After
    public void settleRequests() {
        Backend.settle();
    }

    @Test
    public void viewerWatchesAndChatsWithTheLecturer() throws Exception {
        Backend.start();
        String token = Backend.login(Backend.LECTURER_MOBILE);
        // The lecturer publishes the course and opens the room first, so the viewer later finds an
        // open chat room under the lecturer's anchor id.
        String courseId = liveCourse();
        BaseStreamActivity lecturer = broadcast(token, courseId);

        // Registers a fresh user and logs in as that user, replacing the lecturer's session, so
        // the nickname read next is the viewer's.
        Backend.login(Backend.register());
        String nick = Session.getInstance().getNickName();
        final CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent().putExtra("courseInfo", RecordedPlaybackTest.courseItem(courseId))).setup().get();
        // Waits until the detail content with the schedule name is present before pressing the
        // study button.
        Backend.idleUntil(() -> detail.findViewById(R.id.scheduleName) != null);
        detail.findViewById(R.id.course_pull_study).performClick();
        Backend.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent room = shadowOf(detail).getNextStartedActivity();
        assertEquals(PullStreamActivity.class.getName(), room.getComponent().getClassName());
        String anchorId = RecordedPlaybackTest.courseItem(courseId).getAnchorId();
        // The pull URL ends in /live/ plus the course item's anchor id, the same room the lecturer
        // pushes to.
        assertTrue(room.getStringExtra("VideoURL").matches("rtmp://.+/live/" + anchorId));

        final PullStreamActivity viewer = Robolectric.buildActivity(PullStreamActivity.class, room).setup().get();
        Backend.idleUntil(() -> viewer.findViewById(R.id.iv_loading).getVisibility() == View.GONE);
        assertFalse(viewer.isFinishing());
        // The lecturer's income_person line shows the viewer's nickname with the join text once
        // the room announces the join.
        Backend.idleUntil(() -> (nick + "入了聊天室").equals(text(lecturer, R.id.income_person)));

        send(viewer, "老师好");
        Backend.idleUntil(() -> listShows(viewer, nick + ":老师好") && listShows(lecturer, nick + ":老师好"));
        // Uses the anchor id as the room, so the two pushed lines reach this viewer.
        twoMessagesInARowShowInOrder(viewer, anchorId);

        viewer.findViewById(R.id.zb_close_btn).performClick();
        assertTrue(viewer.isFinishing());
        // After the close, the shared LivePlayer no longer holds a texture view, which shows the
        // viewer released it.
        assertNull(LivePlayer.getInstance().getKSYTextureView());
        // The lecturer's online count drops back to one once the viewer has left.
        Backend.idleUntil(() -> "在线人数：1".equals(text(lecturer, R.id.income_person)));
        closeAndConfirm(lecturer);
    }

    @Test
    public void rotatedRoomLeavesTheChatWithTheOldScreen() throws Exception {
        Backend.start();
        Backend.login(Backend.register());
        List<String> received = new CopyOnWriteArrayList<>();
        // The member joins room 77 with no lecturer present, and the viewer below is pointed at
        // the same room through its URL and AnchorId extras.
        PushClient other = member(77, received);
        // The member records the literal "login" when its own login completes.
        Backend.idleUntil(() -> received.contains("login"));
        String joined = Session.getInstance().getNickName() + "入了聊天室";
        ActivityController<PullStreamActivity> room = Robolectric.buildActivity(PullStreamActivity.class, new Intent()
                .putExtra("VideoURL", System.getProperty("zhibo.baseUrl").replaceFirst("^http", "rtmp") + "/live/77").putExtra("AnchorId", 77L)).setup();
        Backend.idleUntil(() -> received.contains(joined));
        room.recreate();// 旋转屏幕：系统销毁旧页面，建起新页面
        // A second copy of the join line, after the first, means the recreated screen joined the
        // room anew.
        Backend.idleUntil(() -> received.lastIndexOf(joined) > received.indexOf(joined));
        // Messages up to this index came before the close, so only later ones are searched for the
        // leave.
        int seen = received.size();
        Thread.sleep(300);// xUtils 的 @Event 会丢掉距上一次点击不足 300ms 的点击（上一个测试最后点了关闭）
        room.get().findViewById(R.id.zb_close_btn).performClick();
        Backend.idleUntil(() -> received.subList(seen, received.size()).contains("在线人数：1"));
        other.stop();
    }
}
