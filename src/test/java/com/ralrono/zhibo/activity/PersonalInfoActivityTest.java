/*
 * Tests the profile page from loading through saving and reopening. Helpers build a small distinct
 * PNG and answer the gallery pick request with it, after the needed permissions are granted. The
 * first test changes the avatar, sex, birthday, nickname and email, checks email validation, then
 * confirms the saved values on the server and on a reopened page. The second test cancels a camera
 * capture and picks from the gallery twice, then checks that the stored avatar is byte-for-byte
 * the last picked file.
 */
package com.ralrono.zhibo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.ralrono.zhibo.Backend;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.common.Common;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Profile: the current values, a new avatar from the gallery, sex, birthday and email, saved and shown again. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

    @After
    public void settle() {
        Backend.settle();
    }

    /** A small real image (each one different), handed back as the gallery would hand back a picked picture. */
    static Intent galleryPick() throws Exception {
        // Names the file with nanoTime in the app cache directory, so repeated picks never
        // overwrite each other.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".png");
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        // Seeds one pixel from nanoTime so each image's bytes differ; the avatar test relies on
        // this to tell the last pick from an earlier one.
        image.setRGB(0, 0, (int) System.nanoTime());
        ImageIO.write(image, "png", png);
        return new Intent().setData(Uri.fromFile(png));
    }

    /** Taps "from album" in the picture popup and answers the gallery request with a picked image; answers its file. */
    static File pickFromGallery(Activity activity) throws Exception {
        // Uses the latest popup window, which is the picture menu opened by the head tap just
        // before this call.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        Intent picked = galleryPick();
        // Answers with RESULT_OK and the file URI, as a gallery would return a chosen picture.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        return new File(picked.getData().getPath());
    }

    /**
     * Granted before the head is tapped, so the camera and gallery paths are not stopped by
     * permission checks.
     */
    static void grantPhotoPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The nickname hint is set from the loaded profile, so matching it means the backend reply has
     * been applied.
     */
    private PersonalInfoActivity open(String nickHint) {
        PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        Backend.idleUntil(() -> nickHint.equals(String.valueOf(a.nickName.getHint())));
        return a;
    }

    @Test
    public void editAndSaveProfile() throws Exception {
        Backend.start();
        String mobile = Backend.register();
        String token = Backend.login(mobile);
        // A fresh account's default nickname is "用户" followed by the registered mobile from index
        // 7 onward.
        PersonalInfoActivity a = open("用户" + mobile.substring(7));
        assertEquals("", a.sexShow.getText().toString());
        assertEquals("请选择生日", a.birthdayShow.getText().toString());
        assertEquals("请输入电子邮箱", a.email.getHint().toString());

        grantPhotoPermissions();
        a.head.performClick();
        pickFromGallery(a);

        a.sexSelect.performClick();
        ListView sexes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_menu_list);
        // Clicks position 1 with the view its adapter builds; this is the second sex option, saved
        // as gender "2" below.
        sexes.performItemClick(sexes.getAdapter().getView(1, null, sexes), 1, 1);
        assertEquals("女", a.sexShow.getText().toString());

        a.birthday.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so 4 is May, and 1990, 4, 20 is shown as 1990-05-20.
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so the date callback has updated the label before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-05-20", a.birthdayShow.getText().toString());

        a.nickName.setText("小明");
        // "xiaoming@" has no domain, so submit is refused with a toast and the page stays open.
        a.email.setText("xiaoming@");
        a.submit.performClick();
        assertEquals("请输入正确的电子邮箱地址", ShadowToast.getTextOfLatestToast());
        a.email.setText("xiaoming@example.com");
        a.submit.performClick();
        // The page finishes only after a successful save, so waiting for finishing waits for the
        // reply.
        Backend.idleUntil(a::isFinishing);
        assertEquals("个人信息修改成功", ShadowToast.getTextOfLatestToast());

        JSONObject user = Backend.call("GET", "/user/app/user/info", null, token).getJSONObject("data");
        assertEquals("2", user.getString("userGender"));
        // A head URL under "/files/" shows the picked image was uploaded and its address saved.
        assertTrue(user.getString("userHeadUrl").contains("/files/"));

        // The reopened page shows the saved nickname as its hint and the saved email as the email
        // hint.
        PersonalInfoActivity again = open("小明");
        assertEquals("女", again.sexShow.getText().toString());
        assertEquals("1990-05-20", again.birthdayShow.getText().toString());
        assertEquals("xiaoming@example.com", again.email.getHint().toString());
    }

    @Test
    public void savedAvatarIsTheLastPickAndACancelledCameraAddsNothing() throws Exception {
        Backend.start();
        String mobile = Backend.register();
        String token = Backend.login(mobile);
        PersonalInfoActivity a = open("用户" + mobile.substring(7));
        grantPhotoPermissions();
        // Common.IMG_PATH was fixed by the first test of this JVM; the file provider's root must hold it
        ShadowEnvironment.setExternalStorageDirectory(new File(Common.IMG_PATH).getParentFile().getParentFile().getParentFile().toPath());
        a.head.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A cancelled capture returns no data, which must leave the avatar unchanged.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        a.head.performClick();
        pickFromGallery(a);
        a.head.performClick();
        // Only this second pick should be saved; the earlier pick must be replaced.
        File last = pickFromGallery(a);
        a.submit.performClick();
        Backend.idleUntil(a::isFinishing);

        String head = Backend.call("GET", "/user/app/user/info", null, token).getJSONObject("data").getString("userHeadUrl");
        // Downloads the saved avatar and compares its bytes with the last picked file, proving
        // neither the cancelled capture nor the first pick was stored.
        try (InputStream in = new URL(head).openStream()) {
            assertArrayEquals(Files.readAllBytes(last.toPath()), in.readAllBytes());
        }
    }
}
