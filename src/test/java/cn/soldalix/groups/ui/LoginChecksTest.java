/*
 * Checks that Login refuses to go on in four cases and says why in a toast: no active network, a
 * blank account, a blank password and a server that cannot be reached. Each case types
 * credentials, then expectToast checks the message, checks that no screen was started and clears
 * the toast for the next case.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class LoginChecksTest {

    /**
     * The wait depends on the reset at the end of the previous call; without it, an older toast
     * would pass the null check at once.
     */
    private static void expectToast(Login login, int id) throws Exception {
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(id), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        ShadowToast.reset();
    }

    @Test
    public void offlineBlankFieldsAndAnUnreachableServerAreReported() throws Exception {
        AppTestSupport.startServer();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be put back after the offline case.
        NetworkInfo network = cm.getActiveNetworkInfo();
        ShadowToast.reset();

        shadowOf(cm).setActiveNetworkInfo(null);
        AppTestSupport.type(login, "teacher", "teach123");
        expectToast(login, R.string.network_broken_should_check);
        shadowOf(cm).setActiveNetworkInfo(network);

        // Two spaces must count as blank, so the account is expected to be trimmed before the
        // empty check.
        AppTestSupport.type(login, "  ", "teach123");
        expectToast(login, R.string.login_hint_err_empty_account_name);
        AppTestSupport.type(login, "teacher", "  ");
        expectToast(login, R.string.login_hint_err_empty_password);

        // Points the app at port 1 of the loopback address, where the test expects no server to
        // answer, so the login request fails.
        UrlBuilder.setServer("http://127.0.0.1:1");
        AppTestSupport.type(login, "teacher", "teach123");
        expectToast(login, R.string.login_err_login_error);
    }
}
