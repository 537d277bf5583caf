/*
 * Keeps the local group database in step with the group server and answers local queries over it.
 * Instance methods send requests, each tagged with a numeric code in a ResponseHeader and often an
 * extra object. Replies come back through onResponse, which switches on that code and casts the
 * extra to the type the sending method stored. Each branch then writes rows through saveGroupInfos
 * and its append helpers, caches the reply under a key from the key builders, or sends a local
 * broadcast. saveGroupInfos gathers every insert, update and delete for groups, member relations,
 * group apps, metadata and apps into one list and applies it as one provider batch, optionally led
 * by deletes that wipe a user's rows for one ds value; the static query methods read those tables
 * back, and two static locks guard some of the writes made from replies.
 */
package cn.soldalix.groups.logic;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import cn.ipipa.android.framework.util.PreferenceUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.http.base.ListenerAdapter;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.BaseStatusBean;
import cn.soldalix.groups.logic.transport.data.GroupAppRelation;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupInfoListRequest;
import cn.soldalix.groups.logic.transport.data.GroupRelationResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.NicknameRequest;
import cn.soldalix.groups.logic.transport.data.NicknameResponse;
import cn.soldalix.groups.logic.transport.data.RelatedUsersResponse;
import cn.soldalix.groups.logic.transport.data.SchoolResponse;
import cn.soldalix.groups.logic.transport.data.SmsGridData;
import cn.soldalix.groups.logic.transport.data.StatisticsResponse;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.data.UserInfoListRequest;
import cn.soldalix.groups.logic.transport.data.UserNickname;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.hn.yhqjyj.logic.content.MGProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements ResponseListener so the ListenerAdapter built in most request methods can be given
 * this manager next to the caller's listener. Methods that hand the caller's listener over
 * directly, such as queryRelations and queryGroup, do not give this manager to the request at all.
 */
public final class GroupManager extends BaseLogic implements ResponseListener {

    /**
     * Held around saveGroupInfos in the 256/279 branch and in the shared 259/262/263/265/285/291
     * branch of onResponse. Being static, it is shared by every GroupManager instance, and it sits
     * on top of saveGroupInfos being static synchronized, which already serialises on the class.
     */
    private static final ReentrantLock groupLock = new ReentrantLock();
    /**
     * Held only while the 271/273 branch builds and applies its nickname batch against the person
     * and session tables.
     */
    private static final ReentrantLock personLock = new ReentrantLock();

    /**
     * The context goes to BaseLogic; getContext() later supplies it to every request built here
     * and to every database write made in onResponse.
     */
    public GroupManager(Context context) {
        super(context);
    }

    /**
     * 查询与指定群组同一上级的班级群组号
     */
    public static String queryClassNumber(Context context, String groupNumber, String userId) {
        Cursor cursor = null;
        try {
            // The subquery finds the parent id (pId) of this user's group with the given number;
            // the outer query then takes the number of a type-5 group of the same user under that
            // parent. userId appears twice in the arguments because both queries filter by it. No
            // sort order is passed, so when several such groups share the parent, the number
            // returned is whichever row the provider yields first.
            cursor = context.getContentResolver().query(DbTables.GroupContract.CONTENT_URI,
                    new String[]{"number"},
                    "pId=(SELECT pId FROM MGroup WHERE number=? AND userId=?) AND type=? AND userId=?",
                    new String[]{groupNumber, userId, "5", userId}, null);
            return DbSqlUtils.getFirstString(cursor);
        } finally {
            DbSqlUtils.closeCursor(cursor);
        }
    }

    /**
     * Adds one operation per usable entry of the reply's apps list to cList, against the App table
     * keyed by appId and userId. Null entries and ids below 1 are skipped, status d becomes a
     * delete, and anything else becomes an update when existsable is on and the id is already
     * stored, or an insert otherwise. Unlike the other append helpers it writes no ds column at
     * all.
     */
    private static void appendRelationOps(Context context,
                                          ArrayList<ContentProviderOperation> cList, String userId, List<AppInfo> relations,
                                          ContentValues values, boolean existsable) {
        // Null or empty input adds nothing, so the caller's batch is left as it was.
        if (relations == null || relations.isEmpty()) {
            return;
        }

        int len = relations.size();

        // aIds stays null when existsable is off or no id qualifies; in that case it only tracks
        // ids inserted during this call.
        ArrayList<String> aIds = null;
        // First pass collects the distinct ids worth checking. Deleted entries are left out
        // because they become deletes whether a row is stored or not, and repeated ids are kept
        // once.
        if (existsable) {
            ArrayList<String> ids = new ArrayList<String>();
            for (AppInfo ri : relations) {
                if (ri == null) {
                    continue;
                }

                Long id = ri.getId();
                if (id == null || id < 1) {
                    continue;
                }
                if ("d".equals(ri.getStatus())) {
                    continue;
                }

                String uId = String.valueOf(id);
                if (!ids.contains(uId)) {
                    ids.add(uId);
                }
            }

            if (!ids.isEmpty()) {
                // One query covers all candidate ids; the returned list holds the ids already
                // stored for this user and is edited below as operations are queued.
                aIds = DbSqlUtils.CollectInfo.queryExistingIds(context,
                        ids.toArray(new String[ids.size()]), userId);
                ids.clear();
            }
        }

        // One CollectInfo is reused for every entry. Every setter below runs for each entry, so no
        // field from the previous entry is carried into the next one's values; a setter made
        // conditional would break that.
        DbSqlUtils.CollectInfo item = new DbSqlUtils.CollectInfo();
        item.setUserId(userId);
        for (AppInfo info : relations) {
            if (info == null) {
                continue;
            }

            Long id = info.getId();
            if (id == null || id < 1) {
                continue;
            }

            String appId = String.valueOf(id);
            // 如果状态为删除, 则删除已有的记录
            if ("d".equals(info.getStatus())) {
                cList.add(ContentProviderOperation
                        .newDelete(DbTables.AppContract.CONTENT_URI)
                        .withSelection("appId=? AND userId=?",
                                new String[]{appId, userId})
                        .build());
                // Dropping the id makes a later entry with the same id in this list count as new,
                // so it is inserted after the delete queued here. Example: [{id 7, status d}, {id
                // 7, status 1}] yields delete 7, then insert 7.
                if (aIds != null) {
                    aIds.remove(appId);
                }
            } else {
                // exists stays false whenever existsable is off, so every live entry is then
                // inserted even if a row with that id is already stored.
                boolean exists = false;
                if (existsable) {
                    exists = (aIds != null && aIds.contains(appId));
                }

                item.setAppId(String.valueOf(info.getId()));
                item.setType(info.getType());
                item.setName(info.getName());
                item.setStatus(info.getStatus());
                // An empty modify time, or one DateUtils.parse returns null for, is written as
                // -888; a parsable one becomes epoch milliseconds through Date.getTime. Either way
                // the item never keeps the previous entry's time.
                String ts = info.getModifyTime();
                if (!StringUtils.isEmpty(ts)) {
                    Date temp = DateUtils.parse(ts);
                    if (temp != null) {
                        item.setModifyTime(temp.getTime());
                    } else {
                        item.setModifyTime(-888L);
                    }
                } else {
                    item.setModifyTime(-888L);
                }
                // A missing sort or isForward is written as -888, the same value the other append
                // helpers use for absent numbers.
                Integer sort = info.getSort();
                item.setSort(sort != null ? sort : -888);
                item.setLogo(info.getLogo());
                item.setNpIc(info.getNpIc());
                item.setMnIc(info.getMnIc());
                item.setMpIc(info.getMpIc());
                item.setUrl(info.getUrl());
                Integer isF = info.getIsForward();
                item.setIsForward(isF != null ? isF : -888);

                // values is a local reference: if the caller passed null, one fresh instance is
                // made and reused; otherwise the caller's instance is cleared and refilled for
                // each entry.
                if (values == null) {
                    values = new ContentValues();
                } else {
                    values.clear();
                }

                // Updates match on appId and userId and send status as received, even when it is
                // null; only inserts fill a missing status with 1.
                if (exists) {
                    item.fillValues(values);
                    cList.add(ContentProviderOperation
                            .newUpdate(DbTables.AppContract.CONTENT_URI)
                            .withValues(values)
                            .withSelection("appId=? AND userId=?",
                                    new String[]{appId, userId})
                            .build());
                } else {
                    if (item.getStatus() == null) {
                        item.setStatus("1");
                    }
                    item.fillValues(values);
                    cList.add(ContentProviderOperation
                            .newInsert(DbTables.AppContract.CONTENT_URI)
                            .withValues(values).build());
                    // Recording the inserted id means that, when existsable is on, a second entry
                    // with the same id later in the list becomes an update of the row just queued
                    // for insert. Example: [{id 9}, {id 9, new name}] gives insert 9, then update
                    // 9; with existsable off both are inserts.
                    if (aIds == null) {
                        aIds = new ArrayList<String>();
                    }
                    aIds.add(appId);
                }
            }
        }
        if (aIds != null) {
            aIds.clear();
        }
    }

    /**
     * 保存元数据 (数据库操作)
     */
    public static synchronized void appendMemberOps(Context context,
                                                    ArrayList<ContentProviderOperation> cList, String userId, List<MetaData> metaDatas,
                                                    ContentValues values, boolean existsable, int ds) {
        // Works like appendRelationOps on the member table keyed by mId, but stamps ds on inserts.
        // It is public static synchronized, so outside callers serialise on the GroupManager
        // class. appendSubGroupOps also calls it once per relation that carries metadata, always
        // with existsable true.
        if (metaDatas == null || metaDatas.isEmpty()) {
            return;
        }

        int len = metaDatas.size();

        ArrayList<String> mIds = null;
        // Candidate ids exclude null entries, ids below 1 and deleted entries, and each id is kept
        // once.
        if (existsable) {
            ArrayList<String> ids = new ArrayList<String>();
            for (MetaData md : metaDatas) {
                if (md == null) {
                    continue;
                }

                Long id = md.getId();
                if (id == null || id < 1) {
                    continue;
                }
                if ("d".equals(md.getStatus())) {
                    continue;
                }

                String mId = String.valueOf(id);
                if (!ids.contains(mId)) {
                    ids.add(mId);
                }
            }

            if (!ids.isEmpty()) {
                // Because appendSubGroupOps calls this helper per relation, this lookup can run
                // many times within one saveGroupInfos call, once for each relation with metadata.
                mIds = DbSqlUtils.ExtraValue.queryExistingIds(context,
                        ids.toArray(new String[ids.size()]), userId);
                ids.clear();
            }
        }

        // A single ExtraValue is reused; each field below is set for every entry, so the previous
        // entry's values are overwritten rather than carried over.
        DbSqlUtils.ExtraValue item = new DbSqlUtils.ExtraValue();
        item.setUserId(userId);
        for (MetaData md : metaDatas) {
            if (md == null) {
                continue;
            }

            Long id = md.getId();
            if (id == null || id < 1) {
                continue;
            }

            String mId = String.valueOf(id);
            // 如果状态为删除, 则删除已有的记录
            if ("d".equals(md.getStatus())) {
                cList.add(ContentProviderOperation
                        .newDelete(
                                DbTables.MemberContract.CONTENT_URI)
                        .withSelection("mId=? AND userId=?",
                                new String[]{mId, userId})
                        .build());
                // Removing the id makes a later live entry with the same id an insert instead of
                // an update of the row this batch has just deleted.
                if (mIds != null) {
                    mIds.remove(mId);
                }
            } else {
                boolean exists = false;
                if (existsable) {
                    exists = (mIds != null && mIds.contains(mId));
                }

                item.setMetaId(String.valueOf(md.getId()));
                item.setOwnerId(String.valueOf(md.getOwnerId()));
                item.setKey(md.getKey());
                item.setValue(md.getValue());
                item.setType(md.getType());
                // The ex column holds the extension (the group number the stage and custom readers ask for).
                item.setName(md.getExtension() != null ? md.getExtension() : md.getName());
                item.setDescription(md.getDescription());
                item.setStatus(md.getStatus());
                // Unlike the group and app helpers, the modify time is handed over as received,
                // with no parsing and no -888 fallback.
                item.setModifyTime(md.getModifyTime());

                if (values == null) {
                    values = new ContentValues();
                } else {
                    values.clear();
                }

                // Only the insert branch puts ds, so an update built here carries no ds from this
                // call.
                if (exists) {
                    item.fillValues(values);
                    cList.add(ContentProviderOperation
                            .newUpdate(
                                    DbTables.MemberContract.CONTENT_URI)
                            .withValues(values)
                            .withSelection("mId=? AND userId=?",
                                    new String[]{mId, userId})
                            .build());
                } else {
                    if (item.getStatus() == null) {
                        item.setStatus("1");
                    }

                    item.fillValues(values);

                    // ds is the value saveGroupInfos' wipe deletes by, so a row inserted here is
                    // removed by the next wipe run with the same ds.
                    values.put("ds", ds);

                    cList.add(ContentProviderOperation
                            .newInsert(
                                    DbTables.MemberContract.CONTENT_URI)
                            .withValues(values).build());
                    if (mIds == null) {
                        mIds = new ArrayList<String>();
                    }
                    // Tracking the inserted id turns a repeated id later in the list into an
                    // update when existence checks are on, as in appendRelationOps.
                    mIds.add(mId);
                }
            }

        }
        if (mIds != null) {
            mIds.clear();
        }
    }

