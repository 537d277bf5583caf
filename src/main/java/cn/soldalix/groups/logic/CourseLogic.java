/*
 * Sends course requests through BaseLogic and stores each successful course-list reply in the
 * per-category course tables, with the files in a shared attachment table. getCourseList tags its
 * request with a CourseQuery and passes a ListenerAdapter built from this object and the caller's
 * listener. handleResponse reads that CourseQuery back to know the user, category and type of the
 * rows it writes. The category and quit requests go to the caller's listener alone and store
 * nothing here.
 */
package cn.soldalix.groups.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.CourseCategoryResponse;
import cn.soldalix.groups.logic.transport.data.CourseResponse;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.http.base.ListenerAdapter;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.RequestHandle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Courses of a category: fetched page by page from the server and kept in the per-category
 * CourseMessage tables, which CourseLoader reads; also the timetable categories and leaving a
 * course group.
 */
public final class CourseLogic extends BaseLogic implements TransportResponse.ResponseListener {

	/** All course messages; a change under it reaches every category. */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(DbTables.CONTENT_URI, "cm");

	/** The attachments of course messages. */
	public static final Uri ATTACHMENT_URI = Uri.withAppendedPath(DbTables.CONTENT_URI, "catta");

	public CourseLogic(Context context) {
		super(context);
	}

	/**
	 * The table of one category's courses, e.g. "CourseMessage_12"; null for a number that cannot
	 * name a table.
	 */
	public static String getCourseMessageTableName(String categoryId) {
		return MessageService2.tableName("CourseMessage", categoryId);
	}

	public static Uri getCategoryUri(String categoryId) {
		// E.g. category "12" gives CONTENT_URI with "cno/12" appended; saveCourses writes the
		// category's rows there but notifies on CONTENT_URI.
		return Uri.withAppendedPath(CONTENT_URI, "cno/" + categoryId);
	}

	/**
	 * One page of a category's courses, "up" for newer and "down" for older ones. The reply (code
	 * 2818) is stored before it reaches the listener.
	 */
	public RequestHandle getCourseList(String userId, String categoryId, int type, int page, String direction,
			ResponseListener listener) {
		// The query travels as the request's data so the reply can be stored for the right user,
		// category and type; page and direction are not kept.
		CourseQuery query = new CourseQuery(userId, categoryId, type);
		String url = UrlBuilder.formatUrl("/rest/course/query/list/%1$s/%2$s.json?type=%3$d&page=%4$d&direction=%5$s",
				userId, categoryId, type, page, direction);
		// Request type 2818 is the only one handleResponse stores.
		return send(2818, 0, url, null, query, new ListenerAdapter(this, listener), CourseResponse.class);
	}

	/**
	 * Saves the timetable categories picked for a group (code 2561).
	 */
	public RequestHandle requestCategories(String userId, String groupId,
			ArrayList<CourseCategoryResponse.CourseCategory> categories, ResponseListener listener) {
		// Gson serialises the category list into the JSON body beside the user and group.
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("userId", userId);
		body.put("groupId", groupId);
		body.put("categories", categories);
		return send(2561, 1, UrlBuilder.buildUrl("/rest/course/category/save.json"),
				JsonHelper.getGson().toJson(body), groupId, listener, CourseCategoryResponse.class);
	}

	/**
	 * Leaves a course group (code 2817).
	 */
	public RequestHandle quitGroup(String userId, long groupId, ResponseListener listener) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("userId", userId);
		// groupId is a long here, so Gson writes it as a JSON number, unlike the string groupId of
		// requestCategories.
		body.put("groupId", groupId);
		return send(2817, 1, UrlBuilder.buildUrl("/rest/course/group/quit.json"),
				JsonHelper.getGson().toJson(body), groupId, listener, CourseResponse.class);
	}

	@Override
	public void handleResponse(TransportResponse response) {
		// Any reply of a request that carries this object as listener arrives here; only course
		// lists are stored.
		if (response.getHeader().getRequestType() != 2818) {
			return;
		}
		CourseResponse reply = (CourseResponse) response.getData();
		// Nothing is stored for a missing reply, a code other than 1, or no course list; an empty
		// list still reaches saveCourses, which then only notifies.
		if (reply == null || reply.getCode() != 1 || reply.getCourses() == null) {
			return;
		}
		CourseQuery query = (CourseQuery) response.getHeader().getData();
		saveCourses(query, reply.getCourses());
	}

	private void saveCourses(CourseQuery query, List<CourseResponse.CourseEntry> courses) {
		ContentResolver resolver = getContext().getContentResolver();
		Uri uri = getCategoryUri(query.categoryId);
		ContentValues values = new ContentValues();
		for (CourseResponse.CourseEntry entry : courses) {
			if (entry == null || entry.getId() == null) {
				continue;
			}
			String msgId = String.valueOf(entry.getId());
			String[] args = {query.userId, msgId};
			// Each course first drops its earlier row and file rows for the same user and id, so
			// loading a page again does not duplicate them.
			resolver.delete(uri, "userId=? AND msgId=?", args);
			resolver.delete(ATTACHMENT_URI, "userId=? AND msgId=?", args);
			// A course with status "d" stays deleted; neither it nor its files are written back.
			if ("d".equals(entry.getStatus())) {
				continue;
			}
			values.clear();
			values.put("userId", query.userId);
			values.put("msgId", msgId);
			// The type comes from the request, not the entry.
			values.put("type", query.type);
			values.put("name", entry.getTitle());
			values.put("content", entry.getContent());
			values.put("fuId", entry.getCreatorId());
			values.put("fun", entry.getCreatorName());
			values.put("sN", entry.getSchoolName());
			values.put("score", entry.getScore());
			values.put("isc", entry.getFavorite());
			values.put("status", entry.getStatus());
			// A time DateUtils cannot parse is stored as "0".
			values.put("cTime", String.valueOf(toMillis(entry.getCreateTime())));
			values.put("mTime", String.valueOf(toMillis(entry.getUpdateTime())));
			resolver.insert(uri, values);
			List<MediaFile> files = entry.getAttachments();
			if (files != null) {
				for (MediaFile file : files) {
					// values is shared with the course row, so it is cleared to drop the course
					// columns before each file row.
					values.clear();
					values.put("userId", query.userId);
					values.put("msgId", msgId);
					values.put("aId", file.getFileId());
					values.put("type", file.getType());
					values.put("name", file.getFileName());
					values.put("size", file.getSize());
					// The remote address is built from the file id alone.
					values.put("rUri", UrlBuilder.getFileUrl(file.getFileId()));
					values.put("dr", file.getDuration());
					resolver.insert(ATTACHMENT_URI, values);
				}
			}
		}
		// One notice after the whole page, on the parent URI, reaches observers of every category.
		resolver.notifyChange(CONTENT_URI, null);
	}

	private static long toMillis(String time) {
		Date date = DateUtils.parse(time);
		// E.g. null or an unreadable time gives 0.
		return date == null ? 0 : date.getTime();
	}

	/**
	 * What getCourseList hands to handleResponse through the request; fixed once made.
	 */
	private static final class CourseQuery {

		final String userId;
		final String categoryId;
		final int type;

		CourseQuery(String userId, String categoryId, int type) {
			this.userId = userId;
			this.categoryId = categoryId;
			this.type = type;
		}
	}
}
