/*
 * Drives the login screen under Robolectric against the test server. A rejected password must
 * raise the login-error toast and start no screen. The accepted password must start Main and leave
 * the login recorded. Main's drawer must then list the user's class and school.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void wrongPasswordShowsTheErrorThenTheRightOneOpensMainWithTheGroups() throws Exception {
        // The server is started before the activity is built, so the login attempts made below
        // have something to answer them.
        AppTestSupport.startServer();
        final Login login = Robolectric.buildActivity(Login.class).setup().get();

        AppTestSupport.type(login, "teacher", "nope");
        // The toast comes asynchronously, so the test polls for it instead of reading it straight
        // after typing.
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.login_err_login_error), ShadowToast.getTextOfLatestToast());
        // A failed login starts nothing, so the wait below can only be satisfied by what the
        // second attempt starts.
        assertNull(shadowOf(login).getNextStartedActivity());

        AppTestSupport.type(login, "teacher", "teach123");
        // The wait uses peek, which leaves the intent queued so the next line can take it and
        // check its target.
        AppTestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(DbSqlUtils.LoginChecker.isLoggedIn(login));

        final Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        main.findViewById(R.id.title_left_img_btn).performClick();
        // No frames are drawn here: the test steps the drawer's slide as drawing would.
        final DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Each poll steps the drawer's slide by hand, then passes once both the class name and the
        // school name are in the text Main shows.
        AppTestSupport.waitUntil(() -> {
            drawer.computeScroll();
            String shown = AppTestSupport.screenText(main);
            return shown.contains("Grade 3 Class 1") && shown.contains("Sunshine Primary School");
        });
    }
}
