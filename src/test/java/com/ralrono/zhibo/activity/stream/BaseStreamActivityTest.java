/*
 * Shared helpers for the live room tests, plus the lecturer's own test. member starts a raw
 * PushClient in a room and records each message, login and online-count line it gets. broadcast
 * opens the lecturer's streaming room with extras taken from the backend and waits until its chat
 * room is open. send, listShows and text drive and read the chat views, and closeAndConfirm leaves
 * through the confirmation dialog. The test combines them: it broadcasts, chats with a member,
 * simulates a failed stream connection and checks for one reopen, then cancels and finally
 * confirms leaving.
 */
package com.ralrono.zhibo.activity.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrono.zhibo.Backend;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.ZbTalkInfoVO;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.socket.PushClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** 直播：讲师开播（预览、推流、进入聊天室），回车发送的聊天消息到达房间里的每个成员，退出需确认。 */
@RunWith(RobolectricTestRunner.class)
public class BaseStreamActivityTest {

    @After
    public void settleRequests() {
        Backend.settle();
    }

    /** 房间里的另一个成员：一个 PushClient，记下收到的消息。 */
    public static PushClient member(long anchorId, final List<String> received) throws Exception {
        PushClient client = new PushClient(InetAddress.getByName(Common.IM_SERVER_IP), Common.IM_SERVER_PORT,
                "99", "live://" + anchorId);
        // Callbacks arrive on the client's own thread, so the caller must pass a thread-safe list
        // such as the CopyOnWriteArrayList the tests use. "login" marks the login callback so
        // callers can wait for it.
        client.pushClientListenner = new PushClient.PushClientListenner() {
            public void onReceiveMsg(String msg) { received.add(msg); }
            public void onLogin() { received.add("login"); }
            public void onlineUserReceiveMsg(String onlineMsg) { received.add(onlineMsg); }
        };
        // The client runs on its own thread until the caller stops it.
        new Thread(client).start();
        return client;
    }

    /** 讲师的直播间，启动参数与“我的授课”开播时相同（推流地址来自后端）。 */
    public static BaseStreamActivity broadcast(String token, String courseId) throws Exception {
        // The backend gives the push URL and anchor id as strings, and the anchor id is parsed for
        // the long AnchorId extra.
        JSONObject flow = Backend.call("GET", "/course/app/course/vedioStream/" + courseId, null, token).getJSONObject("data");
        // Grants camera and recording permissions before the room is built, so its permission
        // checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent().putExtra("PushStreamURL", flow.getString("pushStreamUrl"))
                .putExtra("AnchorId", Long.parseLong(flow.getString("anchorId")));
        final BaseStreamActivity activity = Robolectric.buildActivity(BaseStreamActivity.class, intent).setup().get();
        // Returns the room only after its income_person line shows the opened text.
        Backend.idleUntil(() -> "我打开了聊天室".equals(text(activity, R.id.income_person)));
        return activity;
    }

