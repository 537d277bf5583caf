/*
 * Loads one user's groups from the group content provider in the background and delivers them as a
 * single list ordered by type bucket. loadGroups builds the WHERE clause on first use, queries,
 * drops duplicate group ids, sorts rows into per-type buckets and chains those buckets into one
 * list. The lifecycle overrides keep the last list in data and re-deliver it on start. They
 * register a ForceLoadContentObserver on the group notify URI so that provider changes force a
 * reload, and they clear cached or cancelled lists on reset or cancel. GroupEntry holds one row.
 */
package cn.soldalix.groups.logic.list;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables.GroupContract;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 用户群组列表加载器
 */
public class GroupListLoader2 extends AsyncDataLoader {
    /**
     * Column order is fixed because loadGroups reads the cursor by index: 0 gId, 1 number, 2 name,
     * 3 type, 4 count, 5 logo. Reordering or inserting columns here must be matched there.
     */
    private String[] projection = {
            "MGroup.gId",
            "MGroup.number",
            "MGroup.name",
            "MGroup.type",
            "MGroup.count",
            "MGroup.logo",
    };
    // 用户Id
    protected final String userId;
    // 群组类型
    private String[] types;
    // 排除群组类型
    private String[] excludeTypes;

    // where 子句
    protected String selection;
    // 查询参数
    protected String[] selectionArgs;

    /**
     * Created and registered in onStartLoading, then unregistered and nulled in onReset; the null
     * check there keeps a single registration across repeated starts.
     */
    private Loader<ArrayList<GroupEntry>>.ForceLoadContentObserver observer;

    /**
     * Last list accepted by setResult; onStartLoading re-delivers it, and isLoadNeeded treats null
     * as needing a query.
     */
    protected ArrayList<GroupEntry> data;

    /**
     * Set by rollbackContentChanged so that the next takeContentChanged reports a change even
     * after the base flag was consumed.
     */
    private boolean contentChanged;
    /**
     * Makes loadGroups call buildSelection only on its first run; the selection and args are then
     * reused for every later query by this instance.
     */
    private boolean selectionBuilt;

    /**
     * With excludeTypes null, buildSelection adds no exclusion clause and filters only by userId,
     * status and types.
     */
    public GroupListLoader2(Context context, String userId, String[] types) {
        super(context);
        this.userId = userId;
        this.types = types;
        excludeTypes = null;
        setUpdateThrottle(500);
    }

