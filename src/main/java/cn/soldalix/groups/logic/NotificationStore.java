/*
 * Stores a batch of pushed notices in the notice table at MessageService2.getNotifyUri(). A notice
 * with the same message id and user replaces the old row instead of adding a second one. Once the
 * batch is stored, observers of the table are told and one system notification goes out through
 * NotifyDispatcher. The process shares one instance, built on the application context. The list
 * passed to saveNotifications must not be null.
 */
package cn.soldalix.groups.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import cn.soldalix.groups.logic.transport.data.NotificationItem;
import cn.soldalix.groups.util.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * Keeps pushed notices (push type 9000) in the notice table and tells of the newest with the
 * message notification.
 */
public final class NotificationStore {

	/**
	 * volatile, so the double-checked locking in getInstance never hands out a half-built
	 * instance.
	 */
	private static volatile NotificationStore instance;

	private final Context context;

	private NotificationStore(Context context) {
		// The application context lets the shared instance outlive any screen that first asked for
		// it.
		this.context = context.getApplicationContext();
	}

	public static NotificationStore getInstance(Context context) {
		if (instance == null) {
			synchronized (NotificationStore.class) {
				if (instance == null) {
					instance = new NotificationStore(context);
				}
			}
		}
		return instance;
	}

	public void saveNotifications(List<NotificationItem> items, String userId) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		NotificationItem last = null;
		int count = 0;
		for (NotificationItem item : items) {
			if (item == null || item.getId() == null) {
				continue;
			}
			String id = String.valueOf(item.getId());
			// Deleting first means a notice delivered twice ends up as one row.
			resolver.delete(MessageService2.getNotifyUri(), "msgId=? AND userId=?", new String[]{id, userId});
			Date created = DateUtils.parse(item.getCreateTime());
			values.clear();
			values.put("userId", userId);
			values.put("msgId", id);
			values.put("type", item.getType());
			values.put("title", item.getTitle());
			values.put("content", item.getContent());
			// When DateUtils.parse gives null, the notice is stamped with the current time.
			values.put("cTime", String.valueOf(created == null ? System.currentTimeMillis() : created.getTime()));
			values.put("ls", MessageService2.STATE_SENT);
			resolver.insert(MessageService2.getNotifyUri(), values);
			last = item;
			count++;
		}
		// Notification and change notice happen only if at least one item had an id. They show the
		// last stored item and the stored count, e.g. three items with one lacking an id give
		// count 2.
		if (last != null) {
			resolver.notifyChange(MessageService2.getNotifyUri(), null);
			NotifyDispatcher.getInstance(context).notify(last.getTitle(), last.getContent(), count);
		}
	}
}
