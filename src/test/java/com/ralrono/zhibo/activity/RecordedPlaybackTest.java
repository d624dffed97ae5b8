/*
 * Tests for recorded playback in the course detail screen. A lecturer publishes a course whose
 * chapter lists one uploaded MP4 twice, and a viewer opens the course's directory tab through
 * directory(). Playback is then checked through the VideoPlayer singleton's video view. mp4()
 * builds the minimal file that uploadVideo sends, and its 65-second duration is what the player
 * times are checked against. courseItem is also used by PublishCourseActivityTest to check that a
 * published course is listed.
 */
package com.ralrono.zhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrono.zhibo.Backend;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.activity.player.model.VideoPlayer;
import com.ralrono.zhibo.bean.RecommendCourseInfo;
import com.ralrono.zhibo.view.VideoPlayerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** 课程详情中的录播回放：章节视频列在目录里，点击后经播放器替身播放；会员规则照旧。 */
@RunWith(RobolectricTestRunner.class)
public class RecordedPlaybackTest {

    @After
    public void settleRequests() {
        Backend.settle();
    }

    /** 课程列表里的这门课，课程列表页面点击时正是把它交给课程详情。 */
    public static RecommendCourseInfo.ItemRecommend.ItemCourse courseItem(String courseId) throws Exception {
        String list = Backend.raw("POST", "/course/app/course/list", "{\"pageNumber\":\"1\",\"pageSize\":\"1000\"}", null);
        for (RecommendCourseInfo.ItemRecommend.ItemCourse item
                : new Gson().fromJson(list, RecommendCourseInfo.class).getData().getCourseList()) {
            if (courseId.equals(item.getCourseId())) {
                return item;
            }
        }
        throw new AssertionError("course " + courseId + " not listed");
    }

