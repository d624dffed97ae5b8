/*
 * Tests for SetActivity, the settings screen, logged in either as a newly registered user or as
 * the lecturer account. openSettings builds the activity and waits until its loading dialog closes
 * after the has-applied reply. tap clicks a row and returns the activity it started, or null. The
 * tests check the screen each row opens, the extra passed on logout, the lecturer-application
 * rule, and that a tap before the reply arrives still opens the application form.
 */
package com.ralrono.zhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralrono.zhibo.Backend;
import com.ralrono.zhibo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings: the apply-lecturer gate and the rows that open the account screens. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    @After
    public void settle() {
        Backend.settle();
    }

    /** Opens settings and waits for the has-applied reply (it closes the loading dialog). */
    static SetActivity openSettings() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Reads the activity's loading field directly, and returns only after the dialog has
        // closed.
        Backend.idleUntil(() -> !set.loading.isShowing());
        return set;
    }

    private static Intent tap(SetActivity set, int row) {
        set.findViewById(row).performClick();
        // getNextStartedActivity consumes the intent, so each tap sees only what that click
        // started.
        return shadowOf(set).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        Backend.start();
        Backend.login(Backend.register());
        SetActivity set = openSettings();
        assertEquals(ApplyLecturerActivity.class.getName(), tap(set, R.id.apply_lecturer).getComponent().getClassName());
        assertEquals(AboutUsActivity.class.getName(), tap(set, R.id.set_about_us).getComponent().getClassName());
        assertEquals(BindAccountActivity.class.getName(), tap(set, R.id.set_bind_account).getComponent().getClassName());
        assertEquals(ModifyPasswordActivity.class.getName(), tap(set, R.id.set_modify_psw).getComponent().getClassName());
        assertEquals(ModifyPhoneActivity.class.getName(), tap(set, R.id.set_modify_phone).getComponent().getClassName());
        Intent logout = tap(set, R.id.set_logout);
        assertEquals(LoginActivity.class.getName(), logout.getComponent().getClassName());
        // Logout opens the login screen with inputType "logout".
        assertEquals("logout", logout.getStringExtra("inputType"));
        // The version row starts nothing and only shows a toast.
        assertNull(tap(set, R.id.set_edition_info));
        assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
        set.findViewById(R.id.title_back).performClick();
        assertTrue(set.isFinishing());
    }

    @Test
    public void applyTappedBeforeTheReplyOpensTheApplication() throws Exception {
        Backend.start();
        Backend.login(Backend.register());
        // Only create() is called, so the reply has not been awaited when apply_lecturer is
        // tapped.
        SetActivity set = Robolectric.buildActivity(SetActivity.class).create().get();
        assertEquals(ApplyLecturerActivity.class.getName(), tap(set, R.id.apply_lecturer).getComponent().getClassName());
    }

    @Test
    public void lecturerCannotApplyAgain() throws Exception {
        Backend.start();
        Backend.login(Backend.LECTURER_MOBILE);
        SetActivity set = openSettings();
        // For the lecturer, applying starts nothing and a toast explains why.
        assertNull(tap(set, R.id.apply_lecturer));
        assertEquals("您已经是主播，不能再次申请", ShadowToast.getTextOfLatestToast());
    }
}
