/*
 * Robolectric tests that drive PublishCourseActivity through its two pages against the local
 * Backend. open() starts the backend, logs in the lecturer and builds the activity into the shared
 * activity field. Every other helper reads that field, so open() must run first. fillCourse and
 * pickCover complete page one, and btn_next_step_publish_course moves to the chapter page, where
 * rows are filled through pickTime and the picker results. After submitting, the tests read the
 * course back with Backend.call and Backend.raw, then compare chapter times, logo bytes and
 * uploaded video contents with what was entered.
 */
package com.ralrono.zhibo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrono.zhibo.Backend;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.common.Common;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** 讲师发布课程：封面、课程信息、章节（时间、录播视频），提交后课程出现在课程列表和“我的授课”里。 */
@RunWith(RobolectricTestRunner.class)
public class PublishCourseActivityTest {

    /**
     * JUnit runs this after every test, including a failed one, so each test ends with
     * Backend.settle.
     */
    @After
    public void settleRequests() {
        Backend.settle();
    }

    /**
     * Set only by open(). Until then, every helper that reads it throws a NullPointerException.
     */
    private PublishCourseActivity activity;

    /**
     * Cover and video files are written under the application's cache directory. The absolute path
     * is what Uri.fromFile and the picker result receive.
     */
    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getAbsoluteFile();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** 点开一行下拉选项，选中文字为 option 的一项。 */
    private void choose(int row, String option) {
        click(row);
        // Reads the popup window the application showed most recently, so it depends on click(row)
        // having just opened that row's menu.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_menu_list);
        // Matches each adapter item against option with equals, so the item has to be the exact
        // option string.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (option.equals(list.getAdapter().getItem(i))) {
                // The row view comes from the adapter itself, because the popup list need not have
                // laid out its children in the test.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // An option missing from the menu fails the test here rather than leaving the row
        // unchanged.
        throw new AssertionError(option + " not offered");
    }

    /** 时间选择：先选日期，再选时分。 */
    private void pickTime(int row, int day, int hour) {
        click(row);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at zero, so month 0 is January. For example, day 1 gives
        // 2030-01-01.
        date.updateDate(2030, 0, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so that the time dialog, opened after the date is confirmed, exists
        // before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open() throws Exception {
        Backend.start();
        Backend.login(Backend.LECTURER_MOBILE);
        // The camera and storage permissions are granted before the activity is built, so any
        // check made during setup already finds them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(PublishCourseActivity.class).setup().get();
        // Waits for the dialog shown while loading to close, so that choose() later finds the
        // category options in place.
        Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());// 课程分类已取得
    }

    /** 第一页：除封面外都填好。 */
    private void fillCourse(String name, String teachMethod) {
        // Every option passed to choose must be offered by the backend's data, or choose throws an
        // AssertionError.
        type(R.id.publish_course_name, name);
        choose(R.id.publish_course_type, "职业技能");
        choose(R.id.publish_course_type_price, "公开课");
        choose(R.id.publish_course_teach_method, teachMethod);
        choose(R.id.publish_course_member_type, "普通用户");
        type(R.id.publish_course_brief, "从零开始");
        type(R.id.publish_course_character, "实战");
        type(R.id.publish_course_suit, "新手");
    }

    /** 封面从相册选取：弹出菜单点“相册”，相册返回所选图片（边长 size 像素）。 */
    private File pickCover(int size) throws Exception {
        click(R.id.publish_course_cover);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        // Tapping the album item must start an ACTION_PICK request for a result, and the test
        // answers that request directly.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File cover = file("cover" + size + ".png");
        // Writes a blank size×size PNG. Different sizes give different files and different bytes,
        // such as cover8.png and cover9.png, so a later check can tell which cover reached the
        // server.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", cover);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
        return cover;
    }

    /** 第二页加一章并打开它。 */
    private void openNewChapter() {
        click(R.id.publish_chapter_add);
        click(R.id.ll_add_chapter);
    }

