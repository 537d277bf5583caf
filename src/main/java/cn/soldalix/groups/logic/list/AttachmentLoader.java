/*
 * Loads up to three of the newest photo attachments for one sender in a group, using a background
 * loader that caches its list and refreshes when messages change. loadInBackground runs
 * queryAttachments off the main thread, and deliverResult routes the list through setAttachments,
 * which caches it and passes it on only while the loader is started. onStartLoading hands out the
 * cache, registers one content observer on the group's message URI, and reloads when a change is
 * pending or there is no cache. onReset unregisters the observer and drops the cache.
 */
package cn.soldalix.groups.logic.list;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbSqlUtils.CourseAttachment;
import cn.soldalix.groups.logic.database.DbTables;

import java.util.ArrayList;

public final class AttachmentLoader extends AsyncDataLoader {
	/**
	 * The column order fixes the cursor indexes in queryAttachments: index 0 is the attachment id,
	 * 1 the local URI and 2 the remote URI.
	 */
	private final String[] PROJECTION = {
		"aId",
		"lUri",
		"rUri"
	};
	
	
	public AttachmentLoader(Context context, String gNo, String userId, String fuId) {
		super(context);
		this.userId = userId;
		this.groupNo = gNo;
		this.fuId = fuId;
		// Throttle updates to 500ms to avoid refreshing the list too frequently
		setUpdateThrottle(500);
	}
	
	private ArrayList<CourseAttachment> queryAttachments() {
		String tableName = MessageService2.getMessageTableName(groupNo);
		StringBuilder sb = new StringBuilder();
		// There are four placeholders, filled in this order by selectionArgs below. The message
		// table name depends on the group, so it is built into the string rather than bound as an
		// argument.
		sb.append("Attachment.userId=? AND Attachment.type=? AND ").append(tableName).append(".gNo=? AND ").append(tableName).append(".fuId=?");
		
		String selection = sb.toString();
		String[] selectionArgs = new String[]{
			userId,"photo",groupNo,fuId
		};
		// The limit rides in the sort-order string, so the query returns at most three rows,
		// newest creation time first.
		String sortOrder = tableName + ".cTime DESC LIMIT 0,3";
		
		final ContentResolver resolver = this.getContext().getContentResolver();		
		Uri uri = Uri.withAppendedPath(DbTables.CardsProvider.BASE_URI, groupNo);
        Cursor cursor = resolver.query(uri, PROJECTION, selection,
        		selectionArgs, sortOrder);

        CourseAttachment attachment = null;
        // This stays null when no row matches. onStartLoading then sees no cache and queries again
        // on every start.
        ArrayList<CourseAttachment> ret = null;
        try {
            if (DbSqlUtils.getCount(cursor) > 0) {
                while (cursor.moveToNext()) {
                	if(ret == null) {
                		ret = new ArrayList<CourseAttachment>();
                	}
                	attachment = new CourseAttachment();
                	ret.add(attachment);
                	attachment.setAttachmentId(cursor.getString(0));
                	attachment.setRemoteUri(cursor.getString(2));
                	attachment.setLocalUri(cursor.getString(1));
                }
            }
        } finally {
            DbSqlUtils.closeCursor(cursor);
        }
        
        return ret;
	}
	
	private void setAttachments(ArrayList<CourseAttachment> data) {
		if (isReset()) {
            // An async query came in while the loader is stopped
            if (data != null) {
                data.clear();
            }
            return;
        }
		// A list that reaches this point becomes the cache that onStartLoading delivers again on
		// the next start.
		attachments = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final void deliverResult(Object data) {
		setAttachments((ArrayList<CourseAttachment>) data);
	}

	@Override
	public final Object loadInBackground() {
		return queryAttachments();
	}

	@Override
	protected final void onReset() {
		super.onReset();

        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }

        stopLoading();

        if (attachments != null) {
            attachments.clear();
        }
        attachments = null;
	}

	@Override
	protected final void onStartLoading() {
		
		// cache有数据，先交付数据
        if (attachments != null) {
        	setAttachments(attachments);
        }
        
        if (observer == null) {
            observer = new Loader.ForceLoadContentObserver();
            ContentResolver r = getContext().getContentResolver();
            // 监听数据变化
            Uri uri = MessageService2.getMessageUri(groupNo);
            r.registerContentObserver(uri, true, observer);
        }
        
        // A change seen while stopped, or a missing cached list, triggers a fresh query; otherwise
        // the cached list delivered above stands.
        if (takeContentChanged() || attachments == null) {
            forceLoad();
        }
	}

	@Override
	protected final void onStopLoading() {
		super.onStopLoading();
		cancelLoad();
	}
	
	private Loader<ArrayList<CourseAttachment>>.ForceLoadContentObserver observer;
	private ArrayList<CourseAttachment> attachments;
	private String userId;
	private String groupNo;
	private String fuId;
}
