package cn.soldalix.groups;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.server.GroupsServer;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.hn.yhqjyj.R;

/**
 * What the tests share: the server stand-in (started once in-process on a free port, unless
 * -Dgroups.server names a running one), waiting for replies on the main looper, and reading what a
 * screen shows.
 */
public final class AppTestSupport {

    private static GroupsServer server;

    private AppTestSupport() {
    }

    /** Points the app at the server stand-in and returns its address. */
    public static synchronized String startServer() throws Exception {
        String url = System.getProperty("groups.server");
        if (url == null || url.isEmpty()) {
            if (server == null) {
                server = new GroupsServer().start(0);
            }
            url = server.getBaseUrl();
        }
        UrlBuilder.setServer(url);
        return url;
    }

    /**
     * Logs in through the login screen as a user would (account and password typed, login tapped)
     * and returns the intent of the screen the app opens next (Main, or ChangePwd).
     */
    public static Intent login(String account, String password) throws Exception {
        startServer();
        final Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, account, password);
        waitUntil(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        return Shadows.shadowOf(login).getNextStartedActivity();
    }

    /** Types an account and a password on the login screen and taps login. */
    public static void type(Login login, String account, String password) {
        ((TextView) login.findViewById(R.id.account_name_layout).findViewById(R.id.text)).setText(account);
        ((TextView) login.findViewById(R.id.password_layout).findViewById(R.id.text)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** The texts of the visible text views of a screen, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                sb.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
