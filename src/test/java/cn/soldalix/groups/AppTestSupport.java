package cn.soldalix.groups;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.server.GroupsServer;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.Main;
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
     * Points the app at a server stand-in that pushes through mosquitto (on a free port; stopped
     * when the JVM ends) and returns its address.
     */
    public static synchronized String startServerWithPush() throws Exception {
        if (server == null) {
            int port;
            try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
                port = free.getLocalPort();
            }
            server = new GroupsServer().startBroker(port).start(0);
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        return startServer();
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

    /**
     * Sends a request to the server stand-in as another device of the given user would: logs in
     * over HTTP (unless account is null), then GETs the path (json null) or POSTs the JSON to it;
     * returns the reply.
     */
    public static JsonObject call(String account, String password, String path, String json) throws Exception {
        String base = startServer();
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        if (account != null) {
            String date = new Date().toString();
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(password.getBytes("UTF-8"), "HmacSHA1"));
            String sign = Base64.getEncoder().encodeToString(mac.doFinal((password + "\n" + date).getBytes("UTF-8")));
            HttpURLConnection login = (HttpURLConnection) new URL(base + "/rest/user/login.json").openConnection();
            login.setRequestMethod("POST");
            login.setRequestProperty("Date", date);
            login.setRequestProperty("Authorization", account + ":" + sign);
            c.setRequestProperty("tokenId", read(login).getAsJsonObject("userData").get("tokenId").getAsString());
        }
        if (json != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.getOutputStream().write(json.getBytes("UTF-8"));
        }
        return read(c);
    }

    private static JsonObject read(HttpURLConnection c) throws Exception {
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (Reader r = new InputStreamReader(in, "UTF-8")) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** Types an account and a password on the login screen and taps login. */
    public static void type(Login login, String account, String password) {
        ((TextView) login.findViewById(R.id.account_name_layout).findViewById(R.id.text)).setText(account);
        ((TextView) login.findViewById(R.id.password_layout).findViewById(R.id.text)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    /**
     * Runs the main looper until the condition holds, for at most thirty seconds; the looper's clock
     * moves on with real time, so delayed and throttled tasks run too.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Logs in, starts Main and picks the named group in its drawer's list; returns Main showing
     * that group.
     */
    public static Main openGroup(String account, String password, final String group) throws Exception {
        final Main main = Robolectric.buildActivity(Main.class, login(account, password)).setup().get();
        final TextView title = (TextView) main.findViewById(R.id.title_text_1);
        waitUntil(() -> title.getText().length() > 0);
        clickItem(main, group);
        waitUntil(() -> group.equals(title.getText().toString()));
        return main;
    }

    /**
     * Taps the row or cell that shows the text in the first list or grid of the screen that has
     * one, as a user would; fails when none shows it.
     */
    public static void clickItem(Activity activity, String text) {
        if (!clickItem(activity.getWindow().getDecorView(), text)) {
            throw new AssertionError("no item shows " + text);
        }
    }

    private static boolean clickItem(View view, String text) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (("\n" + screenTextOf(row)).contains("\n" + text + "\n")) {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickItem(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String screenTextOf(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    /** The texts of every row of the screen's lists, those scrolled out of sight too. */
    public static String listText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        listText(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void listText(View view, StringBuilder sb) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                sb.append(screenTextOf(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                listText(group.getChildAt(i), sb);
            }
        }
    }

    /** The texts of the visible text views under a view (a frame of a screen), one per line. */
    public static String screenText(View view) {
        return screenTextOf(view);
    }

    /** The texts of the visible text views of a screen, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Taps the first visible view under root that shows the text (a button, a row of a dialog),
     * or the nearest clickable view around it.
     */
    public static void clickText(final View root, final String text) {
        try {
            waitUntil(() -> findText(root, text) != null);
        } catch (Exception | AssertionError e) {
            throw new AssertionError("\"" + text + "\" is not shown");
        }
        View view = findText(root, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
