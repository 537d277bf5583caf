/*
 * Registers a new mobile number on one Register screen built directly. Mismatched passwords give a
 * toast; a number the server rejects gives action_failed and starts nothing. A valid attempt
 * starts Main, leaves the app logged in, and lets the new credentials query the account. fill
 * types the four fields and submits.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    static void fill(android.app.Activity screen, String mobile, String code, String password, String again) {
        ((TextView) screen.findViewById(R.id.mobile_num)).setText(mobile);
        ((TextView) screen.findViewById(R.id.screens_home_code)).setText(code);
        ((TextView) screen.findViewById(R.id.screens_home_password)).setText(password);
        ((TextView) screen.findViewById(R.id.screens_home_confirm_password)).setText(again);
        screen.findViewById(R.id.title_right_img_btn).performClick();
    }

    @Test
    public void aNewMobileIsRegisteredAndLoggedIn() throws Exception {
        // The server is started here because the screen is built directly, not through a login
        // helper that starts it.
        AppTestSupport.startServer();
        // Nothing in the app opens Register (the login screen links to the web sign-up page).
        final Register register = Robolectric.buildActivity(Register.class).setup().get();

        fill(register, "13900000009", "1234", "secret9", "secret8");
        // The mismatch toast is checked at once, with no wait.
        assertEquals(register.getString(R.string.screens_home_err_password_mismatch), ShadowToast.getTextOfLatestToast());

        // Resetting the toast lets the wait below see only the toast from this attempt.
        ShadowToast.reset();
        fill(register, "13800000001", "1234", "secret9", "secret9");
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(register.getString(R.string.action_failed), ShadowToast.getTextOfLatestToast());
        // A failed registration starts no screen.
        assertNull(shadowOf(register).getNextStartedActivity());

        fill(register, "13900000009", "1234", "secret9", "secret9");
        AppTestSupport.waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        // Registering also leaves the app's login state set.
        assertTrue(DbSqlUtils.LoginChecker.isLoggedIn(register));
        // The new mobile and password work at once: the account query returns code 1.
        assertEquals(1, AppTestSupport.call("13900000009", "secret9", "/rest/user/query/myself.json", null)
                .get("code").getAsInt());
    }
}
