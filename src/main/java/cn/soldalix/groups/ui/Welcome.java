/*
 * Splash screen activity. onCreate stops at a dialog when no client id exists; otherwise it posts
 * the start and launch runnables and picks a cover image from the cached cover list.
 * launchNextScreen, re-entered through WelcomeDelayRunnable, waits while the stored version code
 * lags the installed one, then starts the main or login screen and finishes. onClick uses the
 * chosen cover to open its link.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.view.View;
import android.widget.ImageView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.AppFiles;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.CoverData;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.Date;
import java.util.List;

public class Welcome extends Activity implements View.OnClickListener {
		/**
		 * Set in onCreate to the cover whose time window holds the current time; while it is null,
		 * clicks on the welcome image are ignored.
		 */
		private CoverData.CoverItem cover;

	private ImageView logoView;
	private ImageView welcomeView;
	private ImageView copyRightView;

	/**
	 * Count of delayed retries that launchNextScreen has scheduled, capped at 5.
	 */
	int retryCount;

	static void launchNextScreen(Welcome welcome) {
		int currentVersionCode = AppPreferences.getCurrVersionCode(welcome);
		int app_versionCode;
		try {
			app_versionCode = welcome.getPackageManager().getPackageInfo(welcome.getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// When the package lookup fails, the installed version code counts as 0.
			app_versionCode = 0;
		}

		// retry later (at most 5 times) while the stored version code is older than the installed one
		if (currentVersionCode < app_versionCode && welcome.retryCount < 5) {
			welcome.retryCount++;
			// At 1500 ms per retry, five retries add at most 7.5 seconds before the screen moves
			// on, whatever the version codes are.
			Handler handler = new Handler();
			handler.postDelayed(new WelcomeDelayRunnable(welcome), 1500);
		} else {
			if (DbSqlUtils.LoginChecker.isLoggedIn(welcome)) {
				welcome.startActivity(Main.createIntent(welcome, false));
			} else {
				MGApp.prepareSession();
				welcome.startActivity(MGApp.getLoginIntent(welcome));
			}

			// The user guide is started after the main or login screen whenever the stored guide
			// version is not 9, so it opens on top of that screen.
			if (AppPreferences.getUserGuideVersion(welcome) != 9) {
				welcome.startActivity(UserGuide.newIntent(welcome));
			}

			// Finishing removes the splash from the back stack, so pressing back on the next
			// screen does not return here.
			welcome.finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Only clicks on the welcome image act, and only when a cover was chosen; an empty link
		// does nothing.
		if (v.getId() == R.id.welcome && cover != null) {
			String link = cover.getLink();
			if(!StringUtils.isEmpty(link)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				try {
					intent.setData(Uri.parse(link));
					// Browser.EXTRA_APPLICATION_ID tags the request with this package, so a
					// browser can reuse one window for later links from this app.
					intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
					startActivity(intent);
				} catch (Exception e) {
					// Parse or launch failures, such as no app handling the link, are logged
					// rather than thrown.
					AppLogger.error("UIAction", "startActivity error", e);
				}
			}
		}
	}

	/**
	 * Back does nothing while the splash is shown.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		logoView = (ImageView) findViewById(R.id.logo);
		logoView.setImageResource(R.drawable.ic_welcome_soldalix);

		welcomeView = (ImageView) findViewById(R.id.welcome);
		welcomeView.setImageResource(R.drawable.bg_welcome);
		welcomeView.setOnClickListener(this);

		copyRightView = (ImageView) findViewById(R.id.copy_right);

		String clientId = MGApp.getClientId(this);
		AppLogger.debug("Welcome",String.format("ClientId: %s",clientId));
		// Without a client id only the dialog appears, and the method returns before any runnable
		// is posted or any cover is chosen.
		if (StringUtils.isEmpty(clientId)) {
			ConfirmDialog dialog = UiHelper.createConfirmDialog(this);
			dialog.setTitle(R.string.tip);
			dialog.setMessage(getString(R.string.client_id_not_found));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ok),
					new ClientIdConfirmListener(this));
			UiHelper.applyDialogStyle(dialog);

			dialog.setOnDismissListener(new ClientIdDismissListener(this));
			dialog.show();
			return;
		}

		// Both runnables share one main-thread Handler; the launch runnable runs 1500 ms after it
		// is posted.
		Handler handler = new Handler();
		handler.post(new WelcomeStartRunnable(this));
		handler.postDelayed(new WelcomeLaunchRunnable(this), 1500);

		CoverData covers = CacheHelper.readCache(this,"welcomeCoverFile","welcomeCoverFile",CoverData.class);
		// A missing cache or any status other than 1 skips the cover and leaves the views as the
		// layout sets them.
		if (covers == null || covers.getStatus() != 1) {
			return;
		}

		List<CoverData.CoverItem> items = covers.getItems();
		if (items == null || items.isEmpty()) {
			return;
		}

		Date now = new Date();

		// pick the first cover whose time window contains the current time
		String coverName = null;
		for (CoverData.CoverItem item : items) {
			String startTime = item.getStartTime();
			// Items with a missing start or end time, or one that DateUtils.parse cannot read, are
			// skipped rather than treated as open-ended.
			if (StringUtils.isEmpty(startTime)) {
				continue;
			}
			Date st = DateUtils.parse(startTime);
			if (st == null) {
				continue;
			}
			String endTime = item.getEndTime();
			if (StringUtils.isEmpty(endTime)) {
				continue;
			}
			Date et = DateUtils.parse(endTime);
			if (et == null) {
				continue;
			}
			// Both bounds are exclusive: a cover from 10:00 to 12:00 matches at 11:00, but not at
			// exactly 10:00 or 12:00.
			if (now.after(st) && now.before(et)) {
				coverName = item.getFileName();
				cover = item;
				break;
			}
		}
		if (StringUtils.isEmpty(coverName)) {
			logoView.setVisibility(View.VISIBLE);
			copyRightView.setVisibility(View.VISIBLE);
			return;
		}

		logoView.setVisibility(View.GONE);
		copyRightView.setVisibility(View.GONE);

		String path;
		// A local "<name>.png" file in the external files directory is used first; otherwise the
		// image comes from the URL that UrlBuilder builds from the name.
		File file = AppFiles.getExternalFile(String.format("%s.png", coverName));
		if (file.exists()) {
			path = file.getPath();
		} else {
			path = UrlBuilder.buildUrl(coverName);
		}

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.b()
				.c()
				.a().imageScaleType(ImageScaleType.EXACTLY)
				.b(R.drawable.bg_welcome)
				.c(R.drawable.bg_welcome)
				.a(R.drawable.bg_welcome)
				.f();
		ImageLoader.display(welcomeView, path, options, null, R.drawable.bg_welcome);
	}
}
