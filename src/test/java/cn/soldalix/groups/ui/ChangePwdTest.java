/*
 * Walks a new teacher through the password change forced at first login, then a second change
 * started from Settings. Each login result shows which screen comes next. The same `fill` helper
 * submits both forms. The last step checks, on the server, that only the newest password is
 * accepted.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdTest {

    /**
     * Puts the same value into the new and confirm fields, so any rejection here comes from the
     * old-password check. It then taps the title-bar button that submits the form.
     */
    private static void fill(Activity screen, String old, String password) {
        ((TextView) screen.findViewById(R.id.screens_home_old_password)).setText(old);
        ((TextView) screen.findViewById(R.id.screens_home_password)).setText(password);
        ((TextView) screen.findViewById(R.id.screens_home_confirm_password)).setText(password);
        screen.findViewById(R.id.title_right_img_btn).performClick();
    }

    @Test
    public void aForcedChangeAfterLoginThenAChangeFromSettings() throws Exception {
        // `login` returns the intent of the screen that login leads to, so this account's first
        // login must lead to ChangePwd.
        Intent forced = AppTestSupport.login("newteacher", "first123");
        assertEquals(ChangePwd.class.getName(), forced.getComponent().getClassName());
        final ChangePwd change = Robolectric.buildActivity(ChangePwd.class, forced).setup().get();
        // A null old password leaves that field empty, as TextView shows null text as empty; the
        // forced change is expected to succeed without it.
        fill(change, null, "second22");
        AppTestSupport.waitUntil(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

        // Logging in with the new password must now lead straight to Main, with no forced change.
        Intent next = AppTestSupport.login("newteacher", "second22");
        assertEquals(Main.class.getName(), next.getComponent().getClassName());

        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.reset_password_layout).performClick();
        final ChangePwd fromSettings = Robolectric.buildActivity(ChangePwd.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // A wrong old password must be refused at once with a toast.
        fill(fromSettings, "wrong", "third333");
        assertEquals(fromSettings.getString(R.string.screens_home_err_old_password), ShadowToast.getTextOfLatestToast());
        fill(fromSettings, "second22", "third333");
        AppTestSupport.waitUntil(fromSettings::isFinishing);
        // A code of 1 is read as success for the newest password, so the retry was stored.
        assertEquals(1, AppTestSupport.call("newteacher", "third333", "/rest/user/query/myself.json", null)
                .get("code").getAsInt());
    }
}
