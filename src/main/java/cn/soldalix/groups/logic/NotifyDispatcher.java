package cn.soldalix.groups.logic;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * The system notification (id 4101) that tells of new messages while the app is not in use,
 * with sound and vibration as the user set them.
 */
public final class NotifyDispatcher {

	static final int NOTIFICATION_ID = 4101;

	private final Context context;

	private NotifyDispatcher(Context context) {
		this.context = context.getApplicationContext();
	}

	public static NotifyDispatcher getInstance(Context context) {
		return new NotifyDispatcher(context);
	}

	/**
	 * Removes the app's message notification, e.g. when the login screen opens.
	 */
	public static void clearNotifications(Context context) {
		NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
	}

	/**
	 * Notifies of the messages unless one of the app's screens is in use; the newest one is shown.
	 */
	public void notifyMessages(List<ChatMessage> messages) {
		if (messages == null || messages.isEmpty()) {
			return;
		}
		ChatMessage last = messages.get(messages.size() - 1);
		String title = last.getFromUserName() != null ? last.getFromUserName() : context.getString(R.string.app_name);
		String text = last.getTitle() != null ? last.getTitle() : last.getContent();
		notify(title, text, messages.size());
	}

	void notify(String title, String text, int count) {
		if (MGApp.getState() == 1) {
			return;
		}
		String userId = UserInfo.getInstance().getUserId();
		int defaults = Notification.DEFAULT_LIGHTS;
		if (userId != null && UserPrefs.isSoundOn(context, userId)) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (userId != null && UserPrefs.isVibrateOn(context, userId)) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		PendingIntent intent = PendingIntent.getActivity(context, 0, MGApp.createMainIntent(context, false),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_notify)
				.setContentTitle(title)
				.setContentText(text)
				.setNumber(count)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setDefaults(defaults)
				.setContentIntent(intent)
				.build();
		NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification);
	}
}
