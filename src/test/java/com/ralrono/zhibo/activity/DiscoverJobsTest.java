/*
 * Tests the discover feed and the screens around it against the local backend. Posts and replies
 * are created through direct backend calls, then the home feed tab, post detail, publish screen,
 * and the mine tab's post and reply lists are driven with clicks, touch drags, and media taken
 * from a MediaStore the test fills. Every test first runs setUp, which starts the backend and
 * grants camera and storage-read permissions; one test denies them again. settle advances the main
 * looper in fixed 500 ms steps, while Backend.idleUntil waits for view state that depends on the
 * backend. The static pickerRows field carries the picker's row count out of pickAndPublish.
 */
package com.ralrono.zhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrono.zhibo.Backend;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.DiscoverInfo;
import com.ralrono.zhibo.common.Session;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;

/** The discover feed: posts, publishing pictures or a video, a post's likes and replies, my posts, my replies. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

    @After
    public void settleRequests() {
        // Runs after every test, whether it passed or failed.
        Backend.settle();
    }

    /**
     * Feed query endpoint; queryType 2 is used for the whole feed and 1 for the caller's own
     * posts.
     */
    private static final String QUERY = "/course/app/course/discover/query";
    /**
     * Image bytes decoded from the Base64 literal with default flags (0), written as the content
     * of picture entries in the MediaStore.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Granting camera and external-storage read up front lets pickers open without a
        // permission prompt in most tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void feedListsNewestFirstRefreshesLoadsMoreAndOpensAPost() throws Exception {
        String token = Backend.login(Backend.register());
        String files = System.getProperty("zhibo.baseUrl") + "/files/";
        // Creates 11 posts. Post 10 is a video post (type 2, no images, one mp4); the others are
        // picture posts whose image string holds two URLs and a trailing comma.
        for (int i = 1; i <= 11; i++) {
            post(token, "帖子" + i, i == 10 ? "2" : "1", i == 10 ? "" : files + "a.png," + files + "b.png,",
                    i == 10 ? files + "v.mp4" : "");
        }
        HomeActivity home = home(R.id.navigation_find);
        ListView list = (ListView) home.findViewById(R.id.lv_find);
        // Pages hold 10 posts, so the first load shows posts 11 down to 2, newest first.
        Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // Lets the list lay out rows so getChildAt returns views.
        settle();
        assertEquals("帖子11", title(list, 0));
        // Two image children despite the trailing comma: "a.png,b.png," yields no image for the
        // empty part after the last comma.
        assertEquals(2, ((ViewGroup) list.getChildAt(0).findViewById(R.id.iv_find)).getChildCount());
        assertEquals("帖子10", title(list, 1));
        ViewGroup video = (ViewGroup) list.getChildAt(1).findViewById(R.id.iv_find);
        // The video row's frame appears after the row itself, so the wait is on its child count.
        Backend.idleUntil(() -> video.getChildCount() == 1);   // 视频首帧

        list.setSelection(9);
        settle();
        // With the last row selected, an upward drag of 400 px on the list's parent (negative dy)
        // asks for the next page; the 11th item is then post 1, the oldest.
        drag((View) list.getParent(), -400);
        Backend.idleUntil(() -> list.getAdapter().getCount() > 10);
        assertEquals("帖子1", ((DiscoverInfo.FindInfo.DiscoverItem) list.getAdapter().getItem(10)).getDiscoverTitle());

        post(token, "帖子12", "1", files + "c.png", "");
        // Advances the main looper past the delay named in the trailing comment before the next
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));   // finishLoadMore(2000)
        list.setSelection(0);
        settle();
        // Back at the top, a downward drag refreshes; the first page again holds 10 posts, now
        // headed by post 12.
        drag((View) list.getParent(), 400);
        Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        settle();
        assertEquals("帖子12", title(list, 0));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(FindDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row clicks send the post's type as vidioImg, "1" for this picture post, along with the
        // item itself.
        assertEquals("1", detail.getStringExtra("vidioImg"));
        assertEquals("帖子12", ((DiscoverInfo.FindInfo.DiscoverItem) detail.getSerializableExtra("itemInfo")).getDiscoverTitle());
    }

    @Test
    public void publishPicturePostFromTheFeed() throws Exception {
        String token = Backend.login(Backend.register());
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            // Three picture entries, so the picker lists three rows; rows 0 and 2 are picked
            // below.
            mediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, PNG);
        }
        HomeActivity home = home(R.id.navigation_find);
        ListView list = (ListView) home.findViewById(R.id.lv_find);
        Backend.idleUntil(() -> list.getAdapter() != null);
        home.findViewById(R.id.find_comment).performClick();
        popupClick(R.id.ll_find_publish_img_txt);
        FindPublishActivity publish = pickAndPublish(shadowOf(home), 0, 2);
        ViewGroup photos = (ViewGroup) publish.findViewById(R.id.find_publish_show_photo);
        // The photo grid's first row holds one child per picked image.
        assertEquals(2, ((ViewGroup) photos.getChildAt(0)).getChildCount());

        publish.findViewById(R.id.find_publish_start).performClick();
        // Publishing checks the title first, then the content, each with its own toast, before
        // anything is sent.
        assertEquals("请填写帖子标题", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.discover_title)).setText("我的图文");
        publish.findViewById(R.id.find_publish_start).performClick();
        assertEquals("请填写帖子内容", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.discover_content)).setText("两张图");
        publish.findViewById(R.id.find_publish_start).performClick();
        Backend.idleUntil(publish::isFinishing);

        JSONObject mine = myPosts(token).getJSONObject(0);
        assertEquals("我的图文", mine.getString("discoverTitle"));
        assertEquals("两张图", mine.getString("discoverContent"));
        assertEquals("1", mine.getString("discoverType"));
        String[] urls = mine.getString("url").split(",");
        assertEquals(2, urls.length);
        // The second URL is under the backend's files path, so the picked local image was uploaded
        // before the post was saved.
        assertTrue(urls[1].startsWith(System.getProperty("zhibo.baseUrl") + "/files/"));

        // Pulling the feed down refreshes it, and the new post comes first.
        drag((View) list.getParent(), 400);
        Backend.idleUntil(() -> list.getAdapter() != null);
        settle();
        assertEquals("我的图文", title(list, 0));
    }

    @Test
    public void publishVideoPostFromAPostsDetail() throws Exception {
        String token = Backend.login(Backend.register());
        // This post gives the feed an item whose detail can be opened.
        post(token, "看视频", "1", "", "");
        mediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "ftypmp42 video".getBytes("UTF-8"));
        // A video entry and a picture entry are both stored, so the row count below shows whether
        // the video picker filters out pictures.
        mediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photo.png", PNG);
        FindDetailActivity detail = detail(token, 0);
        ((ViewGroup) detail.findViewById(R.id.find_detail_class)).findViewById(R.id.title_bar_more).performClick();
        popupClick(R.id.ll_find_publish_vidio);
        // Only row 0 is picked, the single video.
        FindPublishActivity publish = pickAndPublish(shadowOf(detail), 0);
        assertEquals(1, pickerRows);// 选视频时不列图片
        assertEquals(View.VISIBLE, publish.findViewById(R.id.find_publish_vidio).getVisibility());

        publish.findViewById(R.id.find_publish_start).performClick();
        assertEquals("请填写帖子标题", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.find_publish_video_title)).setText("我的视频");
        publish.findViewById(R.id.find_publish_start).performClick();
        Backend.idleUntil(publish::isFinishing);

        JSONObject mine = myPosts(token).getJSONObject(0);
        assertEquals("我的视频", mine.getString("discoverTitle"));
        assertEquals("2", mine.getString("discoverType"));
        assertTrue(mine.getString("url").endsWith(".mp4"));
    }

    @Test
    public void postDetailShowsContentLikesOnceAndTakesReplies() throws Exception {
        String ownerToken = Backend.login(Backend.register());
        // The nickname is read right after each login, while that user's session is current, to
        // build the expected reply lines.
        String owner = Session.getInstance().getNickName();
        String files = System.getProperty("zhibo.baseUrl") + "/files/";
        String id = post(ownerToken, "标题", "1", files + "a.png," + files + "b.png", "");
        reply(ownerToken, id, "楼主自己的话");
        String token = Backend.login(Backend.register());
        String me = Session.getInstance().getNickName();

        // Index 0 of the feed is this post, the newest one.
        FindDetailActivity detail = detail(token, 0);
        assertEquals("标题", ((TextView) detail.findViewById(R.id.find_img_title)).getText().toString());
        assertEquals("内容", ((TextView) detail.findViewById(R.id.find_img_content)).getText().toString());
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.find_img_photo)).getChildCount());
        TextView replyNum = (TextView) detail.findViewById(R.id.find_detail_reply_num);
        LinearLayout replies = (LinearLayout) detail.findViewById(R.id.ll_find_reply_content_all);
        // The reply count comes from a request, so it is awaited before the owner's reply is read
        // as the top line.
        Backend.idleUntil(() -> "1".equals(replyNum.getText().toString()));
        assertEquals("楼主自己的话", line(replies, 0));

        TextView snapNum = (TextView) detail.findViewById(R.id.find_detail_snap_num);
        // Before any like, the label shows the word for like instead of a count.
        assertEquals("赞", snapNum.getText().toString());
        detail.findViewById(R.id.find_detail_snap).performClick();
        Backend.idleUntil(() -> "1".equals(snapNum.getText().toString()));
        // One tap sets the count to 1 and disables the like button.
        assertFalse(detail.findViewById(R.id.find_detail_snap).isClickable());
        // A second screen for the same post also shows 1 and is not clickable, so the liked state
        // comes from the backend for this user.
        FindDetailActivity again = detail(token, 0);
        assertFalse(again.findViewById(R.id.find_detail_snap).isClickable());
        assertEquals("1", ((TextView) again.findViewById(R.id.find_detail_snap_num)).getText().toString());

        EditText input = (EditText) detail.findViewById(R.id.discover_detail_person_reply_content);
        View send = detail.findViewById(R.id.discover_detail_person_reply_publish);
        send.performClick();
        // Sending with an empty field is refused with a toast.
        assertEquals("请填写回复内容", ShadowToast.getTextOfLatestToast());
        input.setText("沙发");
        send.performClick();
        Backend.idleUntil(() -> "2".equals(replyNum.getText().toString()) && replies.getChildCount() == 2);
        // After the send the field is cleared and the new reply is listed first, newest on top.
        assertEquals("", input.getText().toString());
        assertEquals("沙发", line(replies, 0));

        // Row 1 is the owner's reply, pushed down by the newer reply above it.
        replies.getChildAt(1).findViewById(1).performClick();   // 点楼主的回复，回复他
        input.setText("同意");
        send.performClick();
        Backend.idleUntil(() -> "3".equals(replyNum.getText().toString()) && replies.getChildCount() == 3);
        // A reply aimed at another reply reads: sender nickname, the reply word, target nickname,
        // a colon, then the text.
        assertEquals(me + "回复" + owner + ":同意", line(replies, 0));

        // Ten more replies, numbered 4 to 13, bring the total to 13.
        for (int i = 4; i <= 13; i++) {
            reply(token, id, "第" + i + "条");
        }
        detail.findViewById(R.id.find_detail_all_reply).performClick();
        // The popup appears after a request, so the wait is for the latest popup to exist.
        Backend.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow all = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(all.isShowing());
        ListView allList = all.getContentView().findViewById(R.id.pop_find_reply_list);
        assertEquals(13, allList.getAdapter().getCount());
        // Newest first: replies 13 to 4 take indices 0–9, the targeted reply is at 10, the first
        // reply at 11, and the owner's at 12.
        assertEquals("第13条", allList.getAdapter().getItem(0));
        assertEquals(me + "回复" + owner + ":同意", allList.getAdapter().getItem(10));
        assertEquals("楼主自己的话", allList.getAdapter().getItem(12));
        // The close button dismisses the popup.
        all.getContentView().findViewById(R.id.pop_find_reply_close).performClick();
        assertFalse(all.isShowing());
    }

    @Test
    public void myPostsFromTheMineTabShowOnlyMineAndOpenADetail() throws Exception {
        // Posts from two other users bracket this user's two posts, so the list must filter by
        // author, not just take the newest.
        post(Backend.login(Backend.register()), "别人的帖子", "1", "", "");
        String mobile = Backend.register();
        String token = Backend.login(mobile);
        post(token, "我的一", "1", "", "");
        post(token, "我的二", "1", "", "");
        post(Backend.login(Backend.register()), "别人的新帖", "1", "", "");
        // Logging in again makes this user's session current before home is built.
        Backend.login(mobile);
        HomeActivity home = home(R.id.navigation_mine);
        home.findViewById(R.id.mine_release).performClick();
        MyReleaseActivity release = Robolectric.buildActivity(MyReleaseActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) release.findViewById(R.id.lv_my_release);
        Backend.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("我的二", ((DiscoverInfo.FindInfo.DiscoverItem) list.getAdapter().getItem(0)).getDiscoverTitle());
        // Two posts, newest first.
        assertEquals("我的一", ((DiscoverInfo.FindInfo.DiscoverItem) list.getAdapter().getItem(1)).getDiscoverTitle());

        // performItemClick with a null view still reports position 1, the older post.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(release).getNextStartedActivity();
        assertEquals(FindDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("我的一", ((DiscoverInfo.FindInfo.DiscoverItem) detail.getSerializableExtra("itemInfo")).getDiscoverTitle());
    }

    @Test
    public void myRepliesFromTheMineTabListOnlyMineNewestFirst() throws Exception {
        String first = post(Backend.login(Backend.register()), "一", "1", "", "");
        String second = post(Backend.login(Backend.register()), "二", "1", "", "");
        String mobile = Backend.register();
        reply(Backend.login(mobile), first, "我的第一条");
        reply(Backend.login(Backend.register()), first, "别人的回复");
        // Only two of the three replies are this user's, and the last login leaves this user's
        // session current.
        reply(Backend.login(mobile), second, "我的第二条");
        HomeActivity home = home(R.id.navigation_mine);
        home.findViewById(R.id.my_reply).performClick();
        MyReplyActivity reply = Robolectric.buildActivity(MyReplyActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("我的回复", ((TextView) reply.findViewById(R.id.title_ch)).getText().toString());
        ListView list = (ListView) reply.findViewById(R.id.lv_my_reply);
        Backend.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        settle();
        // The first laid-out row shows the newer reply; the adapter's items are reply strings, so
        // index 1 is the older one.
        assertEquals("我的第二条", ((TextView) list.getChildAt(0).findViewById(R.id.my_reply_content)).getText().toString());
        assertEquals("我的第一条", list.getAdapter().getItem(1));
    }

    @Test
    public void feedVideoRowsShowTheirOwnFrameAndAnUnreachableVideoCrashesNothing() throws Exception {
        String token = Backend.login(Backend.register());
        String files = System.getProperty("zhibo.baseUrl") + "/files/";
        for (int i = 0; i < 2; i++) {   // 视频i的首帧宽 i+1
            // A frame bitmap, one pixel high, is registered for each URL so each row's image can
            // be told apart by its width.
            ShadowMediaMetadataRetriever.addFrame(files + "v" + i + ".mp4", new HashMap<>(), 1,
                    Bitmap.createBitmap(i + 1, 1, Bitmap.Config.ARGB_8888));
            post(token, "视频" + i, "2", "", files + "v" + i + ".mp4");
        }
        // Makes the metadata retriever throw for gone.mp4, so reading that video fails.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(files + "gone.mp4", new HashMap<>()),
                new IllegalArgumentException("unreachable"));
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on other threads are recorded instead of being lost; the previous handler is
        // restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);   // 设备上这会让应用崩溃
        try {
            ListView list = (ListView) home(R.id.navigation_find).findViewById(R.id.lv_find);
            // Waits until both rows have their frame image.
            Backend.idleUntil(() -> list.getChildCount() >= 2 && row(list, 0).getChildCount() == 1 && row(list, 1).getChildCount() == 1);
            settle();
            for (int i = 0; i < 2; i++) {   // 最新的在前：视频1、视频0
                assertEquals(1, row(list, i).getChildCount());
                // Row 0 holds video 1 (width 2) and row 1 holds video 0 (width 1), so the expected
                // width is 2 - i.
                assertEquals(2 - i, ((BitmapDrawable) ((ImageView) row(list, i).getChildAt(0)).getDrawable()).getBitmap().getWidth());
            }

            // A third video post with the failing URL, refreshed in by dragging down until it
            // heads the list.
            post(token, "打不开的视频", "2", "", files + "gone.mp4");
            drag((View) list.getParent(), 400);
            Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && "打不开的视频".equals(
                    ((DiscoverInfo.FindInfo.DiscoverItem) list.getAdapter().getItem(0)).getDiscoverTitle()));
            settle();
            // Settle, then a real 300 ms sleep to give any background frame work time to run, then
            // settle again so its results post to the main looper.
            Thread.sleep(300);
            settle();
            assertNull(crash[0]);
            // No exception was recorded, and the failing row shows no frame.
            assertEquals(0, row(list, 0).getChildCount());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void feedShowsAgainAfterLoadingMoreAndComingBackToTheTab() throws Exception {
        post(Backend.login(Backend.register()), "回来还在", "1", "", "");
        HomeActivity home = home(R.id.navigation_find);
        ListView list = (ListView) home.findViewById(R.id.lv_find);
        Backend.idleUntil(() -> list.getAdapter() != null);
        // Selecting the last row and dragging up loads a second page before the tab switch.
        list.setSelection(list.getAdapter().getCount() - 1);
        settle();
        drag((View) list.getParent(), -400);   // 第二页
        Backend.settle();
        // Switching away and back exercises the feed's return path after the list has grown.
        home.findViewById(R.id.navigation_home).performClick();
        settle();
        home.findViewById(R.id.navigation_find).performClick();
        settle();
        // The list is looked up again after the switch; it must show items, headed by this test's
        // post.
        ListView again = (ListView) home.findViewById(R.id.lv_find);
        Backend.idleUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() > 0);
        assertEquals("回来还在", ((DiscoverInfo.FindInfo.DiscoverItem) again.getAdapter().getItem(0)).getDiscoverTitle());
    }

    @Test
    public void publishFromTheFeedOpensThePickerOncePermissionsAreGranted() {
        // Revokes the permissions granted in setUp, so publishing has to request them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = home(R.id.navigation_find);
        home.findViewById(R.id.find_comment).performClick();
        popupClick(R.id.ll_find_publish_img_txt);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Grants what the screen asked for and reports both grants back under the same request
        // code, as if the user accepted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(picker);
        // Once permission is granted, the image picker is the activity started for result.
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
    }

    @Test
    public void detailShowsItsPostOnceAfterRepliesAndOpensATextPostWithoutLikeCount() throws Exception {
        String token = Backend.login(Backend.register());
        post(token, "只有文字", "1", "", "");
        // The text-only post is created first, so the image post is newer and sits at index 0; the
        // owner replies to the image post.
        reply(token, post(token, "有图", "1", System.getProperty("zhibo.baseUrl") + "/files/a.png", ""), "楼主");
        String me = Session.getInstance().getNickName();
        FindDetailActivity detail = detail(token, 0);
        ViewGroup content = (ViewGroup) detail.findViewById(R.id.find_detail_class);
        TextView replyNum = (TextView) detail.findViewById(R.id.find_detail_reply_num);
        TextView snapNum = (TextView) detail.findViewById(R.id.find_detail_snap_num);
        LinearLayout replies = (LinearLayout) detail.findViewById(R.id.ll_find_reply_content_all);
        EditText input = (EditText) detail.findViewById(R.id.discover_detail_person_reply_content);
        // Waits for the existing reply before liking and replying.
        Backend.idleUntil(() -> "1".equals(replyNum.getText().toString()));
        detail.findViewById(R.id.find_detail_snap).performClick();
        Backend.idleUntil(() -> "1".equals(snapNum.getText().toString()));
        replies.getChildAt(0).findViewById(0).performClick();   // 回复"楼主"这条
        input.setText("同意");
        detail.findViewById(R.id.discover_detail_person_reply_publish).performClick();
        Backend.idleUntil(() -> "2".equals(replyNum.getText().toString()) && replies.getChildCount() == 2);
        // The same nickname appears twice because the user replies to their own line.
        assertEquals(me + "回复" + me + ":同意", line(replies, 0));
        // After the reload the content area still holds one child, and the like stays at 1 and
        // disabled.
        assertEquals(1, content.getChildCount());
        assertEquals("1", snapNum.getText().toString());
        assertFalse(detail.findViewById(R.id.find_detail_snap).isClickable());
        input.setText("再说一句");   // 没有再选回复，这条回复帖子
        detail.findViewById(R.id.discover_detail_person_reply_publish).performClick();
        Backend.idleUntil(() -> "3".equals(replyNum.getText().toString()) && replies.getChildCount() == 3);
        // With no reply selected, the line is plain text without the reply prefix.
        assertEquals("再说一句", line(replies, 0));

        String json = Backend.raw("POST", QUERY, "{\"pageNumber\":1,\"pageSize\":\"10\",\"queryType\":\"2\"}", token);
        // Index 1 is the earlier text-only post.
        DiscoverInfo.FindInfo.DiscoverItem text = new Gson().fromJson(json, DiscoverInfo.class).getData().getDiscoverList().get(1);
        text.setDiscoverLikeNum(null);   // 没有赞数的纯文字帖子
        // Opened with vidioImg "0" rather than the post's own type.
        FindDetailActivity textDetail = Robolectric.buildActivity(FindDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FindDetailActivity.class).putExtra("vidioImg", "0").putExtra("itemInfo", text)).setup().get();
        ViewGroup textContent = (ViewGroup) textDetail.findViewById(R.id.find_detail_class);
        assertEquals(1, textContent.getChildCount());
        // The single child contains the title bar's back view.
        assertNotNull(textContent.findViewById(R.id.title_bar_back));
        textDetail.findViewById(R.id.find_detail_snap).performClick();
        TextView textSnapNum = (TextView) textDetail.findViewById(R.id.find_detail_snap_num);
        // Liking from a missing count still shows 1.
        Backend.idleUntil(() -> "1".equals(textSnapNum.getText().toString()));
    }

    @Test
    public void myPostsWithAnExpiredSessionCloseTheLoadingDialog() {
        Session.getInstance().setSessionId("expired");
        MyReleaseActivity release = Robolectric.buildActivity(MyReleaseActivity.class).setup().get();
        Backend.settle();
        // The loading dialog is read from the activity's field; once the rejected request settles
        // it must not be showing.
        assertFalse(release.loading.isShowing());
    }

    // ---- helpers ----

    private static String post(String token, String title, String type, String images, String video) throws Exception {
        // Content is always "内容"; images is a comma-separated URL string and video a single URL,
        // and either may be empty. Returns the new post's id from data.
        return Backend.call("POST", "/course/app/course/discover/add", new JSONObject().put("discoverTitle", title)
                .put("discoverContent", "内容").put("discoverType", type).put("discoverImageUrl", images)
                .put("discoverVedioUrl", video).toString(), token).getString("data");
    }

    private static void reply(String token, String discoverId, String content) throws Exception {
        // Adds a reply to the post with that id, as the token's user.
        Backend.call("POST", "/course/app/course/discover/response/add",
                new JSONObject().put("discoverId", discoverId).put("responseContent", content).toString(), token);
    }

    private static JSONArray myPosts(String token) throws Exception {
        // First page of up to 10 of the caller's own posts (queryType 1); tests read index 0 as
        // the newest.
        return Backend.call("POST", QUERY, "{\"pageNumber\":1,\"pageSize\":\"10\",\"queryType\":\"1\"}", token)
                .getJSONObject("data").getJSONArray("discoverList");
    }

    /** The detail of the feed's post at index, opened with the extras a feed row's click sends. */
    private static FindDetailActivity detail(String token, int index) throws Exception {
        // Parses the raw feed JSON with Gson into the item class the app uses, then opens the
        // detail with the type and item extras.
        String json = Backend.raw("POST", QUERY, "{\"pageNumber\":1,\"pageSize\":\"10\",\"queryType\":\"2\"}", token);
        DiscoverInfo.FindInfo.DiscoverItem item = new Gson().fromJson(json, DiscoverInfo.class).getData()
                .getDiscoverList().get(index);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindDetailActivity.class)
                .putExtra("vidioImg", item.getDiscoverType()).putExtra("itemInfo", item);
        return Robolectric.buildActivity(FindDetailActivity.class, intent).setup().get();
    }

    private static HomeActivity home(int navigationItem) {
        // Builds home, taps a bottom navigation item, and settles so that tab's views exist.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(navigationItem).performClick();
        settle();
        return home;
    }

    private static void settle() {
        // Advances the main looper clock by 500 ms, running posted and delayed tasks that fall due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String title(ListView list, int row) {
        // row is a child index among laid-out views, which matches the adapter position only while
        // the list is scrolled to the top.
        return ((TextView) list.getChildAt(row).findViewById(R.id.find_txt_content)).getText().toString();
    }

    private static ViewGroup row(ListView list, int row) {
        return (ViewGroup) list.getChildAt(row).findViewById(R.id.iv_find);
    }

    private static String line(LinearLayout replies, int row) {
        // Each reply row's first child is the text line that gets checked.
        return ((TextView) ((ViewGroup) replies.getChildAt(row)).getChildAt(0)).getText().toString();
    }

    private static void popupClick(int id) {
        // Clicks an item in the most recently shown popup, the publish-choice popup in these
        // tests.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** A file on the device: added to the MediaStore, then written where the MediaStore puts it. */
    private static void mediaStore(Uri uri, String name, byte[] data) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        File file;
        // The DATA column of the inserted row gives the file location; try-with-resources closes
        // the cursor once the path is read.
        try (Cursor c = resolver.query(resolver.insert(uri, values), new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            file = new File(c.getString(0));
        }
        // Parent directories are created before writing, since they may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /** The rows the last picker offered. */
    private static int pickerRows;

    /** Picks the rows in the picker the host started, hands its result back, and opens the publish screen. */
    private static FindPublishActivity pickAndPublish(ShadowActivity host, int... rows) {
        ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
        // Discards the matching entry in the plain started-activity queue, so the
        // getNextStartedActivity below returns the publish screen's intent.
        host.getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, started.intent).setup().get();
        // The picker's views are found by position: the content root's first child, whose second
        // child is the media list.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView media = (ListView) root.getChildAt(1);
        pickerRows = media.getAdapter().getCount();
        for (int row : rows) {
            // Rows are clicked by adapter position.
            media.performItemClick(null, row, row);
        }
        // The root's fourth child is clicked to confirm the picks; these position-based lookups
        // depend on the picker library's layout.
        root.getChildAt(3).performClick();
        // Returns the picker's result code and intent to the host under the original request.
        host.receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent intent = host.getNextStartedActivity();
        assertEquals(FindPublishActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FindPublishActivity.class, intent).setup().get();
    }

    private static void drag(View layout, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = 200;
        // A first move just past the touch slop, in dy's direction, makes the gesture count as a
        // drag. For example, with a slop of 8 and dy of -400, the moves go to y 191 and then -209.
        float start = y + Math.signum(dy) * (ViewConfiguration.get(layout.getContext()).getScaledTouchSlop() + 1);
        // All four events share one timestamp and x = 10; only y changes.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, start, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, start + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, start + dy, 0));
    }
}
