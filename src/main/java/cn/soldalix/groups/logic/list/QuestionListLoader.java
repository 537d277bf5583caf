/*
 * Loads the parsed question items for one user and channel in the background and keeps them cached
 * across starts. queryItems reads the content column, parses each non-empty value with
 * QuestionItem.parse, and keeps the items that parse. deliverResult goes through setItems, which
 * caches the list and forwards it while the loader is started. One content observer on the
 * question table triggers reloads, and onReset removes it and drops the cache.
 */
package cn.soldalix.groups.logic.list;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.data.QuestionItem;

import java.util.ArrayList;

public final class QuestionListLoader extends AsyncDataLoader {
	/**
	 * Index 1, the content column, is the only one queryItems reads.
	 */
	private String[] PROJECTION = {
			"qId",
			"content"
	};

	public QuestionListLoader(Context context, String userId, String channelId) {
		super(context);
		this.userId = userId;
		this.channelId = channelId;
		// Throttle updates to 200ms to avoid refreshing the list too frequently
		setUpdateThrottle(200);
	}

	private ArrayList<QuestionItem> queryItems() {
		final ContentResolver resolver = this.getContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(
            		DbTables.PraxisContract.CONTENT_URI,
                    PROJECTION,
                    "userId=? AND cId=?",
                    new String[]{userId, channelId},
                    "qId DESC ");
            // A null cursor or one with no rows falls through to return null, while rows that all
            // fail to parse give an empty list instead. Only the null case makes onStartLoading
            // query again on every start.
            if (cursor != null && cursor.getCount() > 0) {
            	ArrayList<QuestionItem> results = new ArrayList<QuestionItem>();
            	QuestionItem item;
            	String content;
                while (cursor.moveToNext()) {
                	content = cursor.getString(1);
                	if(!StringUtils.isEmpty(content)) {
                		item = QuestionItem.parse(content);
                    	if(item != null) {
                    		results.add(item);
                    	}
                	}
                }
                return results;
            }
        } finally {
        	DbSqlUtils.closeCursor(cursor);
        }
        return null;
	}

	/**
	 * Results that arrive after a reset are cleared and not cached. Otherwise the list becomes the
	 * cache that onStartLoading delivers again.
	 */
	private void setItems(ArrayList<QuestionItem> data) {
		if (isReset()) {
            // An async query came in while the loader is stopped
            if (data != null) {
                data.clear();
            }
            return;
        }
		items = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void deliverResult(Object data) {
		setItems((ArrayList<QuestionItem>) data);
	}

	@Override
	public final Object loadInBackground() {
		return queryItems();
	}

	@Override
	protected final void onReset() {
		super.onReset();

        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }

        stopLoading();

        if (items != null) {
            items.clear();
        }
        items = null;
	}

	@Override
	protected final void onStartLoading() {
		// Cached items go out first. The observer is registered once, and a reload runs only on a
		// pending change or no cache.
		// cache有数据，先交付数据
        if (items != null) {
        	setItems(items);
        }
        
        if (observer == null) {
            observer = new Loader.ForceLoadContentObserver();
            ContentResolver r = getContext().getContentResolver();
            // 监听数据变化
            r.registerContentObserver(DbTables.PraxisContract.CONTENT_URI, true, observer);
        }
        
        if (takeContentChanged() || items == null) {
            forceLoad();
        }
	}

	@Override
	protected final void onStopLoading() {
		super.onStopLoading();
		// Stopping abandons any running query. The pending-change flag or a null cache then
		// decides whether the next start reloads.
		cancelLoad();
	}

	private Loader<ArrayList<QuestionItem>>.ForceLoadContentObserver observer;
	private ArrayList<QuestionItem> items;
	private String userId;
	private String channelId;
}