    /** A 65-second 320x240 MP4 holding only what a player reads of its length and size: ftyp, moov (mvhd, trak/tkhd), mdat. */
    static byte[] mp4() {
        // The buffer is 240 bytes: ftyp (16), plus moov (216 = 8 + mvhd 108 + trak 100), plus an
        // empty mdat (8). All skipped bytes stay zero from the allocation.
        ByteBuffer b = ByteBuffer.allocate(240);
        // A 16-byte ftyp box: size, type, major brand and a minor version of 0x200.
        b.putInt(16).put(ascii("ftyp")).put(ascii("isom")).putInt(0x200);
        b.putInt(216).put(ascii("moov"));
        // After version/flags and two zero timestamps come a timescale of 1000 and a duration of
        // 65000. That is 65000 / 1000 = 65 s, shown as "00:01:05".
        b.putInt(108).put(ascii("mvhd")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(65000);
        // Skips the remaining 80 bytes of the version-0 mvhd, which brings it to 108 bytes.
        b.position(b.position() + 80);
        // tkhd is 92 bytes: an 8-byte header, 4 bytes of version/flags, and 72 skipped bytes,
        // which put width and height at its last 8 bytes.
        b.putInt(100).put(ascii("trak")).putInt(92).put(ascii("tkhd")).putInt(0);
        b.position(b.position() + 72);
        // Width and height are 16.16 fixed point, so 320 << 16 means 320 pixels.
        b.putInt(320 << 16).putInt(240 << 16);
        b.putInt(8).put(ascii("mdat"));
        return b.array();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /** Uploads the MP4 as the app's chapter-video upload does (multipart "files"); answers its URL. */
    static String uploadVideo(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("zhibo.baseUrl") + "/live/record/vedio/upload").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=zhibo");
        c.setRequestProperty("access-token", token);
        try (OutputStream out = c.getOutputStream()) {
            // A form with boundary "zhibo": field videoType = 2, then the MP4 as the "files" part,
            // closed by "--zhibo--".
            out.write(("--zhibo\r\nContent-Disposition: form-data; name=\"videoType\"\r\n\r\n2\r\n--zhibo\r\nContent-Disposition: form-data; "
                    + "name=\"files\"; filename=\"clip.mp4\"\r\nContent-Type: video/mp4\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(mp4());
            out.write("\r\n--zhibo--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // The URL returned is accessUrl of the first element in the reply's data array.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data")
                    .getJSONObject(0).getString("accessUrl");
        }
    }

    /**
     * Publishes a one-chapter recorded course as the lecturer and returns the reply's data, which
     * the tests use as the course id. The tests pass price type "1" for the course anyone can play
     * and "2" for the member-only course.
     */
    static String recordedCourse(String priceType) throws Exception {
        String token = Backend.login(Backend.LECTURER_MOBILE);
        String video = uploadVideo(token);
        return Backend.call("POST", "/course/app/course/publish", "{\"anchorLogo\":\"\",\"cateId\":\"1\",\"cateName\":\"职业技能\","
                + "\"courseDesc\":\"课程介绍\",\"courseName\":\"录播课\",\"coursePriceType\":\"" + priceType + "\",\"courseSpec\":\"特色\","
                + "\"courseSuitPerson\":\"新手\",\"courseType\":\"2\",\"schedulePublishList\":[{\"scheduleName\":\"第一章\","
                + "\"scheduleDesc\":\"说明\",\"scheduleStartTime\":\"2020-01-01 10:00\",\"scheduleEndTime\":\"2020-01-01 11:00\","
                + "\"recordVedioUrl\":\"" + video + "," + video + ",\"}]}", token).getString("data");
    }

    /** 打开课程详情的“目录”，展开第一章，等录播视频列出来。 */
    static CourseDetailActivity directory(String courseId) throws Exception {
        // The course item goes in the "courseInfo" extra, as when the course list opens the detail
        // screen.
        Intent intent = new Intent().putExtra("courseInfo", courseItem(courseId));
        final CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        ((TabLayout) activity.findViewById(R.id.tab_course_detail)).getTabAt(1).select();
        // Tab 1 is the directory. record_player appears only once its data has arrived.
        Backend.idleUntil(() -> activity.findViewById(R.id.record_player) != null);
        activity.findViewById(R.id.teach_course_frame).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_video_list).getVisibility());
        return activity;
    }

    /**
     * The video view is null when nothing has been started or after leaving, so it is checked
     * before isPlaying.
     */
    static boolean playing() {
        return VideoPlayer.getInstance().getKsVideoView() != null && VideoPlayer.getInstance().getKsVideoView().isPlaying();
    }

    static void leave(CourseDetailActivity activity) {
        activity.findViewById(R.id.title_bar_back).performClick();
        // Going back must release the singleton's video view, so the next test starts with none.
        assertNull(VideoPlayer.getInstance().getKsVideoView());
    }

    @Test
    public void chapterVideosAreListedPlayAndResumeAfterPause() throws Exception {
        Backend.start();
        String courseId = recordedCourse("1");
        Backend.login(Backend.register());
        CourseDetailActivity activity = directory(courseId);
        assertEquals("第一章-1", ((TextView) activity.findViewById(R.id.record_desc)).getText().toString());
        assertEquals(2, ((android.view.ViewGroup) activity.findViewById(R.id.record_video_list)).getChildCount());
        SeekBar bar = activity.findViewById(R.id.player_progress);
        // Releasing the seek bar before any playback must not fail.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);// 还没播放就拖了进度条

        activity.findViewById(R.id.record_player).performClick();
        Backend.idleUntil(RecordedPlaybackTest::playing);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
        assertEquals("00:01:05", ((TextView) activity.findViewById(R.id.player_total_time)).getText().toString());
        // The bar counts seconds, so its maximum equals the 65-second duration.
        assertEquals(65, bar.getMax());

        // Moves the main looper's clock forward 3 s while playing, so the position after pausing
        // is at least 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.player_pause).performClick();
        long stoppedAt = VideoPlayer.getInstance().getKsVideoView().getCurrentPosition();
        assertTrue(stoppedAt >= 3000);
        activity.findViewById(R.id.play_button).performClick();
        assertTrue(playing());
        // Resuming continues from the paused position instead of restarting.
        assertEquals(stoppedAt, VideoPlayer.getInstance().getKsVideoView().getCurrentPosition());

        bar.setProgress(60);
        // A release at progress 60 seeks to 60 s, which is 60000 ms plus the few milliseconds the
        // clock adds.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        // 进度条以秒计；播放中的位置会随时钟前进几毫秒
        assertEquals(60, VideoPlayer.getInstance().getKsVideoView().getCurrentPosition() / 1000);
        // Another 5 s passes the 65 s end, so playback stops and the finished time shows the full
        // length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(!playing());
        assertEquals("00:01:05", ((TextView) activity.findViewById(R.id.player_finished_time)).getText().toString());

        // 直播流没有时长，进度条最大值为 0：松开进度条不跳转，照常播放
        VideoPlayerView view = activity.findViewById(R.id.course_detail_record);
        // Replaces the leading "http" of the base URL with "rtmp" to make a live stream URL.
        view.setVideoUrl(System.getProperty("zhibo.baseUrl").replaceFirst("^http", "rtmp") + "/live/1");
        view.startPlay(true);
        Backend.idleUntil(RecordedPlaybackTest::playing);
        assertEquals(0, bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(playing());
        leave(activity);
    }

    @Test
    public void memberCourseVideosPlayOnlyForMembers() throws Exception {
        Backend.start();
        String courseId = recordedCourse("2");

        Backend.login(Backend.register());
        CourseDetailActivity activity = directory(courseId);
        activity.findViewById(R.id.record_player).performClick();
        assertEquals("该课程为会员课程，请先开通会员", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.play_button).performClick();
        // The second attempt, through play_button, also shows the member toast, which makes two in
        // all.
        assertEquals(2, ShadowToast.shownToastCount());
        // No player view is attached for a user who is not a member.
        assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.player_view)).getChildCount());
        leave(activity);

        // The VIP account plays the same course.
        Backend.login(Backend.VIP_MOBILE);
        activity = directory(courseId);
        activity.findViewById(R.id.record_player).performClick();
        Backend.idleUntil(RecordedPlaybackTest::playing);
        assertTrue(playing());
        leave(activity);
    }
}