    /**
     * 保存群组信息
     */
    public static synchronized boolean saveGroupInfos(Context context,
                                                      GroupResp response, String userId, boolean hasDelete, int ds) {

        // Reads all five lists of the reply; any may be null, and each append helper below returns
        // early on a null or empty list.
        List<GroupInfo2> groups = response.getGroups();
        List<UserInfo2> relations = response.getRelations();
        List<GroupAppRelation> appRelations = response.getAppRelations();
        List<AppInfo> appInfos = response.getApps();
        List<MetaData> metaDatas = response.getMetaDatas();
        // Nothing to write: without hasDelete this counts as success and no table is touched.
        if ((groups == null || groups.isEmpty())
                && (relations == null || relations.isEmpty())
                && (appRelations == null || appRelations.isEmpty())
                && (metaDatas == null || metaDatas.isEmpty())
                && (appInfos == null || appInfos.isEmpty())) {
            AppLogger.error("GroupManager", "saveGroupInfos all data is Null.");
            // With hasDelete the method goes on, so the batch holds only the wipe deletes and an
            // empty reply clears the user's rows for that ds.
            if (!hasDelete) {
                return true;
            }
        }

        long start = SystemClock.uptimeMillis();

        // One ContentValues instance is handed to every helper; each clears it before filling it
        // for a row.
        ContentValues values = new ContentValues();

        // Operations from every helper go into this one list and are applied together by the
        // single applyBatch call below, in list order.
        ArrayList<ContentProviderOperation> cList = new ArrayList<ContentProviderOperation>();

        // The wipe deletes the user's rows tagged with this ds from the tables the group,
        // relation, group-app and metadata helpers write.
        if (hasDelete) {
            cList.add(ContentProviderOperation
                    .newDelete(DbTables.GroupContract.CONTENT_URI)
                    .withSelection("userId=? AND ds=?", new String[]{userId, String.valueOf(ds)}).build());
            cList.add(ContentProviderOperation
                    .newDelete(DbTables.ChatContract.CONTENT_URI)
                    .withSelection("userId=? AND ds=?", new String[]{userId, String.valueOf(ds)}).build());
            cList.add(ContentProviderOperation
                    .newDelete(DbTables.NoticeContract.CONTENT_URI)
                    .withSelection("userId=? AND ds=?", new String[]{userId, String.valueOf(ds)}).build());
            cList.add(ContentProviderOperation
                    .newDelete(DbTables.MemberContract.CONTENT_URI)
                    .withSelection("userId=? AND ds=?", new String[]{userId, String.valueOf(ds)}).build());
            // The App table has no ds filter here: it is cleared for the whole user, and only when
            // the wipe runs with ds 0.
            if (ds == 0) {
                cList.add(ContentProviderOperation
                        .newDelete(DbTables.AppContract.CONTENT_URI)
                        .withSelection("userId=?", new String[]{userId}).build());
            }
        }
        // Operations run in list order, so the wipe deletes added above come before every insert
        // built below. Reversing that would delete the new rows in the same batch. existsable is
        // the negation of hasDelete, so after a wipe every row is inserted. The existence checks
        // inside these helpers read the table now, before applyBatch, so they still see rows that
        // the leading deletes will remove.
        // Groups and member relations with ds 1 are still checked against stored rows during a
        // wipe. Ids stored under another ds become updates instead of inserts; ids stored only
        // under the wiped ds are inserted again.
        appendGroupOps(context, cList, userId, groups, values, !hasDelete || ds == 1, ds, hasDelete);
        appendSubGroupOps(context, cList, userId, relations, values, !hasDelete || ds == 1, ds, hasDelete);
        appendAppOps(context, cList, userId, appRelations, values, !hasDelete, ds);
        // Metadata nested inside relations is checked against stored rows even during a wipe,
        // because appendSubGroupOps always passes existence checks on; only this top-level
        // metadata list follows hasDelete.
        appendMemberOps(context, cList, userId, metaDatas, values, !hasDelete, ds);
        // Apps are written without ds, so among the wipes above only the ds-0 one removes them.
        appendRelationOps(context, cList, userId, appInfos, values, !hasDelete);

        try {
            SystemClock.uptimeMillis();

            // 批量保存
            ContentProviderResult[] results = context.getContentResolver()
                    .applyBatch("cn.soldalix.hn.yhqjyj", cList);
            // Success needs one result per queued operation and MGProvider.isBatchSuccessful
            // accepting them; anything less is logged and reported as false, and no rollback is
            // attempted here.
            if (results == null || results.length != cList.size()
                    || !MGProvider.isBatchSuccessful(results)) {
                AppLogger.warn("GroupManager", "saveGroupInfos failed.");
                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            // Any exception from the batch, including the checked ones applyBatch declares, is
            // logged and ends in the false return after the finally block.
            AppLogger.error("GroupManager", "saveGroupInfos error.", e);
        } finally {
            cList.clear();
        }
        return false;
    }

    public static boolean hasGroupRecord(Context context, String userId) {
        // Counts this user's relation rows of type 1 whose gNo is the number of one of the user's
        // type-5 groups. The count comes from DbSqlUtils.countRows over a PROJECTION_COUNT query,
        // and the result is true when at least one row matches.
        final String selection = "type=? AND gNo IN (SELECT number FROM MGroup WHERE type=? AND userId=?) AND userId=?";

        Cursor empty = context.getContentResolver().
                query(DbTables.ChatContract.CONTENT_URI,
                        DbSqlUtils.PROJECTION_COUNT,
                        selection,
                        new String[]{"1", "5", userId, userId}, null);
        return DbSqlUtils.countRows(empty) > 0;
    }

    /**
     * 根据群组/类型 查询 群组功能
     *
     * @param context 上下文
     * @param groupId 群组id
     * @param dm      类型
     * @param uId     用户ID
     * @return 群组功能
     */
    public static DbSqlUtils.CollectItem queryGroupApp(Context context, String groupId, String dm, String uId) {
        // Looks first in the relation-to-app join for this group and type, then falls back to the
        // App table by type; returns null when neither has a row.
        DbSqlUtils.CollectItem collect = null;

        final String[] projection = {
                "GroupAppRelation.type",
                "App.name",
                "GroupAppRelation.name",
                "GroupAppRelation.dm",
                "App.logo",
                "App.npIc",
                "App.mnIc",
                "App.mpIc",
                "GroupAppRelation.hc"
        };
        Cursor cursor = null;

        try {
            // dm is matched against GroupAppRelation.type here, not against the dm column, and
            // only the first matching row is read.
            cursor = context.getContentResolver().query(DbTables.NoticeContract.JOIN_URI, projection,
                    "GroupAppRelation.gId=? AND GroupAppRelation.type=? AND GroupAppRelation.userId=?",
                    new String[]{groupId, dm, uId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                collect = new DbSqlUtils.CollectItem();
                collect.setType(cursor.getString(0));
                // The joined App name wins; the relation's own name is used when App.name is empty
                // or null. Example: App.name null and relation name "Notice" gives "Notice".
                String aName = cursor.getString(1);
                if (StringUtils.isEmpty(aName)) {
                    aName = cursor.getString(2);
                }
                collect.setName(aName);
                collect.setDisplayMode(cursor.getInt(3));
                collect.setLogo(cursor.getString(4));
                collect.setNpIc(cursor.getString(5));
                collect.setMnIc(cursor.getString(6));
                collect.setMpIc(cursor.getString(7));
                collect.setHardware(cursor.getString(8));
            }
        } finally {
            DbSqlUtils.closeCursor(cursor);
        }

        if (collect == null) {//如果在群组功能中没有查到，就查找应用列表中是否有相关的信息
            try {
                // The fallback item fills only name and the four icon fields; type, display mode
                // and hardware keep CollectItem's defaults.
                cursor = context.getContentResolver().query(DbTables.AppContract.CONTENT_URI, new String[]{
                        "name",
                        "logo",
                        "npIc",
                        "mnIc",
                        "mpIc"
                }, "type=? AND userId=?", new String[]{dm, uId}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    collect = new DbSqlUtils.CollectItem();
                    collect.setName(cursor.getString(0));
                    collect.setLogo(cursor.getString(1));
                    collect.setNpIc(cursor.getString(2));
                    collect.setMnIc(cursor.getString(3));
                    collect.setMpIc(cursor.getString(4));
                }
            } finally {
                DbSqlUtils.closeCursor(cursor);
            }
        }

        return collect;
    }

    public static ArrayList<DbSqlUtils.CollectItem> queryGroupApps(Context context, String groupId, String dm, String userId) {

        // Lists the visible apps of a group for a user, sorted by the relation's sort ascending.
        // Rows are dropped when the relation or the App row has status d, or when hc contains
        // client, android or all. A non-empty dm returns only that display mode; an empty or null
        // dm returns every mode except 2.
        final String[] projection = {
                "GroupAppRelation.type",
                "App.name",
                "GroupAppRelation.name",
                "GroupAppRelation.dm",
                "App.logo",
                "App.npIc",
                "App.mnIc",
                "App.mpIc",
                "App.url",
                "GroupAppRelation.hc",
                "GroupAppRelation.aId",
                "GroupAppRelation.status"
        };

        // hc IS NULL is spelled out because NOT LIKE on NULL yields NULL in SQLite, which would
        // drop rows without hc. SQLite's LIKE also ignores ASCII case, so a value such as
        // "Android" is excluded too.
        String selection = null;
        String[] selectionArgs = null;
        if (!StringUtils.isEmpty(dm)) {
            selection = "GroupAppRelation.gId=? AND ((hc NOT LIKE '%client%' AND hc NOT LIKE '%android%' AND hc NOT LIKE '%all%') OR hc IS NULL) AND GroupAppRelation.dm=? AND GroupAppRelation.status NOT IN ('d') AND App.status NOT IN ('d') AND GroupAppRelation.userId=?";
            selectionArgs = new String[]{groupId, dm, userId};
        } else {
            selection = "GroupAppRelation.gId=? AND ((hc NOT LIKE '%client%' AND hc NOT LIKE '%android%' AND hc NOT LIKE '%all%') OR hc IS NULL) AND GroupAppRelation.dm!=? AND GroupAppRelation.status NOT IN ('d') AND App.status NOT IN ('d') AND GroupAppRelation.userId=?";
            selectionArgs = new String[]{groupId, "2", userId};
        }
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(DbTables.NoticeContract.JOIN_URI, projection, selection, selectionArgs, "GroupAppRelation.sort ASC");
            // Returns null, not an empty list, when nothing matches, so callers must check for
            // null.
            int i = DbSqlUtils.getCount(cursor);
            if (i > 0) {
                ArrayList<DbSqlUtils.CollectItem> items = new ArrayList<DbSqlUtils.CollectItem>();
                while (cursor.moveToNext()) {
                    DbSqlUtils.CollectItem item = new DbSqlUtils.CollectItem();
                    items.add(item);
                    // Column indexes follow the projection order above; adding or reordering a
                    // projection entry means updating every index in this loop.
                    item.setType(cursor.getString(0));
                    String name = cursor.getString(1);
                    if (StringUtils.isEmpty(name)) {
                        name = cursor.getString(2);
                    }
                    item.setName(name);
                    item.setDisplayMode(cursor.getInt(3));
                    item.setLogo(cursor.getString(4));
                    item.setNpIc(cursor.getString(5));
                    item.setMnIc(cursor.getString(6));
                    item.setMpIc(cursor.getString(7));
                    item.setUrl(cursor.getString(8));
                    item.setHardware(cursor.getString(9));
                    // The relation id and status are carried so a caller can address or show the
                    // relation row itself.
                    item.setAppRelationId(cursor.getString(10));
                    item.setStatus(cursor.getString(11));
                }
                return items;
            }
        } finally {
            DbSqlUtils.closeCursor(cursor);
        }

        return null;
    }

    public static ArrayList<DbSqlUtils.CollectItem> queryGroupAppsByTypes(Context context, String groupId, String userId, String[] types) {

        // A null types array returns null without running a query.
        if (types == null || types.length < 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("GroupAppRelation.gId=? AND ((hc NOT LIKE '%client%' AND hc NOT LIKE '%android%' AND hc NOT LIKE '%all%') OR hc IS NULL) AND GroupAppRelation.status NOT IN ('d') AND App.status NOT IN ('d') AND GroupAppRelation.userId=?");
        int len = types.length;
        sb.append(" AND GroupAppRelation.type");
        // appendInClause writes the IN list for len types after the type column; its placeholders
        // come last, which is why the types are copied in after the group and user ids.
        DbSqlUtils.appendInClause(len, sb);

        final String[] projection = {
                "GroupAppRelation.type",
                "App.name",
                "GroupAppRelation.name",
                "GroupAppRelation.dm",
                "App.logo",
                "App.npIc",
                "App.mnIc",
                "App.mpIc",
                "App.url",
                "GroupAppRelation.hc"
        };

        // Argument order must match placeholder order in the selection: group id, user id, then
        // each type. Example: types {"3", "4"} gives {groupId, userId, "3", "4"}.
        String[] selectionArgs = new String[len + 2];
        selectionArgs[0] = groupId;
        selectionArgs[1] = userId;
        System.arraycopy(types, 0, selectionArgs, 2, len);


        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(DbTables.NoticeContract.JOIN_URI, projection, sb.toString(), selectionArgs, "GroupAppRelation.sort ASC");
            // A null cursor returns null; the finally block still runs and receives that null
            // cursor.
            if (cursor == null) {
                return null;
            }
            int i = DbSqlUtils.getCount(cursor);
            // Same result rule as queryGroupApps: null when no row matches, and these items carry
            // no relation id or status because the projection omits them.
            if (i > 0) {
                ArrayList<DbSqlUtils.CollectItem> items = new ArrayList<DbSqlUtils.CollectItem>();
                while (cursor.moveToNext()) {
                    DbSqlUtils.CollectItem item = new DbSqlUtils.CollectItem();
                    items.add(item);
                    item.setType(cursor.getString(0));
                    String name = cursor.getString(1);
                    if (StringUtils.isEmpty(name)) {
                        name = cursor.getString(2);
                    }
                    item.setName(name);
                    item.setDisplayMode(cursor.getInt(3));
                    item.setLogo(cursor.getString(4));
                    item.setNpIc(cursor.getString(5));
                    item.setMnIc(cursor.getString(6));
                    item.setMpIc(cursor.getString(7));
                    item.setUrl(cursor.getString(8));
                    item.setHardware(cursor.getString(9));
                }
                return items;
            }
        } finally {
            DbSqlUtils.closeCursor(cursor);
        }

        return null;
    }

    /**
     * 构建群组成员缓存 Key
     */
    public static String membersKey(String groupNumber, String userId) {
        // Each key builder puts its first argument, an underscore, its second argument and a fixed
        // suffix together, e.g. membersKey("1001", "42") gives "1001_42_members". A reader finds a
        // cached reply only by passing the same two values in the same order as the writer;
        // onResponse passes the user id first.
        return String.format("%s_%s_members", groupNumber, userId);
    }

    public static String membersNewKey(String groupNumber, String userId) {
        // The 261 branch of onResponse caches a member reply under this key when the GroupRef type
        // is not 5, passing the user id as the first argument.
        return String.format("%s_%s_members_new", groupNumber, userId);
    }

    /**
     * 构建群组的子群组缓存Key
     */
    public static String smembersKey(String groupNumber, String userId) {
        // Differs from smembersNewKey only in the suffix; the 261 branch writes the _new form.
        return String.format("%s_%s_smembers", groupNumber, userId);
    }

    public static String smembersNewKey(String groupNumber, String userId) {
        // Written by the 261 branch when the GroupRef type is 5, with the user id first.
        return String.format("%s_%s_smembers_new", groupNumber, userId);
    }

    /**
     * 构建群组的管理员缓存Key
     */
    public static String managersKey(String groupNumber, String userId) {
        // Written by the 264 branch after the same manager relations have been saved to the
        // database.
        return String.format("%s_%s_managers", groupNumber, userId);
    }

    /**
     * 构建学校信息缓存Key
     */
    public static String schoolInfoKey(String groupNumber, String userId) {
        // Written by the 266 branch with the user id first and the SchoolUserRef group id second.
        return String.format("%s_%s_schoolInfo", groupNumber, userId);
    }

    /**
     * 构建审批缓存Key
     *
     * @return 审批缓存标识
     */
    public static String approvalsKey(String groupNumber, String userId) {
        // Written by the 267 branch only when the reply lists relations.
        return String.format("%s_%s_aprovals", groupNumber, userId);
    }

    /**
     * 构建工作缓存Key
     *
     * @return 工作缓存标识
     */
    public static String workKey(String groupNumber, String userId) {
        // Written by the 277 branch, which handles the reply to queryDelegaters.
        return String.format("%s_%s_work", groupNumber, userId);
    }

    /**
     * 构建学校班级缓存key
     *
     * @return 学校班级缓存key
     */
    public static String schoolClassKey(String groupNumber, String userId) {
        // Written by the 270 branch; getSchoolGroupsCacheKey calls this with the same argument
        // order as that branch.
        return String.format("%s_%s_SchoolClass", groupNumber, userId);
    }

    /**
     * 校务-> 家校信箱
     */
    public static String mailboxKey(String groupNumber, String userId) {
        // Written by the 275 branch under the user id and the school number taken from the
        // SchoolUserRef.
        return String.format("%s_%s_Mailbox", groupNumber, userId);
    }

    /**
     * 校务-> 未激活账号
     */
    public static String unActiveKey(String groupNumber, String userId) {
        // Written by the 276 branch, which handles the reply to queryUnActive.
        return String.format("%s_%s_unActive", groupNumber, userId);
    }

    /**
     * 校务-> 值日评比 Key
     */
    public static String schoolDutyClassRatingKey(String userId) {
        // Keyed by user only; the 293 branch writes it after recording the reply time in the
        // user's preferences.
        return String.format("%s_school_duty_class_rating", userId);
    }

    /**
     * 校务-> 群发短信
     */
    public static String schoolSmsKey(String groupNumber, String userId) {
        // Written by the 281 branch, which caches the SmsGridData reply to queryAppsByUser.
        return String.format("%s_%s_School_sms", groupNumber, userId);
    }

    /**
     * 构建学校管理-〉账号列表 的缓存Key
     */
    public static String accountListFileKey(String groupNumber, String userId) {
        // Written by the 282 branch, which handles the reply to queryAccountList.
        return String.format("%s_%s_Group_account_list_file", groupNumber, userId);
    }

    public static String childListFileKey(String groupNumber, String userId) {
        // Written by the 283 branch, which handles the reply to queryChildren.
        return String.format("%s_%s_Group_child_list_file", groupNumber, userId);
    }

    public static String memberCountKey(String groupId, String userId) {
        // The 286 branch passes the user id and then the group number, so the first slot of the
        // stored key holds the user id.
        return String.format("%s_%s_Group_member_count", groupId, userId);
    }

    public static String activityGroupKey(String groupNumber, String userId) {
        // Written by the 288 branch with no emptiness check on the reply.
        return String.format("%s_%s_Activity_group", groupNumber, userId);
    }

    public static String activityGroupMembersKey(String groupNumber, String userId) {
        // Written by the 289 branch, and only when the GroupRef extra is not null.
        return String.format("%s_%s_Activity_group_members", groupNumber, userId);
    }

    public static String getGroupNumber(GroupInfo2 groupInfo) {
        // Plain accessor; a null groupInfo throws NullPointerException.
        return groupInfo.getNumber();
    }

    /**
     * 查询应用列表
     */
    public static ArrayList<DbSqlUtils.CollectItem> queryGroupList(Context context, String userId) {

        Cursor cursor = null;
        try {
            // Reads every App row of the user with no sort order; returns null when the cursor is
            // null or empty, else one CollectItem per row with the isF column mapped to isForward.
            cursor = context.getContentResolver().query(DbTables.AppContract.CONTENT_URI, new String[]{
                    "type",
                    "name",
                    "logo",
                    "npIc",
                    "mnIc",
                    "mpIc",
                    "url",
                    "isF"
            }, "userId=?", new String[]{userId}, null);
            if (cursor != null && DbSqlUtils.getCount(cursor) > 0) {
                ArrayList<DbSqlUtils.CollectItem> items = new ArrayList<DbSqlUtils.CollectItem>();
                while (cursor.moveToNext()) {
                    DbSqlUtils.CollectItem item = new DbSqlUtils.CollectItem();
                    items.add(item);
                    item.setType(cursor.getString(0));
                    item.setName(cursor.getString(1));
                    item.setLogo(cursor.getString(2));
                    item.setNpIc(cursor.getString(3));
                    item.setMnIc(cursor.getString(4));
                    item.setMpIc(cursor.getString(5));
                    item.setUrl(cursor.getString(6));
                    item.setIsForward(cursor.getInt(7));
                }
                return items;
            }
        } finally {
            DbSqlUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * The ids of found that also have a row of this user under a ds other than the given one.
     * Rows under the given ds are removed by the batch's leading wipe, so their ids are inserted
     * again instead of updated.
     */
    private static ArrayList<String> keepOtherDs(Context context, Uri uri, String idColumn,
                                                 ArrayList<String> found, String userId, int ds) {
        // A null or empty list is returned as it is, so callers keep null meaning that no ids are
        // stored.
        if (found == null || found.isEmpty()) {
            return found;
        }
        StringBuilder sb = new StringBuilder();
        // buildSelection writes the id and userId clause into sb and returns its arguments; the ds
        // condition is appended after it, so ds fills the one extra slot at the end of the
        // argument array.
        String[] args = DbSqlUtils.buildSelection(sb, idColumn, found.toArray(new String[found.size()]),
                new String[]{"userId"}, new String[]{userId});
        // Rows with a NULL ds count as another ds. Example: found {10, 11}, row 10 stored with ds
        // 0, row 11 only with ds 1, wipe for ds 1: the result is {10}, so 10 is updated and 11 is
        // inserted again.
        sb.append(" AND (ds IS NULL OR ds<>?)");
        String[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = String.valueOf(ds);
        ArrayList<String> kept = new ArrayList<String>();
        Cursor c = null;
        try {
            // One query over all found ids; the kept list holds exactly the ids the cursor
            // returns.
            c = context.getContentResolver().query(uri, new String[]{idColumn}, sb.toString(), all, null);
            while (c != null && c.moveToNext()) {
                kept.add(c.getString(0));
            }
        } finally {
            DbSqlUtils.closeCursor(c);
        }
        return kept;
    }

    /**
     * 保存群组信息 (数据库操作)
     *
     * @param context       上下文
     * @param cList         数据库操作集
     * @param userId        用户ID
     * @param groups        群组数据
     * @param values        值
     * @param existsable    是否存在 不存在时插入，存在时更新
     * @param ds            值
     * @param wiped         the batch first deletes this user's rows under ds
     */
    private static void appendGroupOps(Context context,
                                       ArrayList<ContentProviderOperation> cList, String userId, List<GroupInfo2> groups,
                                       ContentValues values, boolean existsable, int ds, boolean wiped) {
        // Null or empty groups add nothing to the batch.
        if (groups == null || groups.isEmpty()) {
            return;
        }

        int len = groups.size();
        ArrayList<String> gIds = null;
        if (existsable) {
            // Candidate ids skip null groups, ids below 1 and deleted groups, and each id is kept
            // once.
            ArrayList<String> ids = new ArrayList<String>();
            for (GroupInfo2 group : groups) {
                if (group == null) {
                    continue;
                }

                Long id = group.getId();
                if (id == null || id < 1) {
                    continue;
                }
                if ("d".equals(group.getStatus())) {
                    continue;
                }

                String gId = String.valueOf(id);
                if (!ids.contains(gId)) {
                    ids.add(gId);
                }
            }

            if (!ids.isEmpty()) {
                gIds = DbSqlUtils.GroupItem.queryExistingIds(context,
                        DbTables.GroupContract.CONTENT_URI,
                        ids.toArray(new String[ids.size()]),
                        userId);
                // During a wipe, the stored ids are narrowed to those that outlive the leading
                // delete, so the rest are inserted rather than updated into nothing.
                if (wiped) {
                    gIds = keepOtherDs(context, DbTables.GroupContract.CONTENT_URI, "gId", gIds, userId, ds);
                }
                ids.clear();
            }
        }

        // One GroupItem is reused; every field below is set for each group, so nothing from the
        // previous group is carried over.
        DbSqlUtils.GroupItem item = new DbSqlUtils.GroupItem();
        item.setUserId(userId);

        for (GroupInfo2 group : groups) {

            if (group == null) {
                continue;
            }

            Long id = group.getId();
            if (id == null || id < 1) {
                continue;
            }

            String gId = String.valueOf(id);
            // 如果是要删除此群组, 则删除已有的群组
            if ("d".equals(group.getStatus())) {
                cList.add(ContentProviderOperation
                        .newDelete(DbTables.GroupContract.CONTENT_URI)
                        .withSelection("gId=? AND userId=?",
                                new String[]{gId, userId})
                        .build());
                // A deleted group of type 8 also takes the member rows whose gNo is that group's
                // number; for any other type only the group row is deleted.
                if ("8".equals(group.getType())) {
                    cList.add(ContentProviderOperation
                            .newDelete(DbTables.RelationContract.MEMBER_URI)
                            .withSelection("gNo=? AND userId=?",
                                    new String[]{group.getNumber(), userId})
                            .build());
                }
                // Removing the id makes a later live entry with the same id an insert after the
                // delete queued here.
                if (gIds != null) {
                    gIds.remove(gId);
                }
            } else {
                boolean exists = false;
                if (existsable) {
                    exists = (gIds != null && gIds.contains(gId));
                }

                item.setGroupId(String.valueOf(group.getId()));
                item.setNumber(group.getNumber());
                item.setName(group.getName());
                item.setDescription(group.getDescription());
                item.setType(group.getType());
                item.setSubType(group.getSubType());
                item.setStatus(group.getStatus());
                item.setAvatar(group.getAvatar());
                item.setSchoolId(group.getSchoolId());
                item.setSchoolName(group.getSchoolName());
                item.setCategory(group.getCategory());
                Integer sort = group.getSort();
                // A missing sort or member limit is written as -888, and a missing isOpen below is
                // written the same way.
                item.setSort(sort != null ? sort : -888);
                Integer l = group.getMemberLimit();
                item.setMemberLimit(l != null ? l : -888);
                item.setCreatorId(group.getCreatorId());
                item.setCreatorName(group.getCreatorName());
                item.setLogo(group.getLogo());
                item.setExtension(group.getExtension());
                // A missing parent id is written as null; otherwise the numeric id becomes its
                // decimal string.
                Long pId = group.getParentId();
                item.setParentId(pId != null ? String.valueOf(pId) : null);
                item.setParentNumber(group.getParentNumber());
                item.setParentName(group.getParentName());
                item.setTitle(group.getTitle());
                item.setAuthStatus(group.getAuthStatus());

                // An empty modify time, or one DateUtils.parse returns null for, is written as
                // -888; a parsable one becomes epoch milliseconds.
                String ts = group.getModifyTime();
                if (!StringUtils.isEmpty(ts)) {
                    Date temp = DateUtils.parse(ts);
                    if (temp != null) {
                        item.setModifyTime(temp.getTime());
                    } else {
                        item.setModifyTime(-888L);
                    }
                } else {
                    item.setModifyTime(-888L);
                }
                Integer isO = group.getIsOpen();
                item.setIsOpen(isO != null ? isO : -888);

                if (values == null) {
                    values = new ContentValues();
                } else {
                    values.clear();
                }

                // An update carries no ds, so an existing group keeps the ds of its earlier
                // insert.
                if (exists) {
                    item.fillValues(values);
                    cList.add(ContentProviderOperation
                            .newUpdate(
                                    DbTables.GroupContract.CONTENT_URI)
                            .withValues(values)
                            .withSelection("gId=? AND userId=?",
                                    new String[]{gId, userId})
                            .build());
                } else {
                    // Only inserts fill a missing status with 1, and only inserts get the ds
                    // column.
                    if (item.getStatus() == null) {
                        item.setStatus("1");
                    }
                    item.fillValues(values);
                    values.put("ds", ds);
                    cList.add(ContentProviderOperation
                            .newInsert(DbTables.GroupContract.CONTENT_URI)
                            .withValues(values).build());
                    // Tracking the inserted id makes a repeated id later in the list an update
                    // when existence checks are on.
                    if (gIds == null) {
                        gIds = new ArrayList<String>();
                    }
                    gIds.add(gId);
                }
            }
        }
        if (gIds != null) {
            gIds.clear();
        }
    }

    /**
     * 保存群组中的用户关系 (数据库操作)
     *
     * @param context       上下文
     * @param cList         数据库操作集
     * @param userId        用户ID
     * @param relations     关系数据
     * @param values        值
     * @param existsable    是否存在
     * @param ds            值
     * @param wiped         the batch first deletes this user's rows under ds
     */
    private static void appendSubGroupOps(Context context,
                                          ArrayList<ContentProviderOperation> cList, String userId, List<UserInfo2> relations,
                                          ContentValues values, boolean existsable, int ds, boolean wiped) {
        // Null or empty relations add nothing, and then no nested metadata is written either.
        if (relations == null || relations.isEmpty()) {
            return;
        }

        int len = relations.size();

        ArrayList<String> rIds = null;
        if (existsable) {
            // Candidate ids skip null relations, ids below 1 and deleted relations, and each id is
            // kept once.
            ArrayList<String> ids = new ArrayList<String>();
            for (UserInfo2 ri : relations) {
                if (ri == null) {
                    continue;
                }

                Long id = ri.getId();
                if (id == null || id < 1) {
                    continue;
                }
                if ("d".equals(ri.getStatus())) {
                    continue;
                }

                String rId = String.valueOf(id);
                if (!ids.contains(rId)) {
                    ids.add(rId);
                }
            }

            if (!ids.isEmpty()) {
                // Stored relation ids come from DbSqlUtils.GroupMember.queryExistingIds; during a
                // wipe, keepOtherDs narrows them against the rId column of the table the
                // operations below write.
                rIds = DbSqlUtils.GroupMember.queryExistingIds(context,
                        ids.toArray(new String[ids.size()]), userId);
                if (wiped) {
                    rIds = keepOtherDs(context, DbTables.ChatContract.CONTENT_URI, "rId", rIds, userId, ds);
                }
                ids.clear();
            }
        }

        // One GroupMember is reused; every field below is set for each relation, so nothing from
        // the previous relation is carried over.
        DbSqlUtils.GroupMember item = new DbSqlUtils.GroupMember();
        item.setUserId(userId);
        for (UserInfo2 info : relations) {
            if (info == null) {
                continue;
            }

            Long id = info.getId();
            if (id == null || id < 1) {
                continue;
            }

            String rId = String.valueOf(id);
            // 如果状态为删除, 则删除已有的关系
            if ("d".equals(info.getStatus())) {
                cList.add(ContentProviderOperation
                        .newDelete(DbTables.ChatContract.CONTENT_URI)
                        .withSelection("rId=? AND userId=?",
                                new String[]{rId, userId})
                        .build());
                // Removing the id makes a later live entry with the same id an insert after the
                // delete queued here.
                if (rIds != null) {
                    rIds.remove(rId);
                }
            } else {
                boolean exists = false;
                if (existsable) {
                    exists = (rIds != null && rIds.contains(rId));
                }

                item.setRelationId(String.valueOf(info.getId())); // ID
                // memberUserId holds the member's own user id, while the userId set once above is
                // the value every selection in this class filters by.
                item.setMemberUserId(info.getUserId());
                item.setGroupId(info.getGroupId());
                item.setName(info.getName());
                item.setAvatar(info.getAvatar());
                item.setType(info.getType());
                item.setStatus(info.getStatus());
                item.setRole(info.getRole());
                item.setNickname(info.getNickname());
                item.setMobile(info.getMobile());
                item.setEmail(info.getEmail());
                item.setCategory(info.getCategory());
                item.setStudentNumber(info.getStudentNumber());
                item.setBirthday(info.getBirthday());
                item.setRemark(info.getRemark());
                // Absent age, sex, isStay, chest, height and size are written as -888, while an
                // absent weight is written as 0.
                Integer age = info.getAge();
                item.setAge(age != null ? age : -888);
                Integer sex = info.getSex();
                item.setSex(sex != null ? sex : -888);
                Integer isStay = info.getIsStay();
                item.setIsStay(isStay != null ? isStay : -888);

                Integer chest = info.getChest();
                item.setChest(chest != null ? chest : -888);
                Integer height = info.getHeight();
                item.setHeight(height != null ? height : -888);
                Integer weight = info.getWeight();
                item.setWeight(weight != null ? weight : 0);
                // The relation's parentId is written as the related user id.
                item.setRelatedUserId(info.getParentId());
                Integer size = info.getSize();
                item.setSize(size != null ? size : -888);
                item.setCreateTime(info.getCreateTime());
                item.setGroupNumber(info.getGroupNumber());

                if (values == null) {
                    values = new ContentValues();
                } else {
                    values.clear();
                }
                // An update carries no ds, so an existing relation keeps the ds of its earlier
                // insert.
                if (exists) {
                    item.fillValues(values);
                    cList.add(ContentProviderOperation
                            .newUpdate(DbTables.ChatContract.CONTENT_URI)
                            .withValues(values)
                            .withSelection("rId=? AND userId=?",
                                    new String[]{rId, userId})
                            .build());
                } else {
                    if (item.getStatus() == null) {
                        item.setStatus("1");
                    }

                    item.fillValues(values);

                    values.put("ds", ds);

                    cList.add(ContentProviderOperation
                            .newInsert(DbTables.ChatContract.CONTENT_URI)
                            .withValues(values).build());
                    // Tracking the inserted id makes a repeated id later in the list an update
                    // when existence checks are on.
                    if (rIds == null) {
                        rIds = new ArrayList<String>();
                    }
                    rIds.add(rId);
                }
            }

            // Metadata attached to a relation is queued after that relation's own operation, even
            // when the relation is a delete, and always with existence checks on. It shares the
            // values instance, which appendMemberOps clears before each use.
            List<MetaData> metaDatas = info.getMetaDatas();
            if (metaDatas != null && !metaDatas.isEmpty()) {
                appendMemberOps(context, cList, userId, metaDatas, values, true, ds);
            }
        }
        if (rIds != null) {
            rIds.clear();
        }
    }

    /**
     * 保存群组提供的功能 (数据库操作)
     *
     * @param context       上下文
     * @param cList         数据库操作集
     * @param userId        用户ID
     * @param appRelations  功能数据
     * @param values        值
     * @param existsable    是否存在 不存在时插入，存在时更新
     * @param ds            值
     */
    private static void appendAppOps(Context context,
                                     ArrayList<ContentProviderOperation> cList, String userId, List<GroupAppRelation> appRelations,
                                     ContentValues values, boolean existsable, int ds) {
        // Works like the other helpers on the group-app relation table keyed by aId, with ds on
        // inserts; saveGroupInfos turns existence checks on only when it is not wiping.
        if (appRelations == null || appRelations.isEmpty()) {
            return;
        }

        int len = appRelations.size();

        ArrayList<String> aIds = null;
        if (existsable) {
            ArrayList<String> ids = new ArrayList<String>();
            // Candidate ids skip null entries, ids below 1 and deleted entries, and each id is
            // kept once.
            for (GroupAppRelation ri : appRelations) {
                if (ri == null) {
                    continue;
                }

                Long id = ri.getId();
                if (id == null || id < 1) {
                    continue;
                }
                if ("d".equals(ri.getStatus())) {
                    continue;
                }

                String uId = String.valueOf(id);
                if (!ids.contains(uId)) {
                    ids.add(uId);
                }
            }

            if (!ids.isEmpty()) {
                // One query for all candidate ids; the returned list is edited below as operations
                // are queued.
                aIds = DbSqlUtils.CollectItem.queryExistingIds(context,
                        ids.toArray(new String[ids.size()]), userId);
                ids.clear();
            }
        }

        DbSqlUtils.CollectItem item = new DbSqlUtils.CollectItem();
        item.setUserId(userId);
        for (GroupAppRelation info : appRelations) {
            if (info == null) {
                continue;
            }

            Long id = info.getId();
            if (id == null || id < 1) {
                continue;
            }

            String aId = String.valueOf(id);
            // 如果状态为删除, 则删除已有的功能
            if ("d".equals(info.getStatus())) {
                cList.add(ContentProviderOperation
                        .newDelete(DbTables.NoticeContract.CONTENT_URI)
                        .withSelection("aId=? AND userId=?",
                                new String[]{aId, userId})
                        .build());
                // Removing the id makes a later live entry with the same id an insert after the
                // delete queued here.
                if (aIds != null) {
                    aIds.remove(aId);
                }
            } else {
                boolean exists = false;
                if (existsable) {
                    exists = (aIds != null && aIds.contains(aId));
                }

                // One CollectItem is reused; every field below is set for each relation, so
                // nothing from the previous one is carried over.
                item.setAppRelationId(String.valueOf(info.getId()));
                item.setGroupId(info.getGroupId());
                item.setType(info.getType());
                item.setName(info.getName());
                item.setStatus(info.getStatus());
                Integer mode = info.getDisplayMode();
                item.setDisplayMode(mode != null ? mode : -888);

                // Create and modify times are handed over unparsed; display mode and sort fall
                // back to -888 when absent.
                item.setCreateTime(info.getCreateTime());
                item.setModifyTime(info.getModifyTime());

                Integer s = info.getSort();
                item.setSort(s != null ? s : -888);
                item.setHardware(info.getHardware());
                item.setLogo(info.getLogo());
                item.setNpIc(info.getNpIc());
                item.setMnIc(info.getMnIc());
                item.setMpIc(info.getMpIc());
                item.setDescription(info.getDescription());

                if (values == null) {
                    values = new ContentValues();
                } else {
                    values.clear();
                }

                // An update carries no ds, so an existing relation keeps the ds of its earlier
                // insert.
                if (exists) {
                    item.fillValues(values);
                    cList.add(ContentProviderOperation
                            .newUpdate(DbTables.NoticeContract.CONTENT_URI)
                            .withValues(values)
                            .withSelection("aId=? AND userId=?",
                                    new String[]{aId, userId})
                            .build());
                } else {
                    // Only inserts fill a missing status with 1 and get the ds column.
                    if (item.getStatus() == null) {
                        item.setStatus("1");
                    }
                    item.fillValues(values);
                    values.put("ds", ds);
                    cList.add(ContentProviderOperation
                            .newInsert(DbTables.NoticeContract.CONTENT_URI)
                            .withValues(values).build());
                    // Tracking the inserted id makes a repeated id later in the list an update
                    // when existence checks are on.
                    if (aIds == null) {
                        aIds = new ArrayList<String>();
                    }
                    aIds.add(aId);
                }
            }

        }
        if (aIds != null) {
            aIds.clear();
        }
    }

    /**
     * These three helpers all use the LocalBroadcastManager obtained from the application context,
     * so registration, unregistration and sending from any component meet the same in-process
     * instance; such broadcasts never leave the app process.
     */
    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
    }

    /**
     * A receiver registered here hears ADD_GROUP, JOIN_GROUP or EXIT_GROUP only if its filter
     * lists those actions; onResponse sends them through sendLocalBroadcast.
     */
    public static void registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, filter);
    }

    /**
     * sendBroadcast is asynchronous: receivers run later on the main thread, not inside this call.
     */
    public static void sendLocalBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * 通知群组变更
     *
     * @param context  上下文
     * @param response 返回对象
     */
    public static void notifyGroupChanged(Context context, GroupResp response) {
        // Only the groups list is used; relations, apps and metadata in the reply trigger no
        // notification.
        List<GroupInfo2> groups = response.getGroups();
        if (groups == null || groups.isEmpty()) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        // One notifyChange per group with an id, on the group URI with that id appended, e.g. id
        // 55 gives CONTENT_URI/55; passing null as the observer excludes no registered observer.
        for (GroupInfo2 group : groups) {
            Long id = group.getId();
            if (id == null) {
                continue;
            }
            resolver.notifyChange(ContentUris.withAppendedId(DbTables.GroupContract.CONTENT_URI, id.longValue()), null);
        }
    }

    /**
     * 查询人员详细信息
     *
     * @param from     用户id
     * @param targetId 目标用户id
     */
    public final RequestHandle queryUserDetail(String from, String userId, String targetId, ResponseListener l) {

        // Code 287 with the caller's from value as extra; onResponse has no branch for 287, so
        // this class writes and caches nothing for the reply. The URL takes userId first and
        // targetId second.
        ResponseHeader header = new ResponseHeader();
        header.setCode(287);
        header.setExtra(from);
        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                UrlBuilder.formatUrl("/rest/user/detail/%1$s/%2$s.json", userId, targetId),
                null,
                header,
                new ListenerAdapter(this, l),
                RelatedUsersResponse.class);
        MGApp.getInstance().addRequest(requset);
        return new RequestHandle(requset);
    }