    /**
     * 设置查询结果
     * @param data 查询结果
     */
    private void setResult(ArrayList<GroupEntry> data) {
        // A result arriving after reset is not kept: the list is cleared and discarded instead of
        // being cached or delivered.
        if (isReset()) {
            if (null != data) {
                data.clear();
            }
            return;
        }

        this.data = data;
        // When the loader is stopped the list is still cached in data, so the next onStartLoading
        // delivers it without a new query.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }


    // 构造选择分支
    protected void buildSelection() {
        // With neither filter, the else branch yields the same base clause with only userId bound.
        // Example: types {"5","6"} gives the base clause plus " AND MGroup.type" and what
        // DbSqlUtils.appendInClause writes for two values, with args [userId, "5", "6"].
        if ((types != null && types.length > 0) || (excludeTypes != null && excludeTypes.length > 0)) {
            StringBuilder buffer = new StringBuilder();
            ArrayList<String> args = new ArrayList<String>();

            buffer.append("MGroup.userId=? AND MGroup.status NOT IN ('d')");
            // Arguments are added in the same order as their clauses because ? markers bind by
            // position, so userId must stay first.
            args.add(userId);

            if (types != null && types.length > 0) {
                buffer.append(" AND MGroup.type");
                DbSqlUtils.appendInClause(types.length, buffer);
                Collections.addAll(args, types);
            }

            if (excludeTypes != null && excludeTypes.length > 0) {
                buffer.append(" AND MGroup.type");
                int length = excludeTypes.length;
                // One excluded type becomes type!=?, and two or more become NOT IN with one
                // placeholder per value. Their args follow userId and any include types.
                if (length == 1) {
                    buffer.append("!=?");
                } else {
                    buffer.append(" NOT IN");
                    DbSqlUtils.appendPlaceholders(length, buffer);
                }
                Collections.addAll(args, excludeTypes);
            }

            selection = buffer.toString();
            int size = args.size();
            selectionArgs = args.toArray(new String[size]);
        } else {
            selection = "MGroup.userId=? AND MGroup.status NOT IN ('d')";
            selectionArgs = new String[]{userId};
        }
    }



    /**
     * 查询群组信息
     */
    public final ArrayList<GroupEntry> loadGroups() {
        // Declared outside the try because it ends up holding the merged head of all buckets and
        // is the return value. It stays null when the cursor is null or has no rows.
        ArrayList<GroupEntry> type11Groups = null;
        // The selection is built lazily here, inside the background load, and only once per
        // instance.
        if (!selectionBuilt) {
            selectionBuilt = true;
            buildSelection();
        }
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = null;
        try {
            // Rows come sorted by the sort column, then by type compared as an integer, then by
            // lowercase py; each bucket below keeps this relative order.
            cursor = resolver.query(GroupContract.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs, "MGroup.sort,CAST(MGroup.type AS INTEGER),LOWER(MGroup.py) ASC");
            if (cursor != null && cursor.getCount() > 0) {
                ArrayList<GroupEntry> others = new ArrayList<GroupEntry>(); // 其它类型的群
                ArrayList<String> tempTags = new ArrayList<String>();

                ArrayList<GroupEntry> type15Groups = null;
                ArrayList<GroupEntry> type17Groups = null;
                ArrayList<GroupEntry> type10Groups = null;
                ArrayList<GroupEntry> type7Groups = null;
                ArrayList<GroupEntry> type6Groups = null;
                ArrayList<GroupEntry> type5Groups = null;
                ArrayList<GroupEntry> type9Groups = null;
                ArrayList<GroupEntry> type19Groups = null;

                String m;
                while (cursor.moveToNext()) {
                    m = cursor.getString(0);
                    // A row whose gId was already seen is skipped, so the first row per group in
                    // sort order wins. contains scans every earlier id in the list.
                    if (tempTags.contains(m)) {
                        continue;
                    }
                    tempTags.add(m);

                    // m is reused: from here on it holds the type string that picks the bucket.
                    m = cursor.getString(3);
                    GroupEntry entry = new GroupEntry();
                    entry.setGId(cursor.getString(0));
                    entry.setNumber(cursor.getString(1));
                    entry.setName(cursor.getString(2));
                    entry.setType(m);
                    entry.setCount(cursor.getInt(4));
                    entry.setLogo(cursor.getString(5));
                    // Types are matched as exact strings, so any value not listed, such as "05",
                    // falls into others. A bucket is created only when a row of its type appears,
                    // and otherwise stays null.
                    if ("10".equals(m)) {
                        if (type10Groups == null) {
                            type10Groups = new ArrayList<GroupEntry>();
                        }
                        type10Groups.add(entry);
                    } else if ("9".equals(m)) {
                        if (type9Groups == null) {
                            type9Groups = new ArrayList<GroupEntry>();
                        }
                        type9Groups.add(entry);
                    } else if ("5".equals(m)) {
                        if (type5Groups == null) {
                            type5Groups = new ArrayList<GroupEntry>();
                        }
                        type5Groups.add(entry);
                    } else if ("6".equals(m)) {
                        if (type6Groups == null) {
                            type6Groups = new ArrayList<GroupEntry>();
                        }
                        type6Groups.add(entry);
                    } else if ("7".equals(m)) {
                        if (type7Groups == null) {
                            type7Groups = new ArrayList<GroupEntry>();
                        }
                        type7Groups.add(entry);
                    } else if ("11".equals(m)) {
                        if (type11Groups == null) {
                            type11Groups = new ArrayList<GroupEntry>();
                        }
                        type11Groups.add(entry);
                    } else if ("17".equals(m)) {
                        if (type17Groups == null) {
                            type17Groups = new ArrayList<GroupEntry>();
                        }
                        type17Groups.add(entry);
                    } else if ("15".equals(m)) {
                        if (type15Groups == null) {
                            type15Groups = new ArrayList<GroupEntry>();
                        }
                        type15Groups.add(entry);
                    } else if ("19".equals(m)) {
                        if (type19Groups == null) {
                            type19Groups = new ArrayList<GroupEntry>();
                        }
                        type19Groups.add(entry);
                    } else {
                        others.add(entry);
                    }
                }

                // 按类型依次合并，最终顺序为 11、6、7、15、10、17、9、5、19、其它
                if (type19Groups != null && !type19Groups.isEmpty()) {
                    if (!others.isEmpty()) {
                        type19Groups.addAll(others);
                    }
                } else {
                    type19Groups = others;
                }

                // Example: rows of types 5, 11 and 3 give type5 [B], type11 [A] and others [C].
                // type19 adopts [C], type5 becomes [B, C], and buckets 9, 17, 10, 15, 7 and 6
                // adopt that same list. type11 then becomes [A, B, C].
                if (type5Groups != null && !type5Groups.isEmpty()) {
                    if (!type19Groups.isEmpty()) {
                        type5Groups.addAll(type19Groups);
                        type19Groups.clear();
                    }
                } else {
                    type5Groups = type19Groups;
                }

                if (type9Groups != null && !type9Groups.isEmpty()) {
                    if (!type5Groups.isEmpty()) {
                        type9Groups.addAll(type5Groups);
                        type5Groups.clear();
                    }
                } else {
                    type9Groups = type5Groups;
                }

                if (type17Groups != null && !type17Groups.isEmpty()) {
                    if (!type9Groups.isEmpty()) {
                        type17Groups.addAll(type9Groups);
                        type9Groups.clear();
                    }
                } else {
                    type17Groups = type9Groups;
                }

                if (type10Groups != null && !type10Groups.isEmpty()) {
                    if (!type17Groups.isEmpty()) {
                        type10Groups.addAll(type17Groups);
                        type17Groups.clear();
                    }
                } else {
                    type10Groups = type17Groups;
                }

                if (type15Groups != null && !type15Groups.isEmpty()) {
                    if (!type10Groups.isEmpty()) {
                        type15Groups.addAll(type10Groups);
                        type10Groups.clear();
                    }
                } else {
                    type15Groups = type10Groups;
                }

                if (type7Groups != null && !type7Groups.isEmpty()) {
                    if (!type15Groups.isEmpty()) {
                        type7Groups.addAll(type15Groups);
                        type15Groups.clear();
                    }
                } else {
                    type7Groups = type15Groups;
                }

                if (type6Groups != null && !type6Groups.isEmpty()) {
                    if (!type7Groups.isEmpty()) {
                        type6Groups.addAll(type7Groups);
                        type7Groups.clear();
                    }
                } else {
                    type6Groups = type7Groups;
                }

                if (type11Groups != null && !type11Groups.isEmpty()) {
                    if (!type6Groups.isEmpty()) {
                        type11Groups.addAll(type6Groups);
                        type6Groups.clear();
                    }
                } else {
                    // With no type-11 group, type11Groups becomes the chain list itself, and that
                    // list is what loadGroups returns.
                    type11Groups = type6Groups;
                }

                tempTags.clear();
            }
        } finally {
            // Closing in finally releases the cursor even when a getter throws partway through the
            // rows.
            if (cursor != null) {
                cursor.close();
            }
        }

        // 无数据时返回空列表
        return type11Groups == null ? new ArrayList<GroupEntry>() : type11Groups;
    }

    /**
     * True when an observed change is pending or nothing is cached. Calling takeContentChanged
     * consumes the pending flag, so a second call would return false.
     */
    protected boolean isLoadNeeded() {
        return takeContentChanged() || null == data;
    }

    /**
     * Receives the background result typed as Object and routes it through setResult, which
     * discards, caches or delivers it.
     */
    @Override
    public void deliverResult(Object data) {
        //noinspection unchecked
        setResult((ArrayList<GroupEntry>) data);
    }

    /**
     * Runs on the background load path, so the query, deduplication and bucketing in loadGroups
     * all happen here.
     */
    @Override
    public Object loadInBackground() {
        return loadGroups();
    }

    /**
     * A cancelled result is never delivered, so its list is cleared after the base handling.
     */
    @Override
    public void onCanceled(Object data) {
        //noinspection unchecked
        ArrayList<GroupEntry> list = (ArrayList<GroupEntry>) data;
        super.onCanceled(list);
        if (null != list) {
            list.clear();
        }
    }

    /**
     * The observer is unregistered so the content resolver stops notifying this loader.
     * stopLoading then triggers onStopLoading, and the cached list is cleared and nulled so that a
     * later start queries again.
     */
    @Override
    protected void onReset() {
        super.onReset();
        // 撤销通知观察者
        if (null != observer) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }

        stopLoading();
        if (null != data) {
            data.clear();
        }
        data = null;
    }

