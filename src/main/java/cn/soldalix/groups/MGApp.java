package cn.soldalix.groups;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.mqtt.MqttManager;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.util.VersionUtils;
import cn.soldalix.hn.yhqjyj.R;

import com.android.volley.Request;
import com.android.volley.RequestQueueCompat;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.util.UUID;

/**
 * The application: holds the request queue, the app's directories and the logged-in session, and
 * tracks whether one of its activities is in front.
 */
public class MGApp extends Application {

	/** Idle time after which getState no longer reports the app as in use. */
	private static final long IDLE_TIMEOUT = 5 * 60 * 1000;

	private static MGApp instance;
	private static RequestQueueCompat requestQueue;
	private static MqttManager push;

	private int startedCount;
	private int resumedCount;
	private long lastInteraction;
	private boolean sessionRestored;

	public static MGApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The start-up work of the installed version is done; Welcome waits for this code.
		getSharedPreferences("default_v2", Context.MODE_MULTI_PROCESS).edit()
				.putInt("curr_version_code", VersionUtils.getVersionCode(this)).apply();
	}

	/**
	 * The queue every request goes through, built and started on first use with its disk cache in
	 * the app's cache directory.
	 */
	public static synchronized RequestQueueCompat getRequestQueue() {
		if (requestQueue == null) {
			File cacheDir = new File(instance.getCacheDir(), "volley");
			requestQueue = new RequestQueueCompat(new DiskBasedCache(cacheDir),
					new BasicNetwork(new HurlStack()));
			requestQueue.start();
		}
		return requestQueue;
	}

	public final void addRequest(Request<?> request) {
		getRequestQueue().add(request);
	}

	public final void addToRequestQueue(Request<?> request) {
		getRequestQueue().add(request);
	}

	/**
	 * The id this build of the app presents to the server, from the client_id setting; empty when
	 * it is not set.
	 */
	public static String getClientId(Context context) {
		return context.getString(R.string.client_id).trim();
	}

	public static String getClientId() {
		return getClientId(instance);
	}

	/**
	 * A random id made on the first call and kept in the app's preferences, so it stays the same
	 * for this installation. (Context has an instance getDeviceId since API 34, so the app's id
	 * goes by this name.)
	 */
	public static synchronized String getInstallationId() {
		SharedPreferences preferences = instance.getSharedPreferences("default_v2", Context.MODE_PRIVATE);
		String id = preferences.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("device_id", id).commit();
		}
		return id;
	}

	private static File ensureDir(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static File getInternalDir() {
		return instance.getFilesDir();
	}

	/**
	 * The app's directory on external storage, or the internal one when there is none.
	 */
	public static File getExternalDir() {
		File dir = instance.getExternalFilesDir(null);
		return dir != null ? ensureDir(dir) : getInternalDir();
	}

	public static File getAppCacheDir() {
		File dir = instance.getExternalCacheDir();
		return dir != null ? ensureDir(dir) : instance.getCacheDir();
	}

	public static File getVideoDir() {
		return ensureDir(new File(getExternalDir(), "video"));
	}

	public static File getRecordDir() {
		return ensureDir(new File(getExternalDir(), "record"));
	}

	public static String getCompressDirPath() {
		return ensureDir(new File(getAppCacheDir(), "compress")).getPath();
	}

	/**
	 * The login screen, over any of the app's screens above it.
	 */
	public static Intent getLoginIntent(Context context) {
		return Login.newIntent(context);
	}

	/**
	 * The main screen: an existing one is reused when no progress is to be shown, and recreated
	 * otherwise.
	 */
	public static Intent createMainIntent(Context context, boolean showProgress) {
		return Main.createIntent(context, showProgress);
	}

	public final Intent createIntent(Context context, boolean showProgress) {
		return createMainIntent(context, showProgress);
	}

	public static Intent getHomeIntent(Context context) {
		return createMainIntent(context, true);
	}

	/**
	 * Before the login screen: drops whatever session is held in memory.
	 */
	public static void prepareSession() {
		stopPush();
		UserManager.clearCachedLoginInfo();
		instance.sessionRestored = false;
	}

	/**
	 * Loads the stored login into UserInfo; true when one was found.
	 */
	public static boolean initSession() {
		instance.sessionRestored = UserManager.restoreLoginInfo(instance);
		return instance.sessionRestored;
	}

	/**
	 * After a login or registration stored a new session: cached replies of an earlier user are
	 * dropped and the new session is loaded.
	 */
	public static void onUserLoggedIn() {
		instance.clearSession();
		initSession();
	}

	/**
	 * Before Main opens from a setup screen: makes sure the stored session is loaded.
	 */
	public static void prepareMainPage() {
		instance.ensureInitialized();
	}

	/**
	 * Clears the replies cached for the earlier session.
	 */
	public final void clearSession() {
		stopPush();
		getRequestQueue().getCache().clear();
	}

	/**
	 * Restores the stored session once, for example when the process was restarted on a screen
	 * other than Welcome.
	 */
	public final void ensureInitialized() {
		if (!sessionRestored && TextUtils.isEmpty(UserInfo.getInstance().getUserId())) {
			initSession();
		}
		startPush();
	}

	/**
	 * Connects push for the logged-in user on a thread of its own, unless it is connected or
	 * connecting already; nothing happens while nobody is logged in.
	 */
	public static synchronized void startPush() {
		if (UserInfo.getInstance().getChannelServer() == null || TextUtils.isEmpty(UserInfo.getInstance().getUserId())) {
			return;
		}
		if (push == null) {
			push = new MqttManager(instance);
		}
		if (push.getConnectionState() == 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					push.connect();
				}
			}, "push").start();
		}
	}

	/**
	 * Closes push, so that the next user connects under their own topic.
	 */
	public static synchronized void stopPush() {
		if (push != null) {
			push.disconnect();
		}
	}

	public static void registerIntentHandler(IntentHandler handler, String action) {
		LocalBroadcastManager.getInstance(instance).registerReceiver(handler, new IntentFilter(action));
	}

	public static void unregisterIntentHandler(IntentHandler handler) {
		LocalBroadcastManager.getInstance(instance).unregisterReceiver(handler);
	}

	/**
	 * 1 while one of the app's activities is in front and the user touched it within the last five
	 * minutes, 2 while one is visible but idle, 0 in the background.
	 */
	public static int getState() {
		MGApp app = instance;
		if (app.resumedCount > 0) {
			return SystemClock.elapsedRealtime() - app.lastInteraction < IDLE_TIMEOUT ? 1 : 2;
		}
		return app.startedCount > 0 ? 2 : 0;
	}

	public final void activityStarted(Activity activity) {
		startedCount++;
	}

	public final void activityStopped() {
		if (startedCount > 0) {
			startedCount--;
		}
	}

	public final void activityResumed(Activity activity) {
		resumedCount++;
		lastInteraction = SystemClock.elapsedRealtime();
	}

	public final void activityPaused() {
		if (resumedCount > 0) {
			resumedCount--;
		}
	}

	public final void userInteracted() {
		lastInteraction = SystemClock.elapsedRealtime();
	}
}