    @Test
    public void lecturerPublishesRecordedCourse() throws Exception {
        open();
        // The nanoTime suffix makes the name unique. The myPublish query by courseName can then
        // take entry 0 as this course.
        String name = "录播课" + System.nanoTime();
        fillCourse(name, "录播");
        pickCover(8);
        click(R.id.btn_next_step_publish_course);
        openNewChapter();
        // Choosing the recorded teach method must show the recorded-chapter form instead of the
        // live one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.publish_cast_record).getVisibility());
        type(R.id.chapter_record_name, "第一章");
        type(R.id.chapter_record_desc, "入门");
        pickTime(R.id.chapter_record_time, 1, 10);
        pickTime(R.id.chapter_record_time_over, 1, 11);
        assertEquals("2030-01-01 10:00", text(R.id.chapter_record_time_show));

        click(R.id.chapter_record_vidio);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        File video = file("lesson.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write("ftypmp42".getBytes("UTF-8"));
        }
        // Answers the multi-image selector with a one-element path list under its EXTRA_RESULT
        // key.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiImageSelector.EXTRA_RESULT, new ArrayList<>(Arrays.asList(video.getPath()))));
        click(R.id.btn_publish_record_sure_chapter);
        assertEquals("第一章", text(R.id.tv_alredy_add_chapter));
        // The dialog that covers the video upload must close before submitting.
        Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());// 视频已上传

        click(R.id.btn_course_publish_submit);
        // Publishing is asynchronous, and success is signalled by the activity finishing.
        Backend.idleUntil(activity::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        String token = Backend.login(Backend.LECTURER_MOBILE);// 出现在“我的授课”和课程列表里
        JSONObject course = Backend.call("POST", "/course/app/course/myPublish", "{\"courseName\":\"" + name + "\"}", token)
                .getJSONObject("data").getJSONArray("courseList").getJSONObject(0);
        // The cover must have been uploaded: the stored logo is a server file path.
        assertTrue(course.getString("anchorLogo").contains("/files/"));
        // Fails with an AssertionError unless the course also appears in the public course list.
        RecordedPlaybackTest.courseItem(course.getString("courseId"));
        JSONObject chapter = Backend.call("GET", "/course/app/course/schedule/" + course.getString("courseId"), null, token)
                .getJSONArray("data").getJSONObject(0);
        assertEquals("2030-01-01 11:00", chapter.getString("scheduleEndTime"));
        String url = Backend.call("GET", "/course/app/course/schedule/recordVedio/" + chapter.getString("scheduleId"), null, token)
                .getJSONArray("data").getJSONObject(0).getString("vedioUrl");
        // Only the path of the stored URL is requested, through Backend.raw. The content check is
        // a prefix match.
        assertTrue(Backend.raw("GET", new URL(url).getPath(), null, null).startsWith("ftypmp42"));
    }

    /** 第二页第 row 行（从 0 数）的章节：点开它的“添加”。 */
    private void openRow(int row) {
        // addContent holds one child per chapter row, counted from 0.
        activity.addContent.getChildAt(row).findViewById(R.id.ll_add_chapter).performClick();
    }