    @Override
    protected void onStartLoading() {
        // Cached data is delivered at once, before any reload that the check below may start.
        if (null != data) {
            setResult(data);
        }

        if (null == observer) {
            observer = new Loader.ForceLoadContentObserver();
            // notifyForDescendants is true, so changes under NOTIFY_URI call onContentChanged,
            // which forces a load while started or flags the change for the next start.
            getContext().getContentResolver().registerContentObserver(GroupContract.NOTIFY_URI, true, observer);
        }

        if (isLoadNeeded()) {
            forceLoad();
        }
    }

    /**
     * A cancelled load leaves data unchanged; a flagged change or a null cache makes the next
     * start query again.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Records a rolled-back change in a local flag so that the next takeContentChanged still
     * reports it.
     */
    @Override
    public void rollbackContentChanged() {
        super.rollbackContentChanged();
        contentChanged = true;
    }

    @Override
    public boolean takeContentChanged() {
        // The non-short-circuit | makes the base flag always get taken and cleared, even when the
        // local flag is already true; both flags are then reset.
        boolean result = super.takeContentChanged() | contentChanged;
        contentChanged = false;
        return result;
    }

    /**
     * Holder for one group row. getId and getGroupId both return gId, getGroupNumber mirrors
     * getNumber, and getGroupName mirrors getName.
     */
    public static final class GroupEntry {
        // 群组Id
        private String gId;

        // 编号
        private String number;

        // 名称
        private String name;

        // 类型
        private String type;

        // 用户数量
        private int count;

        /**
         * Value of the logo column, read from projection index 5.
         */
        private String logo;


        public final String getType() {
            return type;
        }

        public final void setCount(int count) {
            this.count = count;
        }

        public final void setType(String type) {
            this.type = type;
        }

        public final String getGId() {
            return gId;
        }

        public final void setGId(String gId) {
            this.gId = gId;
        }

        public final String getId() {
            return gId;
        }

        public final String getGroupId() {
            return gId;
        }

        public final String getGroupNumber() {
            return number;
        }

        public final String getGroupName() {
            return name;
        }
        public final String getNumber() {
            return number;
        }

        public final void setNumber(String number) {
            this.number = number;
        }

        public final String getName() {
            return name;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final int getCount() {
            return count;
        }

        public final void setLogo(String logo) {
            this.logo = logo;
        }

        public final String getLogo() {
            return logo;
        }
    }
}
