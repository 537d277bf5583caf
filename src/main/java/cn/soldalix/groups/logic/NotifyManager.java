/*
 * Fetches pages of notices for a course category and mirrors them into that category's table and
 * an attachment table. queryNotifyList sends request code 3075 with {userId, categoryId} as header
 * data and wraps the caller's listener in a ListenerAdapter together with this class.
 * handleResponse then reads the header data to find the rows to rewrite. Each notice's old row and
 * attachments are deleted. The notice is written again unless its status is "d", which removes it
 * for good. Observers of CourseUris.contentUri are told once per stored page.
 */
package cn.soldalix.groups.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.NotifyItem;
import cn.soldalix.groups.logic.transport.data.NotifyResponse;
import cn.soldalix.groups.logic.transport.http.base.ListenerAdapter;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.RequestHandle;

import java.util.Date;
import java.util.List;

/**
 * The notices of a college course category: fetched page by page and kept in the category's
 * college course table, where NotifyListLoader reads them.
 */
public final class NotifyManager extends BaseLogic implements TransportResponse.ResponseListener {

	public NotifyManager(Context context) {
		super(context);
	}

	/**
	 * A page of notices, "up" for newer and "down" for older ones (code 3075); the reply is stored
	 * before it reaches the listener.
	 */
	public RequestHandle queryNotifyList(String userId, String categoryId, int page, String direction,
			ResponseListener listener) {
		// E.g. ("7", "12", 2, "down") gives
		// "/rest/college/query/notify/7/12.json?page=2&direction=down".
		String url = UrlBuilder.formatUrl("/rest/college/query/notify/%1$s/%2$s.json?page=%3$d&direction=%4$s", userId,
				categoryId, page, direction);
		// handleResponse reads this array by position: index 0 is the user and index 1 is the
		// category. The order must stay as it is.
		return send(3075, 0, url, null, new String[]{userId, categoryId}, new ListenerAdapter(this, listener),
				NotifyResponse.class);
	}

	@Override
	public void handleResponse(TransportResponse response) {
		NotifyResponse reply = (NotifyResponse) response.getData();
		// A reply whose status is not 1, or that has no item list, leaves the tables and observers
		// untouched.
		if (reply == null || reply.getStatus() != 1 || reply.getItems() == null) {
			return;
		}
		String[] query = (String[]) response.getHeader().getData();
		String userId = query[0];
		// Each category has its own table, addressed by appending the category id to the catalog
		// URI, e.g. ".../12".
		Uri uri = Uri.withAppendedPath(DbTables.CourseCatalogUris.catalogUri, query[1]);
		Uri attachments = DbTables.CardsProvider.otherUri;
		ContentResolver resolver = getContext().getContentResolver();
		ContentValues values = new ContentValues();
		for (NotifyItem item : reply.getItems()) {
			if (item == null || item.getId() == null) {
				continue;
			}
			String id = String.valueOf(item.getId());
			String[] args = {userId, id};
			// Both deletes run before the status check, so a "d" item still clears its notice and
			// attachment rows.
			resolver.delete(uri, "userId=? AND msgId=?", args);
			resolver.delete(attachments, "userId=? AND msgId=?", args);
			if ("d".equals(item.getStatus())) {
				continue;
			}
			Date created = DateUtils.parse(item.getCreateTime());
			values.clear();
			values.put("userId", userId);
			values.put("msgId", id);
			values.put("type", item.getType());
			values.put("name", item.getTitle());
			values.put("ia", item.getAnswered());
			values.put("score", item.getRightCount());
			values.put("tScore", item.getTotalCount());
			values.put("status", item.getStatus());
			// An unparsable creation time is stored as "0", not the current time.
			values.put("cTime", String.valueOf(created == null ? 0 : created.getTime()));
			resolver.insert(uri, values);
			List<MediaFile> files = item.getAttachments();
			if (files != null) {
				// Each attachment is keyed by user and message id, so the deletes above remove it
				// with its notice.
				for (MediaFile f : files) {
					values.clear();
					values.put("userId", userId);
					values.put("msgId", id);
					values.put("aId", f.getFileId());
					values.put("type", f.getType());
					values.put("name", f.getFileName());
					values.put("size", f.getSize());
					// The remote address is derived from the file id, not taken from the reply.
					values.put("rUri", UrlBuilder.getFileUrl(f.getFileId()));
					values.put("dr", f.getDuration());
					values.put("wTime", f.getWatchTime());
					resolver.insert(attachments, values);
				}
			}
		}
		// This fires even when every item was skipped or deleted.
		resolver.notifyChange(DbTables.CourseUris.contentUri, null);
	}
}