    /**
     * 查询用户昵称
     *
     * @param userId     目标用户ID
     * @param operatorId 当前用户ID
     * @param l          监听器
     */
    public final RequestHandle queryNickname(String userId, String operatorId, ResponseListener l) {

        // Code 273 with operatorId as extra; the 273 branch reads the reply's UserNickname and
        // writes its nickname into the person and session tables under that operator.
        ResponseHeader header = new ResponseHeader();
        header.setCode(273);
        header.setExtra(operatorId);

        NicknameRequest request = new NicknameRequest();
        UserNickname userNickname = new UserNickname();
        // Long.valueOf throws NumberFormatException for a null or non-numeric id, before any
        // request is queued.
        userNickname.setOperatorId(Long.valueOf(operatorId));
        userNickname.setUserId(Long.valueOf(userId));
        request.setUserNickname(userNickname);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                1,
                UrlBuilder.buildUrl("/rest/user/query/nickname.json"),
                JsonHelper.getGson().toJson(request),
                header,
                new ListenerAdapter(this, l),
                NicknameResponse.class);

        MGApp.getInstance().addRequest(requset);
        return new RequestHandle(requset);
    }

    /**
     * 修改用户昵称
     */
    public final void modifyNickname(String userId, String nickname, String operatorId, ResponseListener l) {
        // Code 271 carries the whole UserNickname as extra, so the 271 branch writes the new
        // nickname taken from the request itself, with the operator id as the owning user; the
        // reply only has to report success.
        ResponseHeader header = new ResponseHeader();
        header.setCode(271);
        NicknameRequest request = new NicknameRequest();
        UserNickname userNickname = new UserNickname();
        userNickname.setOperatorId(Long.valueOf(operatorId));
        userNickname.setUserId(Long.valueOf(userId));
        userNickname.setNickname(nickname);
        header.setExtra(userNickname);
        request.setUserNickname(userNickname);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                1,
                UrlBuilder.buildUrl("/rest/user/modify/nickname.json"),
                JsonHelper.getGson().toJson(request),
                header,
                new ListenerAdapter(this, l),
                AvatarUploadResponse.class);
        MGApp.getInstance().addRequest(requset);
    }

    /**
     * 设置关系
     */
    public final void setRelation(long id, String memberId, String groupId, String userId, boolean modity, ResponseListener l) {
        // Sends one relation with status 1 and type 1 when modity is set, 2 otherwise. Code 269
        // with the userId extra makes onResponse save whatever relations the reply lists.
        ResponseHeader header = new ResponseHeader();
        header.setCode(269);

        UserInfoListRequest r = new UserInfoListRequest();
        ArrayList<UserInfo2> relations = new ArrayList<UserInfo2>(1);
        UserInfo2 relation = new UserInfo2();
        relation.setId(Long.valueOf(id));
        relation.setUserId(memberId);
        relation.setGroupId(groupId);
        if (modity) {
            relation.setType("1");
        } else {
            relation.setType("2");
        }
        ((BaseStatusBean) relation).setStatus("1");
        relations.add(relation);
        r.setRelations(relations);
        header.setExtra(userId);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                1,
                UrlBuilder.buildUrl("/rest/group/relation.json"),
                JsonHelper.getGson().toJson(r),
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
    }

    /**
     * 设置学校管理员
     */
    public final void setSchoolManager(UserInfo2 userInfo, String userId, ResponseListener l) {
        // Shares code 269 with setRelation, so its reply is saved the same way; the caller's
        // UserInfo2 is sent as given.
        ResponseHeader header = new ResponseHeader();
        header.setCode(269);

        UserInfoListRequest r = new UserInfoListRequest();
        ArrayList<UserInfo2> relations = new ArrayList<UserInfo2>();
        relations.add(userInfo);
        r.setRelations(relations);
        header.setExtra(userId);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                1,
                UrlBuilder.buildUrl("/rest/group/setSchoolManager.json"),
                JsonHelper.getGson().toJson(r),
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
    }

    /**
     * 查询用户的应用
     *
     * @param userId      用户id
     * @param groupNumber 群组号
     * @param type        类型
     * @param l           监听器
     */
    public final RequestHandle queryAppsByUser(String userId, String groupNumber, String type, ResponseListener l) {

        // Code 281 with a GroupRef; the 281 branch caches the SmsGridData reply under schoolSmsKey
        // with the user id first, provided the reply has items.
        ResponseHeader header = new ResponseHeader();
        header.setCode(281);
        GroupRef groupRef = new GroupRef();
        groupRef.setUserId(userId);
        groupRef.setGroupNumber(groupNumber);
        header.setExtra(groupRef);


        String url = UrlBuilder.formatUrl("/rest/app/query/user/%1$s.json", groupNumber);
        // Only type 9 adds the type query parameter; any other value, null included, requests the
        // path without it.
        if ("9".equals(type)) {
            url += "?type=" + type;
        }
        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                url,
                null,
                header,
                new ListenerAdapter(this, l),
                SmsGridData.class);
        MGApp.getInstance().addRequest(requset);
        return new RequestHandle(requset);
    }

    /**
     * 查询群组的活动
     *
     * @param userId      用户id
     * @param groupNumber 群组号
     * @param groupId     群组id
     * @param l           监听器
     */
    public final void queryActivityByGroup(String userId, String groupNumber, String groupId, ResponseListener l) {

        // Code 288; the 288 branch caches the reply under activityGroupKey with no emptiness
        // check.
        GroupRef groupRef = new GroupRef();
        groupRef.setUserId(userId);
        groupRef.setGroupNumber(groupNumber);
        ResponseHeader header = new ResponseHeader();
        header.setCode(288);
        header.setExtra(groupRef);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                UrlBuilder.formatUrl("/rest/activity/query/%1$s.json?clientType=client&groupId=%2$s", groupNumber, groupId),
                null,
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
    }

    /**
     * 查询活动成员
     *
     * @param userId      用户id
     * @param groupNumber 群组号
     * @param l           监听器
     */
    public final RequestHandle queryActivityMembers(String userId, String groupNumber, ResponseListener l) {

        // Code 289; the 289 branch caches the reply under activityGroupMembersKey.
        GroupRef groupRef = new GroupRef();
        groupRef.setUserId(userId);
        groupRef.setGroupNumber(groupNumber);
        ResponseHeader header = new ResponseHeader();
        header.setCode(289);
        header.setExtra(groupRef);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                UrlBuilder.formatUrl("/rest/activity/query/member/%1$s.json?clientType=client", groupNumber),
                null,
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
        return new RequestHandle(requset);
    }

    /**
     * 查询群组关系
     *
     * @param l      监听器
     */
    public final RequestHandle queryRelations(String groupId, String userId, ResponseListener l) {

        // The caller's listener is handed over directly instead of through ListenerAdapter with
        // this manager, and no extra is set; onResponse has no 272 branch either.
        ResponseHeader header = new ResponseHeader();
        header.setCode(272);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                UrlBuilder.formatUrl("/rest/group/relations/%1$s/%2$s.json", userId, groupId),
                null,
                header,
                l,
                GroupRelationResp.class);
        MGApp.getInstance().addRequest(requset);
        return new RequestHandle(requset);
    }

    /**
     * 查询审批人
     *
     * @param userId      用户id
     * @param groupNumber 群组号
     * @param ts          时间
     * @param l           监听器
     */
    public final RequestHandle queryApprovers(String userId, String groupNumber, long ts, ResponseListener l) {

        // Code 267; the 267 branch caches the reply under approvalsKey only when it lists
        // relations.
        ResponseHeader header = new ResponseHeader();
        header.setCode(267);
        GroupRef groupRef = new GroupRef();
        groupRef.setUserId(userId);
        groupRef.setGroupNumber(groupNumber);
        header.setExtra(groupRef);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                UrlBuilder.formatUrl("/rest/group/query/approver/%1$s.json?ts=%2$d", groupNumber, ts),
                null,
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
        return new RequestHandle(requset);
    }

    /**
     * 查询未激活用户
     *
     * @param userId      用户id
     * @param groupNumber 群组号
     * @param l           监听器
     */
    public final RequestHandle queryUnActive(String userId, String groupNumber, ResponseListener l) {

        // Code 276; the 276 branch caches the reply under unActiveKey only when it lists
        // relations.
        ResponseHeader header = new ResponseHeader();
        header.setCode(276);
        GroupRef groupRef = new GroupRef();
        groupRef.setUserId(userId);
        groupRef.setGroupNumber(groupNumber);
        header.setExtra(groupRef);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                UrlBuilder.formatUrl("/rest/group/unActive/%1$s.json", groupNumber),
                null,
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
        return new RequestHandle(requset);
    }

    /**
     * 查询工单委托人
     *
     * @param userId      用户id
     * @param groupNumber 群组号
     * @param ts          时间
     * @param l           监听器
     */
    public final RequestHandle queryDelegaters(String userId, String groupNumber, long ts, ResponseListener l) {

        // Code 277; the group number goes out as the groupId query parameter, and the 277 branch
        // caches the reply under workKey.
        ResponseHeader header = new ResponseHeader();
        header.setCode(277);
        GroupRef groupRef = new GroupRef();
        groupRef.setUserId(userId);
        groupRef.setGroupNumber(groupNumber);
        header.setExtra(groupRef);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                UrlBuilder.formatUrl("/rest/workorder/query/delegater.json?groupId=%1$s&ts=%2$d", groupNumber, ts),
                null,
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
        return new RequestHandle(requset);
    }

    /**
     * 查询家校信箱 接收者列表
     *
     * @param userId       用户id
     * @param schoolNumber 群组号
     * @param ts           时间
     * @param l            监听器
     */
    public final RequestHandle queryMailboxReceivers(String userId, String schoolNumber, long ts, ResponseListener l) {

        // Code 275 with a SchoolUserRef holding the school number as group id; the 275 branch
        // caches the reply under mailboxKey when it lists relations.
        ResponseHeader header = new ResponseHeader();
        header.setCode(275);
        SchoolResponse.SchoolUserRef schoolUserRef = new SchoolResponse.SchoolUserRef();
        schoolUserRef.setGroupId(schoolNumber);
        schoolUserRef.setUserId(userId);
        header.setExtra(schoolUserRef);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                UrlBuilder.formatUrl("/rest/mailbox/query/receiver/%1$s.json", schoolNumber, ts),
                null,
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
        return new RequestHandle(requset);
    }


    /**
     * 查询群组成员统计
     *
     * @param userId      用户id
     * @param groupNumber 群组号
     * @param l           监听器
     */
    public final RequestHandle queryStatistics(String userId, String groupNumber, ResponseListener l) {

        // Code 286; the 286 branch caches the StatisticsResponse under memberCountKey.
        ResponseHeader header = new ResponseHeader();
        header.setCode(286);
        GroupRef groupRef = new GroupRef();
        groupRef.setUserId(userId);
        groupRef.setGroupNumber(groupNumber);
        header.setExtra(groupRef);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                UrlBuilder.formatUrl("/rest/group/statistics/user/%1$s.json", groupNumber),
                null,
                header,
                new ListenerAdapter(this, l),
                StatisticsResponse.class);
        MGApp.getInstance().addRequest(requset);
        return new RequestHandle(requset);
    }

    /**
     * 查询用户的群组
     */
    public final RequestHandle queryUserGroupTs(String userId) {

        // Incremental sync of the user's groups: the last saved ts from UserPrefs goes into the
        // URL and into a UserQuery extra. In the 259 branch a ts of 0 makes the reply replace the
        // user's ds-0 rows, while a nonzero ts merges unless the reply's state is 1.
        ResponseHeader header = new ResponseHeader();
        header.setCode(259);
        // getTs returns a Long that is unboxed below, so it must not be null.
        Long ts = UserPrefs.getTs(getContext(), userId);
        UserQuery query = new UserQuery();
        query.setTs(ts.longValue());
        query.setUserId(userId);
        header.setExtra(query);
        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                UrlBuilder.formatUrl("/rest/group/query/user/%1$s.json?version=n&ts=%2$d", userId, ts),
                null,
                header,
                new ListenerAdapter(this, null),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
        return new RequestHandle(requset);
    }

    /**
     * 查询群组
     *
     * @param groupId 群组id
     * @param l       监听器
     */
    public final RequestHandle queryGroup(String groupId, ResponseListener l) {

        // Code 258 without extra, and the caller's listener is handed over directly, so this
        // manager's onResponse is not given to the request; searchGroup routes group numbers
        // through here.
        ResponseHeader header = new ResponseHeader();
        header.setCode(258);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                UrlBuilder.formatUrl("/rest/group/query/%1$s.json", groupId),
                null,
                header,
                l,
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
        return new RequestHandle(requset);
    }

    /**
     * 查询群组成员
     *
     * @param userId      用户id
     * @param groupType   群组类型
     * @param groupNumber 群组号
     * @param urlPattern  请求地址格式
     * @param ts          时间
     * @param l           监听器
     */
    public final RequestHandle queryWithPath(String userId, String groupType, String groupNumber, String urlPattern, long ts, ResponseListener l) {
        // Code 261; urlPattern receives the group number as its first format argument and ts as
        // its second.
        ResponseHeader header = new ResponseHeader();
        header.setCode(261);
        GroupRef groupRef = new GroupRef();
        groupRef.setUserId(userId);
        groupRef.setGroupNumber(groupNumber);
        // The type is set only when non-empty; the 261 branch caches under the smembers _new key
        // when it is 5 and under the members _new key otherwise.
        if (!StringUtils.isEmpty(groupType)) {
            groupRef.setType(groupType);
        }
        header.setExtra(groupRef);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                UrlBuilder.formatUrl(urlPattern, groupNumber, ts),
                null,
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
        return new RequestHandle(requset);
    }

    /**
     * 群组排序
     *
     * @param groupIds     群组号
     * @param userId       用户id
     * @param l            监听器
     */
    public final void sortManagers(LinkedList<String> groupIds, String userId, ResponseListener l) {

        // Sends the group numbers in list order; the 278 branch then writes each returned group's
        // sort into the group rows matched by user and number.
        ResponseHeader header = new ResponseHeader();
        header.setCode(278);
        header.setExtra(userId);
        GroupInfoListRequest r = new GroupInfoListRequest();
        ArrayList<GroupInfo2> infos = new ArrayList<GroupInfo2>(1);
        Iterator<String> it = groupIds.iterator();
        while (it.hasNext()) {
            GroupInfo2 i = new GroupInfo2();
            i.setNumber(it.next());
            infos.add(i);
        }
        r.setGroups(infos);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                1,
                UrlBuilder.buildUrl("/rest/group/manage/order.json"),
                JsonHelper.getGson().toJson(r),
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
    }

    /**
     * 申请加入群组
     *
     * @param userId  用户ID
     * @param groupId 群组ID
     * @param l       监听器
     */
    public final void joinRelation(String userId, String groupId, ResponseListener l) {

        // Code 257 with no extra; on success the 257 branch only broadcasts JOIN_GROUP and saves
        // nothing from the reply.
        ResponseHeader header = new ResponseHeader();
        header.setCode(257);
        UserInfoListRequest r = new UserInfoListRequest();
        ArrayList<UserInfo2> infos = new ArrayList<UserInfo2>(1);
        UserInfo2 i = new UserInfo2();
        i.setUserId(userId);
        i.setGroupId(groupId);
        ((BaseStatusBean) i).setStatus("1");
        infos.add(i);
        r.setRelations(infos);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                1,
                UrlBuilder.buildUrl("/rest/group/relation.json"),
                JsonHelper.getGson().toJson(r),
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
    }

    /**
     * 通过群组查询学校
     *
     * @param groupId  群组ID
     * @param userId   用户ID
     * @param parentId 上级ID
     * @param l        监听器
     */
    public final void querySchoolByGroup(String groupId, String userId, String parentId, ResponseListener l) {

        // Code 266, the same as querySchoolByGroupTs, so both replies land in the schoolInfoKey
        // cache; this one always asks with ts 0.
        ResponseHeader header = new ResponseHeader();
        header.setCode(266);
        SchoolResponse.SchoolUserRef schoolUserRef = new SchoolResponse.SchoolUserRef();
        schoolUserRef.setGroupId(groupId);
        schoolUserRef.setUserId(userId);
        header.setExtra(schoolUserRef);

        String url = UrlBuilder.formatUrl("/rest/school/getSchoolByGroupId/%1$s.json?ts=%2$d", groupId, 0L);
        // parentId is appended as text, so a null parentId becomes the literal parentId=null.
        url = String.format("%s&parentId=%s", url, parentId);
        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                url,
                null,
                header,
                new ListenerAdapter(this, l),
                SchoolResponse.class);
        MGApp.getInstance().addRequest(requset);
    }

    /**
     * 查询学校值日评比
     *
     * @param userId 用户ID
     * @param l      监听器
     */
    public final void queryRatingSchool(String userId, ResponseListener l) {
        // Code 293 with the user id as extra; the 293 branch records the reply time in preferences
        // and caches the reply.
        ResponseHeader header = new ResponseHeader();
        header.setCode(293);

        header.setExtra(userId);
        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                UrlBuilder.buildUrl("/rest/schoolduty/rating/school.json"),
                null,
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
    }

    /**
     * 查询账号列表
     *
     * @param from        来源
     * @param groupNumber 群组号
     * @param ts          时间
     * @param l           监听器
     */
    public final RequestHandle queryAccountList(String from, String groupNumber, long ts, ResponseListener l) {
        // Code 282; the 282 branch caches the reply under accountListFileKey when it lists
        // relations.
        ResponseHeader header = new ResponseHeader();
        header.setCode(282);
        GroupRef groupRef = new GroupRef();
        groupRef.setUserId(from);
        groupRef.setGroupNumber(groupNumber);
        header.setExtra(groupRef);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                UrlBuilder.formatUrl("/rest/group/query/account/%1$s.json?ts=%2$d", groupNumber, ts),
                null,
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
        return new RequestHandle(requset);
    }

    /**
     * 查询学校的子群组
     *
     * @param groupNumber 群组号
     * @param userId      用户ID
     * @param withRating  是否附带评比参数
     * @param ts          时间
     * @param l           监听器
     */
    public final void querySchoolSubGroups(String groupNumber, String userId, boolean withRating,
                                           long ts, ResponseListener l) {

        // Code 270; the 270 branch caches the reply under schoolClassKey when it lists groups.
        ResponseHeader header = new ResponseHeader();
        header.setCode(270);
        GroupRef groupRef = new GroupRef();
        groupRef.setUserId(userId);
        groupRef.setGroupNumber(groupNumber);
        header.setExtra(groupRef);
        header.setExtra(groupRef);

        String url = UrlBuilder.formatUrl("/rest/group/querySchoolSubGroup/%1$s.json?ts=%2$d", groupNumber, ts);
        // rating=1 is added after the ts parameter, which already opened the query string.
        if (withRating) {
            url += "&rating=1";
        }
        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                url,
                null,
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
    }

    /**
     * 通过群组查询学校
     *
     * @param groupId  群组ID
     * @param userId   用户ID
     * @param ts       时间
     * @param l        监听器
     */
    public final void querySchoolByGroupTs(String groupId, String userId, long ts, ResponseListener l) {
        // Code 266 with the caller's ts; the reply is cached under schoolInfoKey by the 266
        // branch.
        ResponseHeader header = new ResponseHeader();
        header.setCode(266);
        SchoolResponse.SchoolUserRef schoolUserRef = new SchoolResponse.SchoolUserRef();
        schoolUserRef.setGroupId(groupId);
        schoolUserRef.setUserId(userId);
        header.setExtra(schoolUserRef);
        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                UrlBuilder.formatUrl("/rest/school/getSchoolByGroupId/%1$s.json?ts=%2$d", groupId, ts),
                null,
                header,
                new ListenerAdapter(this, l),
                SchoolResponse.class);
        MGApp.getInstance().addRequest(requset);
    }

    /**
     * 查询群详情
     *
     * @param groupId 群组ID
     * @param number  用户ID
     * @param l       监听器
     */
    public final void queryGroupDetail(String groupId, String number, ResponseListener l) {
        // The number argument becomes the header extra, which the 265 branch reads as the user id
        // the returned rows are saved under.
        ResponseHeader header = new ResponseHeader();
        header.setCode(265);
        header.setExtra(number);
        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                UrlBuilder.formatUrl("/rest/group/%1$s.json", groupId),
                null,
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
    }

    /**
     * 查询管理员
     *
     * @param userId      用户ID
     * @param groupNumber 群组号
     * @param ts          时间
     * @param l           监听器
     */
    public final RequestHandle queryManagers(String userId, String groupNumber, long ts,
                                             ResponseListener l) {
        // Code 264; the 264 branch saves the returned manager relations without a wipe, then
        // caches the reply under managersKey.
        ResponseHeader header = new ResponseHeader();
        header.setCode(264);
        GroupRef groupRef = new GroupRef();
        groupRef.setUserId(userId);
        groupRef.setGroupNumber(groupNumber);
        header.setExtra(groupRef);
        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                UrlBuilder.formatUrl("/rest/group/query/manager/%1$s.json?ts=%2$d", groupNumber, ts),
                null,
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
        return new RequestHandle(requset);
    }

    public final RequestHandle getManagers(String userId, String groupNumber, long ts, ResponseListener l) {
        // Same request and reply handling as queryManagers.
        return queryManagers(userId, groupNumber, ts, l);
    }

    /**
     * 查询子女列表
     *
     * @param from        来源
     * @param groupNumber 群组号
     * @param ts          时间
     * @param l           监听器
     */
    public final RequestHandle queryChildren(String from, String groupNumber, long ts,
                                             ResponseListener l) {
        // Code 283; the 283 branch caches the reply under childListFileKey when it lists
        // relations.
        ResponseHeader header = new ResponseHeader();
        header.setCode(283);
        GroupRef groupRef = new GroupRef();
        groupRef.setUserId(from);
        groupRef.setGroupNumber(groupNumber);
        header.setExtra(groupRef);
        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                UrlBuilder.formatUrl("/rest/group/query/children/%1$s.json?ts=%2$d", groupNumber, ts),
                null,
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
        return new RequestHandle(requset);
    }


    /**
     * 增加群
     *
     * @param entity 群组实体
     * @param userId 用户ID
     * @param l      监听器
     */
    public final void addGroup(GroupInfo2 entity, String userId, ResponseListener l) {
        // Code 256: on success the reply's groups are merged, observers notified and ADD_GROUP
        // broadcast.
        addGroupMember(256, entity, userId, l);
    }

    /**
     * 增加群成员
     *
     * @param code   返回编码
     * @param entity 群组实体信息
     * @param userId 用户ID
     * @param l      监听器
     */
    public final void addGroupMember(int code, GroupInfo2 entity, String userId, ResponseListener l) {
        // The code picks the onResponse branch: 256 and 279 save and notify, 263 and 285 go
        // through the shared save branch, and each of these reads the extra as a String user id.
        ResponseHeader header = new ResponseHeader();
        header.setCode(code);
        header.setExtra(userId);
        GroupInfoListRequest r = new GroupInfoListRequest();
        ArrayList<GroupInfo2> groups = new ArrayList<GroupInfo2>(1);
        groups.add(entity);
        r.setGroups(groups);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                1,
                UrlBuilder.buildUrl("/rest/group/add.json"),
                JsonHelper.getGson().toJson(r),
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
    }

    /**
     * 通过groupId,查询群组
     *
     * @param from    来源
     * @param groupId 群组ID
     * @param userId  用户Id
     * @param l       监听器
     */
    public final void queryGroupByType(int from, String groupId, String userId, ResponseListener l) {
        // from is used as the reply code and so selects the onResponse branch; userId is the
        // String extra that branches such as 263 and 265 read.
        ResponseHeader header = new ResponseHeader();
        header.setCode(from);
        header.setExtra(userId);
        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                0,
                UrlBuilder.formatUrl("/rest/group/query/%1$s.json", groupId),
                null,
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
    }

    /**
     * 删除关联
     *
     * @param ids    关联IDs,数组
     * @param groupNumber 群组号
     * @param l      监听器
     */
    public final void removeRelations(long[] ids, String groupNumber, int code, ResponseListener l) {

        // The caller's code picks the reply branch; 260 is the branch that reads the IdList extra,
        // and a branch that casts the extra to another type throws ClassCastException on this one.
        ResponseHeader header = new ResponseHeader();
        header.setCode(code);
        IdList idList = new IdList();
        idList.setIds(ids);
        idList.setGroupNumber(groupNumber);
        header.setExtra(idList);
        UserInfoListRequest r = new UserInfoListRequest();
        ArrayList<UserInfo2> relations = new ArrayList<UserInfo2>(ids.length);
        int len = ids.length;
        // Each id becomes a relation carrying only its id and status d.
        for (int i = 0; i < len; i++) {
            UserInfo2 relation = new UserInfo2();
            relation.setId(Long.valueOf(ids[i]));
            ((BaseStatusBean) relation).setStatus("d");
            relations.add(relation);
        }
        r.setRelations(relations);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                1,
                UrlBuilder.buildUrl("/rest/group/relation.json"),
                JsonHelper.getGson().toJson(r),
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
    }

    /**
     * 删除成员
     *
     * @param id     ID
     * @param userId 用户ID
     * @param l      监听器
     */
    public final void deleteMember(long id, String userId, ResponseListener l) {
        // Code 263 sends the group with status d. If the reply lists that group with status d,
        // saving it through appendGroupOps deletes the stored row.
        ResponseHeader header = new ResponseHeader();
        header.setCode(263);
        header.setExtra(userId);
        GroupInfoListRequest r = new GroupInfoListRequest();
        ArrayList<GroupInfo2> groups = new ArrayList<GroupInfo2>(1);
        GroupInfo2 g = new GroupInfo2();
        g.setId(Long.valueOf(id));
        ((BaseStatusBean) g).setStatus("d");
        groups.add(g);
        r.setGroups(groups);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                1,
                UrlBuilder.buildUrl("/rest/group/add.json"),
                JsonHelper.getGson().toJson(r),
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
    }

    /**
     * 编辑成员
     *
     * @param id     ID
     * @param value  logo
     * @param userId 用户ID
     * @param l      监听器
     */
    public final void addMemberWithName(long id, String value, String userId, ResponseListener l) {
        // Code 263 sends a group with only its id and logo set; the 263 branch saves whatever
        // groups the reply lists.
        ResponseHeader header = new ResponseHeader();
        header.setCode(263);
        header.setExtra(userId);
        GroupInfoListRequest r = new GroupInfoListRequest();
        ArrayList<GroupInfo2> groups = new ArrayList<GroupInfo2>(1);
        GroupInfo2 g = new GroupInfo2();
        g.setId(Long.valueOf(id));
        g.setLogo(value);
        groups.add(g);
        r.setGroups(groups);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                1,
                UrlBuilder.buildUrl("/rest/group/add.json"),
                JsonHelper.getGson().toJson(r),
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
    }

    /**
     * 编辑成员
     *
     * @param id       ID
     * @param value    name
     * @param extra    description
     * @param userId   用户ID
     * @param l        监听器
     */
    public final void addMemberWithInfo(long id, String value, String extra, String userId, ResponseListener l) {
        // Code 263 sends a group with only its id, name and description set.
        ResponseHeader header = new ResponseHeader();
        header.setCode(263);
        header.setExtra(userId);
        GroupInfoListRequest r = new GroupInfoListRequest();
        ArrayList<GroupInfo2> groups = new ArrayList<GroupInfo2>(1);
        GroupInfo2 g = new GroupInfo2();
        g.setId(Long.valueOf(id));
        g.setName(value);
        g.setDescription(extra);
        groups.add(g);
        r.setGroups(groups);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                1,
                UrlBuilder.buildUrl("/rest/group/add.json"),
                JsonHelper.getGson().toJson(r),
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
    }


    /**
     * 编辑成员
     *
     * @param id     ID
     * @param value  角色值
     * @param userId 用户ID
     * @param l      监听器
     */
    public final void addMemberWithRole(long id, String value, String userId, ResponseListener l) {
        // Code 263 sends a group with only its id and role set.
        ResponseHeader header = new ResponseHeader();
        header.setCode(263);
        header.setExtra(userId);
        GroupInfoListRequest r = new GroupInfoListRequest();
        ArrayList<GroupInfo2> groups = new ArrayList<GroupInfo2>(1);
        GroupInfo2 g = new GroupInfo2();
        g.setId(Long.valueOf(id));
        g.setRole(value);
        groups.add(g);
        r.setGroups(groups);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                1,
                UrlBuilder.buildUrl("/rest/group/add.json"),
                JsonHelper.getGson().toJson(r),
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
    }

    /**
     * 添加关联群组
     *
     * @param groupId        群组ID
     * @param number         名称
     * @param relatedGroupId 关联群组
     * @param userId         用户ID
     * @param id             ID
     * @param l              监听器
     */
    public final void addRelationWithGroup(String groupId, String number, String relatedGroupId, String userId, long id, ResponseListener l) {
        // The RelationRef extra is read by the 262 branch only for its user id. The relation
        // carries the number in its name field and the related group id in its avatar field.
        ResponseHeader header = new ResponseHeader();
        header.setCode(262);
        RelationRef ref = new RelationRef();
        ref.setNumber(number);
        ref.setGroupId(relatedGroupId);
        ref.setUserId(userId);
        header.setExtra(ref);
        UserInfoListRequest r = new UserInfoListRequest();
        ArrayList<UserInfo2> relations = new ArrayList<UserInfo2>(1);
        UserInfo2 relation = new UserInfo2();
        relation.setId(Long.valueOf(id));
        relation.setName(number);
        relation.setAvatar(relatedGroupId);
        relation.setGroupId(groupId);
        relations.add(relation);
        r.setRelations(relations);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                1,
                UrlBuilder.buildUrl("/rest/group/relation.json"),
                JsonHelper.getGson().toJson(r),
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
    }

    /**
     * 编辑群组应用
     *
     * @param entity    群组实体信息
     * @param userId    用户ID
     * @param l         监听器
     */
    public final RequestHandle editGroupApps(GroupResp entity, String userId, ResponseListener l) {
        // Code 284; the body is the entity's own toJson6 form, and the 284 branch updates stored
        // app relations from the reply.
        ResponseHeader header = new ResponseHeader();
        header.setCode(284);
        header.setExtra(userId);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                1,
                UrlBuilder.buildUrl("/rest/group/editGroupApps.json"),
                entity.toJson6(),
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
        return new RequestHandle(requset);
    }

    /**
     * 保存元数据
     *
     * @param entity    群组实体信息
     * @param userId    用户ID
     * @param l         监听器
     */
    public final RequestHandle addMetaData(GroupResp entity, String userId, ResponseListener l) {
        // Code 285 puts the reply through the shared save branch of onResponse, merging with no
        // wipe.
        ResponseHeader header = new ResponseHeader();
        header.setCode(285);
        header.setExtra(userId);

        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                1,
                UrlBuilder.buildUrl("/rest/group/metadata/add.json"),
                entity.toJson6(),
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
        return new RequestHandle(requset);
    }

    /**
     * 申请认证
     *
     * @param extra 扩展字段
     * @param l 监听器
     */
    public final RequestHandle requestCertification(GroupResp groupResp, String extra, ResponseListener l) {
        // onResponse has no 290 branch, so this class writes and caches nothing for the reply.
        ResponseHeader header = new ResponseHeader();
        header.setCode(290);
        header.setExtra(extra);
        com.android.volley.i request = new com.android.volley.i(
                getContext(),
                1,
                UrlBuilder.buildUrl("/rest/group/certification.json"),
                groupResp.toJson6(),
                header,
                new ListenerAdapter(this, l),
                AvatarUploadResponse.class);
        MGApp.getInstance().addRequest(request);
        return new RequestHandle(request);
    }

    /**
     * 创建群组 (code 256, as addGroup)
     */
    public final void createGroup(GroupInfo2 entity, String userId, ResponseListener l) {
        addGroup(entity, userId, l);
    }

    /**
     * Saves a group's changed fields with the caller's code, as addGroupMember.
     */
    public final void updateGroup(int code, GroupInfo2 entity, String userId, ResponseListener l) {
        addGroupMember(code, entity, userId, l);
    }

    /**
     * Saves the groups of a reply-shaped request (code 285).
     */
    public final RequestHandle updateGroup(GroupResp groups, String userId, ResponseListener l) {
        // Only the groups of the argument are sent; its relations, apps and metadata are left out
        // of the request.
        ResponseHeader header = new ResponseHeader();
        header.setCode(285);
        header.setExtra(userId);
        GroupInfoListRequest r = new GroupInfoListRequest();
        r.setGroups(groups.getGroups());
        com.android.volley.i requset = new com.android.volley.i(
                getContext(),
                1,
                UrlBuilder.buildUrl("/rest/group/add.json"),
                JsonHelper.getGson().toJson(r),
                header,
                new ListenerAdapter(this, l),
                GroupResp.class);
        MGApp.getInstance().addRequest(requset);
        return new RequestHandle(requset);
    }

    /**
     * Sets a group's logo (code 263, as addMemberWithName).
     */
    public final void updateGroupAvatar(long id, String logo, String userId, ResponseListener l) {
        addMemberWithName(id, logo, userId, l);
    }

    /**
     * Sets a group's logo (code 263, as addMemberWithName).
     */
    public final void addMemberWithInfo(long id, String logo, String userId, ResponseListener l) {
        addMemberWithName(id, logo, userId, l);
    }

    /**
     * Sets a group's description and leaves its name (code 263, as addMemberWithInfo).
     */
    public final void updateGroupDescription(long id, String description, String userId, ResponseListener l) {
        addMemberWithInfo(id, null, description, userId, l);
    }

    public final RequestHandle updateGroupApps(GroupResp entity, String userId, ResponseListener l) {
        // Same request as editGroupApps, code 284.
        return editGroupApps(entity, userId, l);
    }

    public final RequestHandle updateMetaData(GroupResp entity, String userId, ResponseListener l) {
        // Same request as addMetaData, code 285.
        return addMetaData(entity, userId, l);
    }

    public final RequestHandle addMetadata(GroupResp entity, String userId, ResponseListener l) {
        // Same request as addMetaData, code 285.
        return addMetaData(entity, userId, l);
    }

    public final void deleteMembers(long[] ids, String groupNumber, int code, ResponseListener l) {
        // Forwards to removeRelations, where the caller's code selects the reply branch.
        removeRelations(ids, groupNumber, code, l);
    }

    public final RequestHandle loadManagers(String userId, String groupNumber, long ts, ResponseListener l) {
        // Same request and reply handling as queryManagers, code 264.
        return queryManagers(userId, groupNumber, ts, l);
    }

    public final void querySchoolInfo(String groupId, String userId, long ts, ResponseListener l) {
        // Same as querySchoolByGroupTs, code 266.
        querySchoolByGroupTs(groupId, userId, ts, l);
    }

    public final void queryGroupInfo(String groupId, String number, ResponseListener l) {
        // Same as queryGroupDetail, where number is read as the user id by the 265 branch.
        queryGroupDetail(groupId, number, l);
    }

    /**
     * 查询群组, with the caller's code for the reply.
     */
    public final void requestGroup(int code, String groupId, String userId, ResponseListener l) {
        // code is used as the reply code and selects the onResponse branch, as in
        // queryGroupByType.
        queryGroupByType(code, groupId, userId, l);
    }

    /**
     * Looks a group up by number (code 258, as queryGroup).
     */
    public final RequestHandle searchGroup(String groupNumber, ResponseListener l) {
        // Passes the number where queryGroup takes a group id; both fill the same URL slot.
        return queryGroup(groupNumber, l);
    }

    /**
     * Brings the user's groups up to date (as queryUserGroupTs).
     */
    public final RequestHandle loadGroupData(String userId) {
        return queryUserGroupTs(userId);
    }

    public static ArrayList<DbSqlUtils.CollectItem> loadCollectItems(Context context, String groupId, String dm, String userId) {
        // Same filters and null-on-empty result as queryGroupApps.
        return queryGroupApps(context, groupId, dm, userId);
    }

    public static DbSqlUtils.CollectItem findCategory(Context context, String groupId, String type, String userId) {
        // type is matched against the relation type and, in the fallback, against the App type.
        return queryGroupApp(context, groupId, type, userId);
    }

    /**
     * The number of the user's group with the given id, or null when it is not stored.
     */
    public static String queryGroupNumber(Context context, String groupId, String userId) {
        Cursor cursor = null;
        try {
            // No sort order is passed; if several rows match, the number comes from the first row
            // the provider yields.
            cursor = context.getContentResolver().query(DbTables.GroupContract.CONTENT_URI,
                    new String[]{"number"}, "gId=? AND userId=?", new String[]{groupId, userId}, null);
            return DbSqlUtils.getFirstString(cursor);
        } finally {
            DbSqlUtils.closeCursor(cursor);
        }
    }

    /**
     * The key querySchoolSubGroups' reply (code 270) is kept under.
     */
    public static String getSchoolGroupsCacheKey(String userId, String groupNumber) {
        // Argument order matches the 270 branch, which calls schoolClassKey(userId, groupNumber),
        // so this returns the key that branch writes.
        return schoolClassKey(userId, groupNumber);
    }

    public static boolean saveGroupResp(Context context, GroupResp response, String userId, boolean hasDelete, int ds) {
        // Forwards unchanged, so it shares saveGroupInfos' class-level lock but does not take
        // groupLock.
        return saveGroupInfos(context, response, userId, hasDelete, ds);
    }

    public static boolean saveGroups(Context context, GroupResp response, String userId, boolean hasDelete, int ds) {
        // Forwards unchanged, so it shares saveGroupInfos' class-level lock but does not take
        // groupLock.
        return saveGroupInfos(context, response, userId, hasDelete, ds);
    }

    public static void onGroupsChanged(Context context, GroupResp response) {
        // Forwards unchanged; only the reply's groups are notified.
        notifyGroupChanged(context, response);
    }

    @Override
    public final void onResponse(TransportResponse response) {

        // Each reply is dispatched on the code its request set, and each branch casts the header
        // extra to the type its sending method stored, so a code and its extra type must be chosen
        // together. Bodies are used only when non-null with resultCode 1; any other reply reaches
        // break with no effect here.
        ResponseHeader header = response.getHeader();
        int from = header.getCode();
        switch (from) {
            case 256:// 增加群
            // 279 shares the save-and-notify path with 256 but sends no ADD_GROUP broadcast.
            case 279: {
                GroupResp resp = (GroupResp) response.getBody();
                if (resp != null && resp.getResultCode() == 1) {
                    List<GroupInfo2> groups = resp.getGroups();
                    boolean isSuccess;
                    // The extra is the String user id set by addGroupMember.
                    String userId = (String) header.getExtra();
                    try {
                        groupLock.lock();
                        // Merge only: no wipe and ds 0, so stored groups are updated and new ones
                        // inserted.
                        isSuccess = saveGroupInfos(getContext(), resp, userId, false, 0);
                    } finally {
                        groupLock.unlock();
                    }
                    // Observers are told only when the batch succeeded.
                    if (isSuccess) {
                        notifyGroupChanged(getContext(), resp);
                    }

                    // The broadcast goes out even if saving failed; it carries group_type and
                    // group_id only when the first returned group has status 1 and an id. Example:
                    // first group {id 88, type 5, status 1} gives group_id "88" and group_type
                    // "5".
                    if (256 == from) {
                        Intent intent = new Intent("cn.soldalix.hn.yhqjyj.action.ADD_GROUP");
                        if (groups != null && !groups.isEmpty()) {
                            GroupInfo2 group = groups.get(0);
                            if ("1".equals(group.getStatus())) {
                                Long gId = group.getId();
                                if (gId != null) {
                                    String type = group.getType();
                                    if (type != null) {
                                        intent.putExtra("group_type", type);
                                    }
                                    intent.putExtra("group_id", String.valueOf(gId));
                                }
                            }
                        }
                        sendLocalBroadcast(getContext(), intent);
                    }
                }

            }
            break;
            case 257: {// 加入群
                GroupResp resp = (GroupResp) response.getBody();
                if (resp != null && resp.getResultCode() == 1) {
                    Intent intent = new Intent("cn.soldalix.hn.yhqjyj.action.JOIN_GROUP");
                    sendLocalBroadcast(getContext(), intent);
                }
            }
            break;
            case 259:// 查询用户管理的群/正常加入的群
            case 262: // 添加关联群组
            case 263: // 删除/编辑成员
            case 265: // 查询群详情
            case 285: // 元数据保存
            case 291: {
                GroupResp resp = (GroupResp) response.getBody();
                if (resp != null && resp.getResultCode() == 1) {
                    // isSchool doubles as saveGroupInfos' hasDelete: when true, the user's ds-0
                    // rows are wiped and replaced by the reply.
                    boolean isSchool = false, isSuccess;
                    if (from == 259 || from == 291) {
                        isSchool = true;
                    }
                    // 262 carries a RelationRef, 259 a UserQuery, and 263, 265, 285 and 291 a
                    // plain String user id.
                    String userId = null;
                    if (from == 262) {
                        userId = ((RelationRef) header.getExtra()).getUserId();
                    } else if (from == 259) {
                        UserQuery userQuery = (UserQuery) header.getExtra();
                        userId = userQuery.getUserId();
                        // A 259 reply to a request made with a nonzero ts merges unless the server
                        // sets state to 1. Example: ts 0 gives a wipe; ts 500 with state null
                        // gives a merge; ts 500 with state "1" gives a wipe.
                        if (userQuery.getTs() != 0) {
                            isSchool = false;
                        }
                        String state = resp.getState();
                        if ("1".equals(state)) {
                            isSchool = true;
                        }
                    } else {
                        userId = (String) header.getExtra();
                    }
                    try {
                        groupLock.lock();
                        if (259 == from) {
                            // For an incremental 259, a reply ts older than the ts now stored in
                            // UserPrefs drops the reply. Example: stored 520, reply 480 saves
                            // nothing; stored 500, reply 520 saves. The break leaves the switch,
                            // and the finally block still unlocks.
                            long ts = ((UserQuery) header.getExtra()).getTs();
                            Long temp = resp.getTs();
                            if (!(ts == 0) && temp != null) {
                                // 服务端时间早于本地记录时, 不保存
                                if (temp < UserPrefs.getTs(getContext(), userId)) {
                                    break;
                                }
                            }
                        }
                        isSuccess = saveGroupInfos(getContext(), resp, userId, isSchool, 0);
                        // The stored ts moves forward only after a successful save, so after a
                        // failed batch the next sync asks again from the old ts.
                        if (isSuccess && 259 == from) {
                            Long ts = resp.getTs();
                            if (ts != null) {
                                UserPrefs.saveTs(getContext(), userId, ts.longValue());
                            }
                        }
                    } finally {
                        groupLock.unlock();
                    }

                    // Wiping saves notify no per-group URI; only merging saves do.
                    if (isSuccess && !isSchool) {
                        notifyGroupChanged(getContext(), resp);
                    }
                }
            }
            break;
            // Reached when removeRelations is called with code 260; the IdList extra supplies
            // group_number for the EXIT_GROUP broadcast.
            case 260: {// 退出关联群组
                GroupResp resp = (GroupResp) response.getBody();
                if (resp != null && resp.getResultCode() == 1) {
                    Intent intent = new Intent("cn.soldalix.hn.yhqjyj.action.EXIT_GROUP");
                    IdList extra = (IdList) header.getExtra();
                    intent.putExtra("group_number", extra.getGroupNumber());
                    sendLocalBroadcast(getContext(), intent);
                }
            }
            break;
            case 261: {// 查询群组成员

                // Member replies are only cached, not written to the database, and an empty
                // relations list leaves the previous cache as it was.
                GroupResp resp = (GroupResp) response.getBody();

                if (resp != null && resp.getResultCode() == 1) {
                    List<UserInfo2> relations = resp.getRelations();
                    if (relations == null || relations.isEmpty()) {
                        break;
                    }

                    GroupRef ref = (GroupRef) header.getExtra();
                    String userId = ref.getUserId();
                    String groupNumber = ref.getGroupNumber();
                    String type = ref.getType();

                    // Keys are built with the user id first; readers of the members and smembers
                    // _new keys must use the same order.
                    if (!StringUtils.isEmpty(type) && "5".equals(type)) {
                        CacheHelper.saveCache(getContext(), userId, smembersNewKey(userId, groupNumber), resp);
                        break;
                    }
                    CacheHelper.saveCache(getContext(), userId, membersNewKey(userId, groupNumber), resp);
                }
            }
            break;
            case 264: { // 查询管理员
                // Manager relations are saved without a wipe and outside groupLock, then cached;
                // an empty list does neither.
                GroupResp resp = (GroupResp) response.getBody();
                if (resp != null && resp.getResultCode() == 1) {

                    GroupRef ref = (GroupRef) header.getExtra();
                    String userId = ref.getUserId();
                    String groupNumber = ref.getGroupNumber();

                    List<UserInfo2> relations = resp.getRelations();
                    if (relations == null || relations.isEmpty()) {
                        break;
                    }
                    saveGroupInfos(getContext(), resp, userId, false, 0);

                    String key = managersKey(userId, groupNumber);
                    CacheHelper.saveCache(getContext(), userId, key, resp);
                }
            }
            break;
            case 266: {// 查询校务信息
                // School replies are cached under schoolInfoKey with the user id first, for both
                // querySchoolByGroup and querySchoolByGroupTs.
                SchoolResponse schoolResponse = (SchoolResponse) response.getBody();
                if (schoolResponse != null && schoolResponse.getResultCode() == 1) {
                    SchoolResponse.SchoolUserRef ref = (SchoolResponse.SchoolUserRef) header.getExtra();
                    String userId = ref.getUserId();
                    String groupId = ref.getGroupId();
                    String key = schoolInfoKey(userId, groupId);
                    CacheHelper.saveCache(getContext(), userId, key, schoolResponse);
                }
            }
            break;
            case 267: {// 查询审批人
                // Approver replies are cached only, and only when they list relations.
                GroupResp resp = (GroupResp) response.getBody();
                if (resp != null && resp.getResultCode() == 1) {
                    GroupRef ref = (GroupRef) header.getExtra();
                    String userId = ref.getUserId();
                    String groupNumber = ref.getGroupNumber();
                    List<UserInfo2> relations = resp.getRelations();
                    if (relations == null || relations.isEmpty()) {
                        break;
                    }
                    String key = approvalsKey(userId, groupNumber);
                    CacheHelper.saveCache(getContext(), userId, key, resp);
                }
            }
            break;
            case 269: {// 设置关系以及删除
                // Only the reply's relations are checked for emptiness, but saveGroupInfos writes
                // every list the reply carries.
                GroupResp resp = (GroupResp) response.getBody();
                if (resp != null && resp.getResultCode() == 1) {
                    String userId = (String) header.getExtra();
                    List<UserInfo2> relations = resp.getRelations();
                    if (relations == null || relations.isEmpty()) {
                        break;
                    }
                    saveGroupInfos(getContext(), resp, userId, false, 0);
                }

            }
            break;
            case 270: {// 查询子群
                // Sub-group replies are cached only, and only when they list groups.
                GroupResp resp = (GroupResp) response.getBody();
                if (resp != null && resp.getResultCode() == 1) {
                    List<GroupInfo2> groups = resp.getGroups();
                    if (groups == null || groups.isEmpty()) {
                        break;
                    }
                    GroupRef ref = (GroupRef) header.getExtra();
                    String userId = ref.getUserId();
                    String groupNumber = ref.getGroupNumber();
                    String key = schoolClassKey(userId, groupNumber);
                    CacheHelper.saveCache(getContext(), userId, key, resp);
                }
            }
            break;
            case 271:// 编辑用户昵称
            case 273: {// 查询用户昵称
                // Both codes arrive with an AvatarUploadResponse-typed body; the 273 reply is cast
                // to NicknameResponse to read its UserNickname.
                AvatarUploadResponse aur = (AvatarUploadResponse) response.getBody();
                if (aur != null && aur.getResultCode() == 1) {
                    UserNickname userNickname;
                    String user = null;
                    // For 273 the nickname comes from the reply and the owner from the String
                    // extra; for 271 both come from the UserNickname sent with the request, the
                    // owner being its operator id.
                    if (from == 273) {// 查询用户昵称
                        userNickname = ((NicknameResponse) aur).getUserNickname();
                        user = (String) header.getExtra();
                    } else {// 编辑用户昵称
                        userNickname = (UserNickname) header.getExtra();
                        Long id = userNickname.getOperatorId();
                        if (id != null) {
                            user = String.valueOf(id);
                        }
                    }
                    if (userNickname == null || user == null) {
                        break;
                    }
                    Long id = userNickname.getUserId();
                    String nickname = userNickname.getNickname();
                    // A null target id or an empty nickname ends the branch with nothing written.
                    if (id == null || StringUtils.isEmpty(nickname)) {
                        break;
                    }
                    String uId = String.valueOf(id);
                    try {
                        personLock.lock();
                        final ContentResolver resolver = getContext().getContentResolver();
                        // 更新联系人昵称
                        ContentValues values = new ContentValues(3);
                        // personId and userId are written back with the values they are matched
                        // on, so in effect only name changes on the matched person rows.
                        values.put("personId", uId);
                        values.put("name", nickname);
                        values.put("userId", user);

                        ArrayList<ContentProviderOperation> cList =
                                new ArrayList<ContentProviderOperation>();
                        cList.add(ContentProviderOperation
                                .newUpdate(DbTables.PersonContract.CONTENT_URI)
                                .withValues(values)
                                .withSelection("personId=? AND userId=?",
                                        new String[]{uId, user})
                                .build());

                        // 更新会话昵称
                        values.clear();
                        // values was cleared first, so the session update sets only wuName;
                        // session rows are matched by wuId equal to the person id.
                        values.put("wuName", nickname);
                        cList.add(ContentProviderOperation
                                .newUpdate(DbTables.SessionContract.CONTENT_URI)
                                .withValues(values)
                                .withSelection("wuId=? AND userId=?",
                                        new String[]{uId, user})
                                .build());
                        try {
                            // Failure is only logged, with no result check; rows that match
                            // nothing are simply not updated.
                            resolver.applyBatch("cn.soldalix.hn.yhqjyj", cList);
                        } catch (Exception e) {
                            AppLogger.error("GroupManager", "save person memo info error", e);
                        } finally {
                            cList.clear();
                        }
                    } finally {
                        personLock.unlock();
                    }

                }
            }
            break;
            case 275: {// 查询家校信箱的接收列表
                // Mailbox receiver replies are cached only, and only when they list relations.
                GroupResp schoolResponse = (GroupResp) response.getBody();
                if (schoolResponse != null && schoolResponse.getResultCode() == 1) {

                    SchoolResponse.SchoolUserRef ref = (SchoolResponse.SchoolUserRef) header.getExtra();
                    String userId = ref.getUserId();
                    String groupId = ref.getGroupId();

                    List<UserInfo2> datas = schoolResponse.getRelations();
                    if (datas == null || datas.isEmpty()) {
                        break;
                    }
                    String key = mailboxKey(userId, groupId);
                    CacheHelper.saveCache(getContext(), userId, key, schoolResponse);
                }
            }
            break;
            case 276: {// 查询未激活用户
                // Unactivated-user replies are cached only, and only when they list relations.
                GroupResp resp = (GroupResp) response.getBody();
                if (resp != null && resp.getResultCode() == 1) {
                    GroupRef ref = (GroupRef) header.getExtra();
                    String userId = ref.getUserId();
                    String groupNumber = ref.getGroupNumber();

                    List<UserInfo2> datas = resp.getRelations();
                    if (datas == null || datas.isEmpty()) {
                        break;
                    }

                    String key = unActiveKey(userId, groupNumber);
                    CacheHelper.saveCache(getContext(), userId, key, resp);
                }
            }
            break;
            case 277: {// 查询工单委托人
                // Delegater replies are cached only, and only when they list relations.
                GroupResp resp = (GroupResp) response.getBody();
                if (resp != null && resp.getResultCode() == 1) {
                    GroupRef ref = (GroupRef) header.getExtra();
                    String userId = ref.getUserId();
                    String groupNumber = ref.getGroupNumber();
                    List<UserInfo2> relations = resp.getRelations();
                    if (relations == null || relations.isEmpty()) {
                        break;
                    }
                    String key = workKey(userId, groupNumber);
                    CacheHelper.saveCache(getContext(), userId, key, resp);
                }
            }
            break;
            case 278: {// 群组排序
                // Each returned group's sort is written to the rows matched by user and number; a
                // null sort writes NULL to the column, and a failed batch is only logged.
                GroupResp resp = (GroupResp) response.getBody();
                if (resp != null && resp.getResultCode() == 1) {
                    SystemClock.uptimeMillis();
                    String userId = (String) header.getExtra();
                    ContentValues values = new ContentValues();
                    ArrayList<ContentProviderOperation> cList = new ArrayList<ContentProviderOperation>();
                    List<GroupInfo2> groups = resp.getGroups();
                    if (groups != null && !groups.isEmpty()) {
                        for (GroupInfo2 group : groups) {
                            String[] selectionArgs = {userId, group.getNumber()};
                            values.clear();
                            values.put("sort", group.getSort());
                            cList.add(ContentProviderOperation
                                    .newUpdate(DbTables.GroupContract.CONTENT_URI)
                                    .withValues(values)
                                    .withSelection("userId=? AND number=?", selectionArgs)
                                    .build());
                        }
                        if (!cList.isEmpty()) {
                            try {
                                SystemClock.uptimeMillis();
                                ContentProviderResult[] results = getContext().getContentResolver()
                                        .applyBatch("cn.soldalix.hn.yhqjyj", cList);
                                if (results == null || results.length != cList.size()
                                        || !MGProvider.isBatchSuccessful(results)) {
                                    AppLogger.warn("GroupManager", "groupDrop failed.");
                                }
                            } catch (Exception e) {
                                AppLogger.error("GroupManager", "groupDrop error.", e);
                            } finally {
                                cList.clear();
                            }
                        }
                    }
                }
            }
            break;
            case 281: {// 查询工作台应用
                // The SmsGridData reply is cached only when it has items.
                SmsGridData resp = (SmsGridData) response.getBody();
                if (resp != null && resp.getResultCode() == 1) {
                    GroupRef ref = (GroupRef) header.getExtra();
                    String userId = ref.getUserId();
                    String groupNumber = ref.getGroupNumber();

                    List<SmsGridData.SmsGridItem> datas = resp.getItems();
                    if (datas == null || datas.isEmpty()) {
                        break;
                    }
                    String key = schoolSmsKey(userId, groupNumber);
                    CacheHelper.saveCache(getContext(), userId, key, resp);
                }
            }
            break;
            case 282: { // 查询账号列表
                // Account list replies are cached only, and only when they list relations.
                GroupResp resp = (GroupResp) response.getBody();
                if (resp != null && resp.getResultCode() == 1) {
                    List<UserInfo2> relations = resp.getRelations();
                    if (relations == null || relations.isEmpty()) {
                        break;
                    }
                    GroupRef ref = (GroupRef) header.getExtra();
                    String userId = ref.getUserId();
                    String groupNumber = ref.getGroupNumber();
                    String key = accountListFileKey(userId, groupNumber);
                    CacheHelper.saveCache(getContext(), userId, key, resp);
                }
            }
            break;
            case 283: { // 查询子女列表
                // Child list replies are cached only, and only when they list relations.
                GroupResp resp = (GroupResp) response.getBody();
                if (resp != null && resp.getResultCode() == 1) {
                    List<UserInfo2> relations = resp.getRelations();
                    if (relations == null || relations.isEmpty()) {
                        break;
                    }
                    GroupRef ref = (GroupRef) header.getExtra();
                    String userId = ref.getUserId();
                    String groupNumber = ref.getGroupNumber();
                    String key = childListFileKey(userId, groupNumber);
                    CacheHelper.saveCache(getContext(), userId, key, resp);
                }
            }
            break;
            case 284: {// 编辑群组应用
                GroupResp resp = (GroupResp) response.getBody();
                if (resp != null && resp.getResultCode() == 1) {
                    List<GroupAppRelation> appRelations = resp.getAppRelations();
                    if (appRelations != null && !appRelations.isEmpty()) {
                        String userId = (String) header.getExtra();
                        if (!StringUtils.isEmpty(userId)) {
                            // The first pass builds the stored-id list as appendAppOps does,
                            // skipping nulls, ids below 1 and deleted entries, so a relation whose
                            // only entry has status d is never updated here.
                            ArrayList<String> aIds = null;
                            ArrayList<String> ids = new ArrayList<String>();
                            for (GroupAppRelation ri : appRelations) {
                                if (ri == null) {
                                    continue;
                                }
                                Long id = ri.getId();
                                if (id == null || id < 1) {
                                    continue;
                                }
                                if ("d".equals(ri.getStatus())) {
                                    continue;
                                }
                                String aId = String.valueOf(id);
                                if (!ids.contains(aId)) {
                                    ids.add(aId);
                                }
                            }
                            if (!ids.isEmpty()) {
                                aIds = DbSqlUtils.CollectItem.queryExistingIds(getContext(),
                                        ids.toArray(new String[ids.size()]), userId);
                                ids.clear();
                            }
                            ArrayList<ContentProviderOperation> cList = new ArrayList<ContentProviderOperation>();
                            for (GroupAppRelation info : appRelations) {
                                ContentValues values = new ContentValues();
                                String aId = String.valueOf(info.getId());
                                // Only relations already stored locally are updated; relations new
                                // to this device are not inserted here. Display mode and status
                                // (an app switched on or off) are written only when present, and
                                // sort only when it is not 0.
                                if (aIds != null && aIds.contains(aId)) {
                                    if (info.getDisplayMode() != null) {
                                        values.put("dm", info.getDisplayMode());
                                    }
                                    if (info.getStatus() != null) {
                                        values.put("status", info.getStatus());
                                    }
                                    if (info.getSort() != 0) {
                                        values.put("sort", Integer.valueOf(info.getSort()));
                                    }
                                    cList.add(ContentProviderOperation
                                            .newUpdate(DbTables.NoticeContract.CONTENT_URI)
                                            .withValues(values)
                                            .withSelection("aId=? AND userId=?", new String[]{aId, userId})
                                            .build());
                                }
                            }
                            // The batch is applied even when no update was queued; failures are
                            // only logged.
                            try {
                                ContentProviderResult[] results = getContext().getContentResolver()
                                        .applyBatch("cn.soldalix.hn.yhqjyj", cList);
                                if (results == null || results.length != cList.size()
                                        || !MGProvider.isBatchSuccessful(results)) {
                                    AppLogger.error("GroupManager", "save success");
                                }
                            } catch (Exception e) {
                                AppLogger.error("GroupManager", "save error.", e);
                            } finally {
                                cList.clear();
                            }
                        }
                    }
                }
            }
            break;
            case 286: {
                // The statistics reply is cached with no emptiness check, under memberCountKey
                // with the user id first.
                StatisticsResponse resp = (StatisticsResponse) response.getBody();
                if (resp != null && resp.getResultCode() == 1) {
                    GroupRef ref = (GroupRef) header.getExtra();
                    String userId = ref.getUserId();
                    String key = memberCountKey(userId, ref.getGroupNumber());
                    CacheHelper.saveCache(getContext(), userId, key, resp);
                }
                break;
            }
            case 288: {
                // Activity replies are cached with no emptiness check.
                GroupResp resp = (GroupResp) response.getBody();
                if (resp != null && resp.getResultCode() == 1) {
                    GroupRef ref = (GroupRef) header.getExtra();
                    String userId = ref.getUserId();
                    String key = activityGroupKey(userId, ref.getGroupNumber());
                    CacheHelper.saveCache(getContext(), userId, key, resp);
                }
                break;
            }
            case 289: {
                // Activity member replies are cached only when the GroupRef extra is present.
                GroupResp resp = (GroupResp) response.getBody();
                if (resp != null && resp.getResultCode() == 1) {
                    GroupRef ref = (GroupRef) header.getExtra();
                    if (ref != null) {
                        String userId = ref.getUserId();
                        String key = activityGroupMembersKey(userId, ref.getGroupNumber());
                        CacheHelper.saveCache(getContext(), userId, key, resp);
                    }
                }
                break;
            }
            case 292: { // 查询学校分组
                // Unlike the other cache branches, the key is formatted inline: user id, GroupRef
                // group number, then SchoolOrg, e.g. "42_1001_SchoolOrg".
                GroupResp resp = (GroupResp) response.getBody();
                if (resp != null && resp.getResultCode() == 1) {
                    List<GroupInfo2> groups = resp.getGroups();
                    if (groups == null || groups.isEmpty()) {
                        break;
                    }
                    GroupRef ref = (GroupRef) header.getExtra();
                    String userId = ref.getUserId();
                    String id = ref.getGroupNumber();
                    String key = String.format("%s_%s_SchoolOrg", userId, id);
                    CacheHelper.saveCache(getContext(), userId, key, resp);
                }
            }
            break;
            case 293: {// 查询值日评比
                // The current time is written as text to the user's preferences under
                // cache_school_duty_last_time before the reply is cached under
                // schoolDutyClassRatingKey.
                GroupResp resp = (GroupResp) response.getBody();
                if (resp != null && resp.getResultCode() == 1) {
                    String userId = (String) header.getExtra();
                    Context cxt = getContext();
                    Date now = new Date();
                    SharedPreferences.Editor editor =
                            UserPrefs.getPrefs(cxt, userId).edit();
                    editor.putString("cache_school_duty_last_time",
                            DateUtils.format(now));
                    // The edit reaches storage only through this apply call.
                    PreferenceUtils.apply(editor);
                    String key = GroupManager.schoolDutyClassRatingKey(userId);
                    CacheHelper.saveCache(getContext(), userId, key, resp);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Extra of code 259: the ts the request was sent with and the user id, read back in onResponse
     * to choose between wipe and merge and to drop stale replies. As a non-static inner class it
     * can only be created through a GroupManager instance.
     */
    public final class UserQuery {
        /**
         * 0 makes the 259 branch wipe before saving; any other value makes it merge and enables
         * the stale-reply check.
         */
        private long ts;
        private String userId;

        public final long getTs() {
            return ts;
        }

        public final void setTs(long r) {
            ts = r;
        }

        public final void setUserId(String r) {
            userId = r;
        }

        public final String getUserId() {
            return userId;
        }
    }

    /**
     * Extra of removeRelations; the 260 branch reads its group number. setIds stores the given
     * array itself, not a copy.
     */
    public final class IdList {
        private String groupNumber;
        private long[] ids;

        public final String getGroupNumber() {
            return groupNumber;
        }

        public final void setGroupNumber(String r) {
            groupNumber = r;
        }

        public final void setIds(long[] r) {
            ids = r;
        }

        public final long[] getIds() {
            return ids;
        }
    }

    /**
     * 群组对象
     */
    public final class GroupRef {

        /**
         * Owner user id, read as the first part of every cache key the GroupRef branches of
         * onResponse build.
         */
        private String userId;

        /**
         * Group number, the second part of those keys; the 292 branch reads it as an id.
         */
        private String groupNumber;

        /**
         * Set only by queryWithPath; the 261 branch tests it for 5.
         */
        private String type;

        public final String getUserId() {
            return userId;
        }

        public final void setUserId(String r) {
            userId = r;
        }

        public final String getGroupNumber() {
            return groupNumber;
        }

        public final void setGroupNumber(String r) {
            groupNumber = r;
        }

        public final String getType() {
            return type;
        }

        public final void setType(String r) {
            type = r;
        }
    }

    /**
     * 关联群组
     */
    public final class RelationRef {

        /**
         * Set from the number argument of addRelationWithGroup.
         */
        private String number;

        /**
         * The related group's id, as passed to addRelationWithGroup.
         */
        private String groupId;

        /**
         * The only field the 262 branch reads, as the user the reply is saved under.
         */
        private String userId;

        private String url;

        /**
         * The address of the picture the relation was made with, if any.
         */
        public final String getUrl() {
            return url;
        }

        public final void setUrl(String url) {
            this.url = url;
        }

        public final String getGroupId() {
            return groupId;
        }

        public final void setNumber(String r) {
            number = r;
        }

        public final String getUserId() {
            return userId;
        }

        public final void setGroupId(String r) {
            groupId = r;
        }

        public final void setUserId(String r) {
            userId = r;
        }
    }
}