    public static String liveCourse() throws Exception {
        // A start in 2020 and an end in 2099 make the course current whenever the tests run.
        return Backend.publish("直播课", "1", "1", "1", "2020-01-01 10:00", "2099-01-01 11:00");
    }

    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void send(android.app.Activity activity, String line) {
        EditText edit = (EditText) activity.findViewById(R.id.send_edit_text);
        edit.setText(line);
        // Sends Enter as a down event followed by an up event, the way a key press reaches the
        // chat box.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    public static boolean listShows(android.app.Activity activity, String line) {
        ListView list = (ListView) activity.findViewById(R.id.talk_list);
        // Compares each adapter item's desc with the line and returns false when no item matches,
        // including when the list is empty.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (line.equals(((ZbTalkInfoVO) list.getAdapter().getItem(i)).getDesc())) {
                return true;
            }
        }
        return false;
    }

    /** Two chat messages pushed to the room one right after the other show once each, in order. */
    public static void twoMessagesInARowShowInOrder(android.app.Activity activity, String anchorId) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.talk_list);
        // Records the count already shown, so only the two new items are checked, at positions
        // shown and shown + 1.
        int shown = list.getAdapter().getCount();
        for (String line : new String[]{"甲:第一条", "乙:第二条"}) {
            // Pushes each line straight into the room through the backend's room push, without
            // going through any client.
            Backend.raw("POST", "/goim/push/room?operation=1000&type=live&room=" + anchorId, line, null);
        }
        Thread.sleep(500);// 两条都到了聊天室连接，主线程还没显示
        // The count must rise by exactly two, so a duplicate or a missing message never satisfies
        // the wait.
        Backend.idleUntil(() -> list.getAdapter().getCount() == shown + 2);
        assertEquals("甲:第一条", ((ZbTalkInfoVO) list.getAdapter().getItem(shown)).getDesc());
        assertEquals("乙:第二条", ((ZbTalkInfoVO) list.getAdapter().getItem(shown + 1)).getDesc());
    }

    public static void closeAndConfirm(android.app.Activity activity) throws InterruptedException {
        Thread.sleep(300);// xUtils 的 @Event 不理会距上一次点击不到 300 毫秒的点击
        activity.findViewById(R.id.zb_close_btn).performClick();
        // The close button opens a confirmation dialog. Its message is checked before the positive
        // button confirms leaving.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("你确定要退出当前直播吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(activity::isFinishing);
    }

    private static int opened() {
        // Counts occurrences of the open-success marker in the tag's logs. Split with limit -1
        // keeps trailing empty pieces, so text containing the marker twice splits into three
        // pieces and gives 2.
        return ShadowLog.getLogsForTag(BaseStreamActivity.TAG).toString().split("KSY_STREAMER_OPEN_STREAM_SUCCESS", -1).length - 1;
    }

    @Test
    public void lecturerBroadcastsAndChatsWithTheRoom() throws Exception {
        Backend.start();
        String token = Backend.login(Backend.LECTURER_MOBILE);
        // The lecturer's user id is the anchor id, so the member joins the room the lecturer is
        // about to open.
        long anchorId = Long.parseLong(Backend.call("GET", "/user/app/user/info", null, token).getJSONObject("data").getString("userId"));
        List<String> received = new CopyOnWriteArrayList<>();
        PushClient other = member(anchorId, received);
        Backend.idleUntil(() -> received.contains("login"));

        BaseStreamActivity activity = broadcast(token, liveCourse());
        assertEquals("王老师", text(activity, R.id.anchor_name));
        assertTrue(ShadowLog.getLogsForTag(BaseStreamActivity.TAG).toString().contains("KSY_STREAMER_CAMERA_INIT_DONE"));
        assertTrue(ShadowLog.getLogsForTag(BaseStreamActivity.TAG).toString().contains("KSY_STREAMER_OPEN_STREAM_SUCCESS"));

        send(activity, "同学们好");
        Backend.idleUntil(() -> listShows(activity, "王老师:同学们好") && received.contains("王老师:同学们好"));
        twoMessagesInARowShowInOrder(activity, String.valueOf(anchorId));

        // 推流连接失败：不弹退出确认，3 秒后重新推流
        int opened = opened();
        // Calls the error handler directly. The open count was noted just before, so exactly one
        // further open success is expected afterwards.
        activity.onStreamerError(-1006, 0, 0);
        assertNull(ShadowAlertDialog.getLatestDialog());
        // Advancing three seconds runs the delayed restart, and the extra idle runs work that the
        // restart itself posts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(opened + 1, opened());

        // Back opens the same confirmation. The negative button dismisses it, and the room stays
        // open.
        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        closeAndConfirm(activity);
        // The member sees the online count fall to one, itself, after the lecturer leaves.
        Backend.idleUntil(() -> received.contains("在线人数：1"));
        other.stop();
    }
}
