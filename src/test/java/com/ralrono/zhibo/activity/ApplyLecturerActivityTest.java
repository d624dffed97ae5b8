/*
 * Drives the lecturer application screen against the local backend. Each test starts the backend,
 * registers and logs in a user, and grants photo permissions. It then steps through the terms,
 * identity and personal views, checking the toast shown for each missing field in the order the
 * screen checks them. The first test confirms that the backend records the application and that
 * settings refuses to open the form again. The second covers a cancelled camera, and a resend
 * after a refused send that must hold exactly the identity photo and the newest qualification
 * photo.
 */
package com.ralrono.zhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Lecturer application: terms, identity step, personal step with its checks and counters, photos and sending. */
@RunWith(RobolectricTestRunner.class)
public class ApplyLecturerActivityTest {

    /**
     * JUnit runs this after every test here, including tests whose assertions failed.
     */
    @After
    public void settle() {
        Backend.settle();
    }

    private static String clickForToast(ApplyLecturerActivity a, int button) {
        // Clearing recorded toasts first means the returned text can only come from this click,
        // not from an earlier step.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types as a user does: the cursor at the end, one more character. */
    private static void typeAtEnd(EditText field, String text) {
        // field.length() is the character count, so the selection lands after the last character
        // before the append.
        field.setSelection(field.length());
        field.append(text);
    }

    @Test
    public void applyThenSettingsSaysUnderReview() throws Exception {
        Backend.start();
        String token = Backend.login(Backend.register());
        PersonalInfoActivityTest.grantPhotoPermissions();
        // setup() takes the activity through create, start and resume, so the terms view is live
        // when the clicks begin.
        ApplyLecturerActivity a = Robolectric.buildActivity(ApplyLecturerActivity.class).setup().get();

        // 协议：未勾选同意时按钮不起作用
        Button agree = a.findViewById(R.id.btn_admiss_agree);
        agree.performClick();
        // With the box unchecked the click must not advance: the identity step's name field is
        // still absent from the view tree.
        assertNull(a.findViewById(R.id.name_apply));
        a.cbAgree.setChecked(true);
        agree.performClick();

        // 身份证明：姓名、身份证号、照片依次检查
        assertEquals("请填写真实姓名", clickForToast(a, R.id.btn_identity_prove));
        a.name.setText("张三");
        assertEquals("请填写身份证号码", clickForToast(a, R.id.btn_identity_prove));
        a.number.setText("110101199001011234");
        assertEquals("请上传照片", clickForToast(a, R.id.btn_identity_prove));
        // Tapping the photo view, then pickFromGallery (a PersonalInfoActivityTest helper),
        // supplies the identity image the third check asks for.
        a.identityPhoto.performClick();
        PersonalInfoActivityTest.pickFromGallery(a);
        a.findViewById(R.id.btn_identity_prove).performClick();
        // Once name, number and photo are all set, the personal step's submit button exists and
        // the identity name field is gone, so the screen has swapped steps.
        assertNotNull(a.findViewById(R.id.btn_apply_lecturer));
        assertNull(a.findViewById(R.id.name_apply));

        // 个人信息：各项检查与 300 字计数
        assertEquals("请填写毕业院校", clickForToast(a, R.id.btn_apply_lecturer));
        // a.qq receives the answer the first toast asks for, and a.email the one the second toast
        // asks for.
        a.qq.setText("北京大学");
        assertEquals("请填写职务", clickForToast(a, R.id.btn_apply_lecturer));
        a.email.setText("讲师");
        assertEquals("请填写个人简介", clickForToast(a, R.id.btn_apply_lecturer));
        a.brief.setText("十年教龄");
        // The counter tracks brief's length: the four characters just set give "4".
        assertEquals("4", ((TextView) a.findViewById(R.id.personal_count)).getText().toString());
        // A 300-char array of '\0' with every '\0' replaced gives 300 copies of one character,
        // which brings the description to the limit and the counter to 300.
        typeAtEnd(a.personalDesc, new String(new char[300]).replace('\0', '讲'));
        assertEquals("300", ((TextView) a.findViewById(R.id.personal_desc_count)).getText().toString());
        // A 301st character triggers the over-limit toast, and the length check below shows the
        // field kept only 300.
        typeAtEnd(a.personalDesc, "多");
        assertEquals("您输入的字数已经超过了！", ShadowToast.getTextOfLatestToast());
        assertEquals(300, a.personalDesc.length());
        // The text checks all pass now, so the missing qualification photo is the only remaining
        // refusal.
        assertEquals("请上传照片", clickForToast(a, R.id.btn_apply_lecturer));
        a.qualifyPhoto.performClick();
        PersonalInfoActivityTest.pickFromGallery(a);
        a.findViewById(R.id.btn_apply_lecturer).performClick();
        // Waits until submission has finished the activity before the backend is queried.
        Backend.idleUntil(a::isFinishing);

        JSONObject applied = Backend.call("GET", "/user/anchor/hasApplyAnchor", null, token);
        // A data value of "1" shows the backend holds an application for this token's user.
        assertEquals("1", applied.getString("data"));

        SetActivity set = SetActivityTest.openSettings();
        // Earlier started activities are cleared, so the null check below sees only what this
        // click starts.
        shadowOf(set).clearNextStartedActivities();
        set.findViewById(R.id.apply_lecturer).performClick();
        assertEquals("您已经申请主播，正在审核", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    @Test
    public void cancelledCameraGivesNoPhotoAndARetrySendsTheNewPhoto() throws Exception {
        Backend.start();
        String token = Backend.login(Backend.register());
        PersonalInfoActivityTest.grantPhotoPermissions();
        // Points shadow external storage three directory levels above Common.IMG_PATH, so that
        // path lies inside it; for a path r/a/b/c, the root becomes r.
        ShadowEnvironment.setExternalStorageDirectory(new File(Common.IMG_PATH).getParentFile().getParentFile().getParentFile().toPath());
        ApplyLecturerActivity a = Robolectric.buildActivity(ApplyLecturerActivity.class).setup().get();
        a.cbAgree.setChecked(true);
        a.findViewById(R.id.btn_admiss_agree).performClick();
        a.name.setText("张三");
        a.number.setText("110101199001011234");

        // 打开相机又取消：仍须上传照片
        a.identityPhoto.performClick();
        // The photo tap opens a popup; its camera item starts an activity for result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_camera).performClick();
        // Answers that request with RESULT_CANCELED and no data, so no identity photo is set and
        // the next check still asks for one.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("请上传照片", clickForToast(a, R.id.btn_identity_prove));
        a.identityPhoto.performClick();
        PersonalInfoActivityTest.pickFromGallery(a);
        a.findViewById(R.id.btn_identity_prove).performClick();

        // 已在别处提交过申请：这次提交被拒，换一张资格照片再提交，上传的是身份照片和新照片
        Backend.call("POST", "/user/anchor/apply", new JSONObject().put("anchorName", "张三").put("anchorIdNum", "1")
                .put("anchorIdCardFront", "a").put("anchorCertificate", "b").toString(), token);
        a.qq.setText("北京大学");
        a.email.setText("讲师");
        a.brief.setText("十年教龄");
        a.qualifyPhoto.performClick();
        PersonalInfoActivityTest.pickFromGallery(a);
        a.findViewById(R.id.btn_apply_lecturer).performClick();
        // Lets the refused send's response arrive before the qualification photo is picked again.
        Backend.settle();
        a.qualifyPhoto.performClick();
        PersonalInfoActivityTest.pickFromGallery(a);
        a.findViewById(R.id.btn_apply_lecturer).performClick();
        // Equality with a two-element list means the resend holds the identity path followed by
        // the latest personal path, and nothing else.
        assertEquals(Arrays.asList(a.applyPath, a.personalPath), a.listPath);
    }
}
