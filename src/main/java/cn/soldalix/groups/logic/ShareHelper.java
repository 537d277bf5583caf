package cn.soldalix.groups.logic;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.soldalix.groups.util.AppLogger;

/**
 * Shares text and links through the apps installed for sharing (the system's share chooser). A
 * platform name ("Wechat", "QQ") sends straight to that app when it is installed.
 */
public final class ShareHelper {

	/**
	 * A screen keeps an instance while it has shared, and releases the share SDK when it goes.
	 */
	public ShareHelper(Context context) {
	}

	public static void share(Context context, ShareContent content, String platform) {
		StringBuilder text = new StringBuilder();
		append(text, content.getTitle());
		append(text, content.getText());
		append(text, content.getUrl() != null ? content.getUrl() : content.getAppUrl());
		Intent send = new Intent(Intent.ACTION_SEND)
				.setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, text.toString());
		if (content.getTitle() != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
		}
		String target = packageOf(platform);
		Intent intent;
		if (target != null && isInstalled(context, target)) {
			intent = send.setPackage(target);
		} else {
			intent = Intent.createChooser(send, content.getTitle());
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AppLogger.warn("ShareHelper", "no app to share with");
		}
	}

	private static void append(StringBuilder sb, String part) {
		if (part != null && part.length() > 0) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(part);
		}
	}

	private static String packageOf(String platform) {
		if ("Wechat".equals(platform) || "WechatMoments".equals(platform)) {
			return "com.tencent.mm";
		}
		if ("QQ".equals(platform) || "QZone".equals(platform)) {
			return "com.tencent.mobileqq";
		}
		return null;
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * What to share: a title, a text and a link, with a picture by address or path.
	 */
	public static final class ShareContent {

		private String title;
		private String text;
		private String url;
		private String titleUrl;
		private String appUrl;
		private String imageUrl;
		private String imagePath;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getAppUrl() {
			return appUrl;
		}

		public void setAppUrl(String appUrl) {
			this.appUrl = appUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}
}
