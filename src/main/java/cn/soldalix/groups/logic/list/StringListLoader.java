/*
 * Loads a list of strings for one user through ExtraValue.queryList in the background and keeps
 * the result cached across starts. The last list is held in items and re-delivered on each start.
 * An observer on the group notify URI forces reloads, and reset clears and drops the cached list.
 */
package cn.soldalix.groups.logic.list;

import android.content.Context;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.database.DbSqlUtils.ExtraValue;
import cn.soldalix.groups.logic.database.DbTables.GroupUris;

import java.util.ArrayList;

/**
 * 字符串列表查询器
 */
public final class StringListLoader extends AsyncDataLoader {

    private static final String[] columns = {
            "obj",
            "ex"
    };

    /**
     * 用户Id
     */
    protected String userId;

    private Loader<ArrayList<String>>.ForceLoadContentObserver observer;

    private ArrayList<String> items;

    /**
     * 创建<code>StringListLoader</code>
     *
     * @param context 上下文
     * @param userId  用户
     */
    public StringListLoader(Context context, String userId) {
        super(context);
        this.userId = userId;
        setUpdateThrottle(500);
    }

    /**
     * 设置查询结果
     *
     * @param data 查询结果
     */
    private void setResult(ArrayList<String> data) {
        // A result arriving after reset is cleared and discarded instead of being cached or
        // delivered.
        if (isReset()) {
            if (null != data) {

                data.clear();
            }
            return;
        }

        items = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public final void deliverResult(Object data) {
        //noinspection unchecked
        setResult((ArrayList<String>) data);
    }

    @Override
    public final Object loadInBackground() {
        // The query itself is done by ExtraValue.queryList; this loader only supplies the context
        // and userId.
        return ExtraValue.queryList(getContext(), userId);
    }

    @Override
    protected final void onReset() {
        super.onReset();

        // 撤销通知观察者
        if (null != observer) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }

        stopLoading();

        if (null != items) {
            items.clear();
        }
        items = null;
    }

    @Override
    protected final void onStartLoading() {
        if (null != items) {
            setResult(items);
        }

        if (null == observer) {
            observer = new Loader.ForceLoadContentObserver();
            // Observes GroupUris.NOTIFY_URI and everything under it, so change notifications there
            // also reload this list.
            getContext().getContentResolver().registerContentObserver(GroupUris.NOTIFY_URI, true, observer);
        }

        // A pending change or an empty cache triggers a fresh query.
        if (takeContentChanged() || items == null) {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        super.onStopLoading();
        cancelLoad();
    }
}
