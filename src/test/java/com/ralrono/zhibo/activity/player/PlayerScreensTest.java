/*
 * Opens the player screens directly with Robolectric, gives each the extras it reads, and checks
 * what its setup puts on screen. Every live player screen uses the same LivePlayer singleton, so
 * both tests that open one destroy that player at the end. The last test gives the video thumbnail
 * view an address that the shadow retriever has been told to fail on.
 */
package com.ralrono.zhibo.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrono.zhibo.Backend;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.activity.FlowStreamActivity;
import com.ralrono.zhibo.activity.player.model.LivePlayer;
import com.ralrono.zhibo.view.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;

/** 没有页面启动的三个播放页：在清单中声明，带上它们读取的参数打开，显示代码设置的内容。 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {

    @After
    public void settleRequests() {
        Backend.settle();
    }

    /**
     * Reads the text of the page_title view that each of these screens has.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.page_title)).getText().toString();
    }

    @Test
    public void playerScreensOpenAndShowWhatTheySet() {
        // Builds the stream URL from the zhibo.baseUrl system property: the leading http becomes
        // rtmp, the host stays the same, and /live/1 is appended.
        final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("VideoURL", System.getProperty("zhibo.baseUrl").replaceFirst("^http", "rtmp") + "/live/1")).setup().get();
        assertEquals("课程播放", title(player));
        // The singleton's texture view must be the first child of the live_video container. This
        // shows the screen attached the shared view rather than a new one.
        assertSame(LivePlayer.getInstance().getKSYTextureView(),
                ((android.view.ViewGroup) player.findViewById(R.id.live_video)).getChildAt(0));
        // Polls instead of asserting at once, because preparation finishes on later looper turns.
        Backend.idleUntil(() -> player.findViewById(R.id.iv_loading).getVisibility() == View.GONE);// 已准备好
        player.findViewById(R.id.menu_back).performClick();
        LivePlayer.getInstance().destroy();// 返回只关闭页面，共享的播放器须另行释放（见报告）

        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        // The thumbnail image view sits inside video_player_view, so it is looked up from that
        // view.
        assertNotNull(video.findViewById(R.id.video_player_view).findViewById(R.id.image_view));

        assertEquals("直播", title(Robolectric.buildActivity(FlowStreamActivity.class).setup().get()));
    }

    @Test
    public void playerReopensWhileTheSharedPlayerLives() {
        Intent intent = new Intent().putExtra("VideoURL", System.getProperty("zhibo.baseUrl").replaceFirst("^http", "rtmp") + "/live/1");
        // Back closes the first screen but leaves the shared player alive. The second screen
        // therefore opens while the singleton still holds its texture view.
        Robolectric.buildActivity(PlayerActivity.class, intent).setup().get().findViewById(R.id.menu_back).performClick();
        PlayerActivity again = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertSame(LivePlayer.getInstance().getKSYTextureView(),
                ((android.view.ViewGroup) again.findViewById(R.id.live_video)).getChildAt(0));
        LivePlayer.getInstance().destroy();
    }

    @Test
    public void unreachableVideoLeavesTheFrameEmpty() {
        String url = "http://127.0.0.1:9/clip.mp4";
        // Registering an exception for this URL, with empty headers, makes the shadow
        // MediaMetadataRetriever throw when the view sets that data source.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url, new HashMap<String, String>()),
                new IllegalArgumentException("setDataSource failed"));// 地址不可达时平台抛出的异常
        VideoView view = new VideoView(RuntimeEnvironment.getApplication());
        view.setVideoUrl(url);
        // Runs the work posted to the main thread, so any result the view posts is applied before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        // A null drawable shows the failure left the frame empty instead of crashing the view.
        assertNull(((ImageView) view.findViewById(R.id.image_view)).getDrawable());
    }
}
