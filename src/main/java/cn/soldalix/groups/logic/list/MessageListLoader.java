/*
 * Loads the messages of one group for one user from the message content provider in the
 * background, oldest receive time first, skipping rows whose ls is 'd'. queryMessages runs the
 * query and maps each row into a UserRecord. setResult and the lifecycle overrides cache that list
 * in messages and re-deliver it on start. They also register a ForceLoadContentObserver on the
 * message content URI so that changes force a reload, and they clear the cached list on reset.
 */
package cn.soldalix.groups.logic.list;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbSqlUtils.UserRecord;
import cn.soldalix.groups.logic.database.DbTables.MessageContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表加载器
 */
public final class MessageListLoader extends AsyncDataLoader {

    // 列表元素
    private static final String[] projection = {
            "msgId",
            "ls",
            "fuId",
            "fun",
            "fua",
            "content",
            "rTime"
    };

    /**
     * Registered once in onStartLoading and removed in onReset.
     */
    private Loader<List<UserRecord>>.ForceLoadContentObserver observer;

    /**
     * 用户id
     */
    private String userId;

    /**
     * 群组编号
     */
    private String groupNo;

    /**
     * queryMessages resolves through this stored context rather than through getContext().
     */
    private Context context;
    // 消息列表信息
    private List<UserRecord> messages;


    /**
     * 构造<code>MessageListLoader</code>
     * @param context 上下文
     * @param userId 用户id
     * @param groupNo 群组编号
     */
    public MessageListLoader(Context context, String userId, String groupNo) {
        super(context);
        this.context = context;
        this.userId = userId;
        this.groupNo = groupNo;
        setUpdateThrottle(500);
    }

    /**
     * 查询消息列表
     *
     * @return 查询结果
     */
    private List<UserRecord> queryMessages() {
        // Stays null when the provider returns no cursor; onStartLoading then finds no cached
        // messages and queries again on the next start.
        List<UserRecord> messages = null;
        ContentResolver resolver = context.getContentResolver();
        // userId and groupNo are bound through selectionArgs rather than written into the clause.
        StringBuilder selection = new StringBuilder().append("userId=? AND ").append("gno=? AND ")
                .append("ls NOT IN ('d')");
        String[] selectionArgs = {userId, groupNo};

        Cursor cursor = null;
        try {
            // 按 rTime 升序
            cursor = resolver.query(MessageContract.CONTENT_URI, projection,
                    selection.toString(), selectionArgs, "rTime ASC ");
            if (cursor != null) {
                messages = new ArrayList<UserRecord>();
                while (cursor.moveToNext()) {
                    UserRecord temp = new UserRecord();
                    messages.add(temp);

                    // Indexes follow projection: fuId is column 2 and fun is column 3, so the id
                    // is read from 2 and the name from 3.
                    temp.setMsgId(cursor.getString(0));
                    temp.setLocalStatus(cursor.getInt(1));
                    temp.setFromUserName(cursor.getString(3));
                    temp.setFromUserId(cursor.getString(2));
                    temp.setFromUserAvatar(cursor.getString(4));
                    temp.setRTime(cursor.getLong(6));
                    temp.setContent(cursor.getString(5));
                }
            }
        } finally {
            if (null != cursor) {
                DbSqlUtils.closeCursor(cursor);
            }
        }
        return messages;
    }

    /**
     * 设置查询结果
     * @param data 查询结果
     */
    private void setResult(List<UserRecord> data) {
        // A result arriving after reset is cleared and dropped rather than cached or delivered.
        if (isReset()) {
            if (null != data) {
                data.clear();
            }
            return;
        }

        messages = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public final void deliverResult(Object data) {
        //noinspection unchecked
        setResult((List<UserRecord>) data);
    }

    @Override
    public final Object loadInBackground() {
        return queryMessages();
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

        if (null != messages) {
            messages.clear();
        }
        messages = null;
    }

    @Override
    protected final void onStartLoading() {
        if (null != messages) {
            setResult(messages);
        }

        if (null == observer) {
            observer = new Loader.ForceLoadContentObserver();
            // Watches CONTENT_URI and every URI under it, so any change notified there triggers a
            // reload.
            getContext().getContentResolver().registerContentObserver(MessageContract.CONTENT_URI, true, observer);
        }

        // Reloads when the observer flagged a change while stopped, or when nothing is cached.
        if (takeContentChanged() || null == messages) {
            forceLoad();
        }
    }

    /**
     * Runs the base stop handling first, then cancels any load in progress.
     */
    @Override
    protected final void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        super.onStopLoading();
        cancelLoad();
    }
}