    /** 录播视频选取：每个名字一个内容为该名字的文件。 */
    private void pickVideos(String... names) throws Exception {
        click(R.id.chapter_record_vidio);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        for (String n : names) {
            // Each file is named after, and contains, its name. For example, "v1" gives v1.mp4
            // holding "v1", so chapters() prints "v1" back.
            File video = file(n + ".mp4");
            try (FileOutputStream out = new FileOutputStream(video)) {
                out.write(n.getBytes("UTF-8"));
            }
            paths.add(video.getPath());
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, paths));
    }

    /** 已发布课程（按名字找）的各章：每章“开始~结束:视频内容…”。 */
    private String chapters(String name) throws Exception {
        // Builds one entry per chapter in server order: "name start~endTime:videoContents;".
        String token = Backend.login(Backend.LECTURER_MOBILE);
        String id = Backend.call("POST", "/course/app/course/myPublish", "{\"courseName\":\"" + name + "\"}", token)
                .getJSONObject("data").getJSONArray("courseList").getJSONObject(0).getString("courseId");
        JSONArray list = Backend.call("GET", "/course/app/course/schedule/" + id, null, token).getJSONArray("data");
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            all.append(c.getString("scheduleName")).append(' ').append(c.getString("scheduleStartTime")).append('~')
                    .append(c.getString("scheduleEndTime").substring(11)).append(':');
            JSONArray videos = Backend.call("GET", "/course/app/course/schedule/recordVedio/" + c.getString("scheduleId"), null, token)
                    .getJSONArray("data");
            for (int j = 0; j < videos.length(); j++) {
                // Each video's content is fetched and appended in list order, so the expected
                // string also checks the order of the uploads.
                all.append(Backend.raw("GET", new URL(videos.getJSONObject(j).getString("vedioUrl")).getPath(), null, null));
            }
            all.append(';');
        }
        return all.toString();
    }

    @Test
    public void eachLiveChapterKeepsItsLastTimesARowNotFilledInIsNotSentAndTheLogoIsTheCoverShown() throws Exception {
        open();
        String name = "直播课" + System.nanoTime();
        fillCourse(name, "直播");
        pickCover(8);
        File cover = pickCover(9);// 换一张封面，再开相机又取消
        // External storage is set to the directory three levels above Common.IMG_PATH before the
        // camera item is tapped.
        ShadowEnvironment.setExternalStorageDirectory(new File(Common.IMG_PATH).getParentFile().getParentFile().getParentFile().toPath());
        click(R.id.publish_course_cover);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_camera).performClick();
        // A cancelled camera result carries no data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(R.id.btn_next_step_publish_course);
        click(R.id.publish_chapter_add);
        click(R.id.publish_chapter_add);
        click(R.id.publish_chapter_add);
        openRow(0);
        type(R.id.chapter_direct_name, "第一章");
        type(R.id.chapter_direct_desc, "入门");
        pickTime(R.id.chapter_direct_time, 1, 9);
        // A second start time replaces the first, so the chapter keeps 10:00 rather than 9:00.
        pickTime(R.id.chapter_direct_time, 1, 10);// 改选开始时间
        pickTime(R.id.chapter_direct_time_over, 1, 11);
        click(R.id.btn_publish__direct_sure_chapter);
        assertEquals("第一章", ((TextView) activity.addContent.getChildAt(0).findViewById(R.id.tv_alredy_add_chapter)).getText().toString());
        // Confirming row 0 leaves row 1 still showing its add control.
        assertEquals(View.VISIBLE, activity.addContent.getChildAt(1).findViewById(R.id.ll_add_chapter).getVisibility());
        openRow(1);
        type(R.id.chapter_direct_name, "第二章");
        type(R.id.chapter_direct_desc, "进阶");
        pickTime(R.id.chapter_direct_time, 2, 10);
        pickTime(R.id.chapter_direct_time_over, 2, 12);
        // The end time is picked again, and the later value of 11:00 is the one kept.
        pickTime(R.id.chapter_direct_time_over, 2, 11);// 改选结束时间
        click(R.id.btn_publish__direct_sure_chapter);
        click(R.id.btn_course_publish_submit);
        Backend.idleUntil(activity::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // Live chapters have no recorded videos, so nothing follows each colon.
        assertEquals("第一章 2030-01-01 10:00~11:00:;第二章 2030-01-02 10:00~11:00:;", chapters(name));
        String logo = Backend.call("POST", "/course/app/course/myPublish", "{\"courseName\":\"" + name + "\"}", Backend.login(Backend.LECTURER_MOBILE))
                .getJSONObject("data").getJSONArray("courseList").getJSONObject(0).getString("anchorLogo");
        try (InputStream in = new URL(logo).openStream()) {
            // Compares the full logo download with the bytes of the 9-pixel cover file.
            assertArrayEquals(Files.readAllBytes(cover.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void eachRecordedChapterUploadsItsOwnVideosAndPublishWaitsForThem() throws Exception {
        open();
        String name = "录播课" + System.nanoTime();
        fillCourse(name, "录播");
        pickCover(8);
        click(R.id.btn_next_step_publish_course);
        click(R.id.publish_chapter_add);
        click(R.id.publish_chapter_add);
        openRow(0);
        type(R.id.chapter_record_name, "第一章");
        type(R.id.chapter_record_desc, "入门");
        pickTime(R.id.chapter_record_time, 1, 10);
        pickTime(R.id.chapter_record_time_over, 1, 11);
        // Four videos are picked in one selection.
        pickVideos("v1", "v2", "v3", "v4");// 一次选四个，显示成两行
        click(R.id.btn_publish_record_sure_chapter);
        // Dismisses the upload dialog with back instead of waiting. Submitting must then be
        // refused with a toast while uploads are incomplete.
        ShadowDialog.getLatestDialog().onBackPressed();// 不等上传完成
        click(R.id.btn_course_publish_submit);
        assertEquals("录播视频尚未上传完成", ShadowToast.getTextOfLatestToast());
        // Backend.settle runs after the refusal and before the second chapter is filled.
        Backend.settle();
        openRow(1);
        type(R.id.chapter_record_name, "第二章");
        type(R.id.chapter_record_desc, "进阶");
        pickTime(R.id.chapter_record_time, 2, 10);
        pickTime(R.id.chapter_record_time_over, 2, 11);
        pickVideos("v5");
        // A second pick adds to the first: the expected result for chapter two is "v5v6", not just
        // "v6".
        pickVideos("v6");// 再选一次
        click(R.id.btn_publish_record_sure_chapter);
        Backend.settle();
        click(R.id.btn_course_publish_submit);
        Backend.idleUntil(activity::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // Each chapter lists only its own uploads, in the order they were picked.
        assertEquals("第一章 2030-01-01 10:00~11:00:v1v2v3v4;第二章 2030-01-02 10:00~11:00:v5v6;", chapters(name));
    }

    @Test
    public void incompleteFormsAreRefusedAndServerErrorsShown() throws Exception {
        open();
        // The checks on page one run in order: the name first, and the cover only after the other
        // fields are filled.
        click(R.id.btn_next_step_publish_course);
        assertEquals("请输入课程名称", ShadowToast.getTextOfLatestToast());
        fillCourse("直播课" + System.nanoTime(), "直播");
        click(R.id.btn_next_step_publish_course);
        assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());
        pickCover(8);
        click(R.id.btn_next_step_publish_course);
        click(R.id.btn_course_publish_submit);
        // Submitting with no chapter rows is refused on the client.
        assertEquals("请添加章节内容", ShadowToast.getTextOfLatestToast());

        openNewChapter();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.publish_cast_direct).getVisibility());
        // An empty chapter form is refused with a prompt for its name.
        click(R.id.btn_publish__direct_sure_chapter);
        assertEquals("请输入章节名称", ShadowToast.getTextOfLatestToast());
        type(R.id.chapter_direct_name, "第一章");
        type(R.id.chapter_direct_desc, "入门");
        pickTime(R.id.chapter_direct_time, 2, 10);
        // The end time is a day before the start time, and confirming the chapter still succeeds.
        pickTime(R.id.chapter_direct_time_over, 1, 10);// 结束早于开始
        click(R.id.btn_publish__direct_sure_chapter);
        click(R.id.btn_course_publish_submit);
        // The error comes back after submission, so the test waits for that toast. The activity
        // stays open.
        Backend.idleUntil(() -> "结束时间应晚于开始时间".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
