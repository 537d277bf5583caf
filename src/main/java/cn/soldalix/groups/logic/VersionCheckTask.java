/*
 * Runs three checks against the server and records their outcome in the "default_v2" preferences.
 * Each request builder formats a URL with the client id and, for version and rating, the installed
 * version code. It then calls send with a request type, a ListenerAdapter made from this task and
 * the caller's listener, and the class the reply is parsed into. handleResponse switches on the
 * request type in the reply header, and only replies whose result code is 1 update the stored
 * check times. Other request types are ignored.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.SharedPreferences;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.logic.transport.data.CoverData;
import cn.soldalix.groups.logic.transport.http.base.ListenerAdapter;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.RequestHandle;

import java.util.Date;
import java.util.List;

/**
 * The once-a-day checks against the server: a newer app version (code 512), whether to ask for a
 * rating (516) and the welcome cover (517). Replies are stored in the "default_v2" preferences
 * and the cover cache, where Main and Welcome read them.
 */
public final class VersionCheckTask extends BaseLogic implements TransportResponse.ResponseListener {

	public VersionCheckTask(Context context) {
		super(context);
	}

	/**
	 * The installed versionCode of this package. Any failure in the package lookup yields 0, which
	 * is then sent to the server as versionCode=0.
	 */
	private int versionCode() {
		try {
			return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public RequestHandle checkVersion(ResponseListener listener) {
		// %1$s takes the client id and %2$d the version code; %2$d needs an integral argument,
		// which the int from versionCode supplies.
		String url = UrlBuilder.formatUrl("/rest/app/version/check.json?clientId=%1$s&versionCode=%2$d",
				MGApp.getClientId(getContext()), versionCode());
		// Request type 512 is the value handleResponse switches on to treat the reply as a
		// CheckVersionUpdateResp.
		return send(512, 0, url, null, null, new ListenerAdapter(this, listener), CheckVersionUpdateResp.class);
	}

	/**
	 * The settings screen's "check for updates": the same request as checkVersion.
	 */
	public RequestHandle checkUpdate(ResponseListener listener) {
		return checkVersion(listener);
	}

	public RequestHandle checkRating(ResponseListener listener) {
		String url = UrlBuilder.formatUrl("/rest/app/rating/check.json?clientId=%1$s&versionCode=%2$d",
				MGApp.getClientId(getContext()), versionCode());
		// The rating reply is parsed as AvatarUploadResponse; handleResponse only reads its result
		// code.
		return send(516, 0, url, null, null, new ListenerAdapter(this, listener), AvatarUploadResponse.class);
	}

	/**
	 * Asks for covers newer than the one with targetId (0 for any).
	 */
	public RequestHandle fetchWelcomeCover(long targetId, ResponseListener listener) {
		String url = UrlBuilder.formatUrl("/rest/app/cover/query.json?clientId=%1$s&targetId=%2$d",
				MGApp.getClientId(getContext()), targetId);
		// targetId fills %2$d as a long; request type 517 routes the CoverData reply to the cover
		// branch of handleResponse.
		return send(517, 0, url, null, null, new ListenerAdapter(this, listener), CoverData.class);
	}

	@Override
	public void handleResponse(TransportResponse response) {
		// MODE_MULTI_PROCESS makes getSharedPreferences reload the file when another process has
		// changed it, so this read sees their latest values.
		SharedPreferences preferences = getContext().getSharedPreferences("default_v2", Context.MODE_MULTI_PROCESS);
		// One formatted time is computed per reply and is used by whichever last-check key that
		// reply updates.
		String now = DateUtils.format(new Date());
		switch (response.getHeader().getRequestType()) {
			case 512: {
				CheckVersionUpdateResp reply = (CheckVersionUpdateResp) response.getData();
				// A missing reply, or any result code other than 1, leaves every key untouched, so
				// version_last_check_time keeps its old value.
				if (reply == null || reply.getResultCode() != 1) {
					break;
				}
				// The check time is recorded even when no newer version is listed, so a successful
				// check with nothing new still counts as done today.
				SharedPreferences.Editor editor = preferences.edit().putString("version_last_check_time", now);
				List<CheckVersionUpdateResp.VersionInfo> versions = reply.getVersions();
				if (versions != null && !versions.isEmpty() && versions.get(0) != null) {
					// The server lists only newer versions: the caller may offer the first.
					response.setResultCode(1);
					CheckVersionUpdateResp.VersionInfo info = versions.get(0);
					// All six version fields are taken from the first listed entry and written in
					// the same editor as the check time.
					editor.putInt("version_code_new", info.getBuildCount())
							.putString("version_name_new", info.getCurrentVersion())
							.putString("version_url_new", info.getDownloadUri())
							.putLong("version_size_new", info.getFileSize())
							.putInt("version_status_new", info.getStatus())
							.putString("version_desc_new", info.getVersionDesc());
				}
				// apply publishes the whole batch to memory at once and writes it to disk in the
				// background, so the time and the version fields change together.
				editor.apply();
				break;
			}
			case 516: {
				AvatarUploadResponse reply = (AvatarUploadResponse) response.getData();
				if (reply != null && reply.getResultCode() == 1) {
					preferences.edit().putString("rating_last_check_time", now).apply();
				}
				break;
			}
			case 517: {
				CoverData reply = (CoverData) response.getData();
				if (reply != null && reply.getResultCode() == 1) {
					// The whole CoverData reply is cached under "welcomeCoverFile" before the
					// cover time is stored.
					CacheHelper.saveCache(getContext(), "welcomeCoverFile", "welcomeCoverFile", reply);
					preferences.edit().putString("welcome_cover_last_time", now).apply();
				}
				break;
			}
		}
	}
}
