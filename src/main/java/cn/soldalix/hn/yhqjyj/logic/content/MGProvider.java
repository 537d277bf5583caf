/*
 * Serves the app's SQLite data through the ContentProvider interface, running every call against
 * one lazily opened main database that has the message-cache database attached under the schema
 * name MsgCache. Each matched URI becomes an integer code whose high bits pick an entry in
 * tableNames and whose low byte picks a variant, and query, insert, update and delete each switch
 * on that code. Base codes go straight to the named table, and fixed variants go to side tables or
 * to joins built with SQLiteQueryBuilder. Variants ending in a group or course number resolve a
 * per-group table name through helper classes and check it with isTableAttached, and insert
 * creates that table when it is absent. Writes that change rows notify observers of the URI unless
 * the caller adds the "d'n" marker, and applyBatch runs a batch inside one transaction that it
 * commits only when findFailedResult finds no failed result.
 */
package cn.soldalix.hn.yhqjyj.logic.content;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.SystemClock;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CCourseLogic;
import cn.soldalix.groups.logic.ChatSyncHelper;
import cn.soldalix.groups.logic.CourseLogic;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.database.MainDatabaseHelper;
import cn.soldalix.groups.logic.database.MsgCacheDbHelper;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.DbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One provider instance keeps a single SQLiteDatabase handle and a cache of known per-group table
 * names. getDatabase, isTableAttached and applyBatch are synchronized on this instance, so a
 * running batch holds the lock while its operations execute.
 */
public class MGProvider extends ContentProvider {
    /**
     * Thrown from the default branch of every switch. delete, query and update catch it first and
     * rethrow it unchanged, so it is never wrapped or, in query, swallowed like other runtime
     * errors.
     */
    public static class UnknownUriException extends IllegalArgumentException {
        public UnknownUriException(String detailMessage) {
            super(detailMessage);
        }
    }
    private static final String TAG = "MGProvider";

    /**
     * Position matters because a match code shifted right by TYPE_SHIFT indexes this array: "pmi"
     * is registered as 18 << 8 = 4608, and 4608 >> 8 = 18 gives "PersonMemoInfo". Inserting or
     * reordering entries moves every base code to another table, so a new table belongs at the end
     * with a matching addURI.
     */
    private static final String[] tableNames = new String[] {
            "LoginAccount",       // 0
            "User",               // 1
            "MGroup",             // 2
            "GroupRelation",      // 3
            "Message",            // 4
            "Attachment",         // 5
            "Reply",              // 6
            "MsgMember",          // 7
            "GroupAppRelation",   // 8
            "MetaData",           // 9
            "IMSession",          // 10
            "IMMsg",              // 11
            "Praise",             // 12
            "Notify",             // 13
            "Unread",             // 14
            "CourseMessage",      // 15
            "CCourseMessage",     // 16
            "MsgCache",           // 17
            "PersonMemoInfo",     // 18
            "SysMsg",             // 19
            "WMRMsg",             // 20
            "MPosition",          // 21
            "App",                // 22
            "DMIds",              // 23
            "MsgTime",            // 24
            "Children",           // 25
            "AddressDate",        // 26
            "Praxis",             // 27
            "PraxisAnswer",       // 28
            "OnlineServer"        // 29
    };

	/**
	 * Shared by all instances and filled once in the static block. match returns
	 * UriMatcher.NO_MATCH (-1) for unknown paths, and -1 >> 8 is still -1; that code reaches the
	 * default branch and throws before tableNames is indexed.
	 */
	protected static final UriMatcher uriMatcher;
    // the high bits of a match code are the index into tableNames
    private static final int TYPE_SHIFT = 8;

    /**
     * Names that isTableAttached has confirmed to exist. The list is created on the first hit and
     * is only ever added to, so each name costs one existence check per provider instance.
     */
    private ArrayList<String> attachedTableNames;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "la",
                0 << TYPE_SHIFT);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "u",
                1 << TYPE_SHIFT);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "g",
                2 << TYPE_SHIFT);
        // Code 513 is handled only by query, as a join of MGroup and GroupRelation. delete, insert
        // and update have no case for it and throw UnknownUriException.
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "g"
                + "/my_r", (2 << TYPE_SHIFT) + 1);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj",
                "gr", 3 << TYPE_SHIFT);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "m",
                4 << TYPE_SHIFT);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "m"
                +"/gno/*", (4 << TYPE_SHIFT) + 1);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "m"
                + "/ps", (4 << TYPE_SHIFT) + 2);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "m"
                + "/sub", (4 << TYPE_SHIFT) + 3);
        // Codes 1280 to 1283 address Attachment, AttachmentIm, AttachmentCourse and
        // AttachmentCCourse. Only the base code 1280 reaches its table through tableNames; each
        // switch names the other three tables explicitly.
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "atta",
                5 << TYPE_SHIFT);

        uriMatcher.addURI("cn.soldalix.hn.yhqjyj",
                "iatta",
                (5 << TYPE_SHIFT) + 1);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj",
                "catta",
                (5 << TYPE_SHIFT) + 2);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj",
                "ccatta",
                (5 << TYPE_SHIFT) + 3);

        // 1284 exists only in query, where it joins Attachment with the group's message table.
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "atta"
                + "/gno/*", (5 << TYPE_SHIFT) + 4);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "r",
                (6 << TYPE_SHIFT) + 0);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "cr",
                (6 << TYPE_SHIFT) + 1);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "ccr",
                (6 << TYPE_SHIFT) + 2);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "r" + "/gno/*",
                (6 << TYPE_SHIFT) + 3);

        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "mm",
                (7 << TYPE_SHIFT) + 0);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "mm" + "/gno/*",
                (7 << TYPE_SHIFT) + 1);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "gar",
                (8 << TYPE_SHIFT) + 0);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "gar"+"/app",
                (8 << TYPE_SHIFT) + 1);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "mt",
                (9 << TYPE_SHIFT) + 0);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "is",
                (10 << TYPE_SHIFT) + 0);
        // 2561 is an upsert handled only by update. It writes mTime and, when no row matches,
        // inserts a new session.
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "is"+"/update_or_insert",
                (10 << TYPE_SHIFT) + 1);
        // 2562 and 2563 are query-only joins that attach one message per session, taken from IMMsg
        // and from IMMailBox respectively.
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "is"+"/join_last_msg",
                (10 << TYPE_SHIFT) + 2);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "is"+"/join_last_mb",
                (10 << TYPE_SHIFT) + 3);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "im",
                (11 << TYPE_SHIFT) + 0);
        // In every "limit/#" pattern, query reads the "#" segment back as the SQL LIMIT text.
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "im"
                + "/limit/#", (11 << TYPE_SHIFT) + 1);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "im/a",
                (11 << TYPE_SHIFT) + 2);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "im/a"
                + "/limit/#", (11 << TYPE_SHIFT) + 3);
        // 2820 and 2821 resolve a per-group IM table through ChatSyncHelper.getImTableName. Only
        // 2820 is accepted by delete, insert and update.
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "im/gno"
                + "/*", (11 << TYPE_SHIFT) + 4);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "im/gno"
                + "/*/limit/#", (11 << TYPE_SHIFT) + 5);
        // 2822 and 2823 ("gno_a") are query-only and join the per-group IM table with
        // AttachmentIm.
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "im/gno_a"
                + "/*", (11 << TYPE_SHIFT) + 6);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "im/gno_a"
                + "/*/limit/#", (11 << TYPE_SHIFT) + 7);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "im/mb",
                (11 << TYPE_SHIFT) + 8);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "im/mb_a",
                (11 << TYPE_SHIFT) + 9);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "im/mb_a"
                + "/limit/#", (11 << TYPE_SHIFT) + 10);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "im/mb"
                + "/limit/#", (11 << TYPE_SHIFT) + 11);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "im/gb"
                + "/*", (11 << TYPE_SHIFT) + 12);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "im/live",
                (11 << TYPE_SHIFT) + 13);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "im/live"
                + "/limit/#", (11 << TYPE_SHIFT) + 14);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "pr",
                (12 << TYPE_SHIFT) + 0);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "pr" +"/gno/*",
                (12 << TYPE_SHIFT) + 1);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "ntf",
                (13 << TYPE_SHIFT) + 0);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "ntf" +"/gno/*",
                (13 << TYPE_SHIFT) + 1);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "ur",
                (14 << TYPE_SHIFT) + 0);
        // The Unread variants split by operation. query handles the grouped reads 3585, 3588 and
        // 3589, and update handles 3586, 3587 and 3590. insert and delete accept none of them,
        // only the base code 3584.
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "ur" +"/group_by_gno_and_type",
                (14 << TYPE_SHIFT) + 1);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "ur" +"/ius",
                (14 << TYPE_SHIFT) + 2);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "ur" +"/update_or_insert",
                (14 << TYPE_SHIFT) + 3);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "ur" +"/gb/*",
                (14 << TYPE_SHIFT) + 4);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj",
                "ur" +"/group_by_subscriber_no",
                (14 << TYPE_SHIFT) + 5);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj",
                "ur" +"/update_subscriber",
                (14 << TYPE_SHIFT) + 6);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "cm",
                (15 << TYPE_SHIFT) + 0);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj",
                "cm" +"/cno/*",
                (15 << TYPE_SHIFT) + 1);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "ccm",
                (16 << TYPE_SHIFT) + 0);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "ccm" +"/cno/*",
                (16 << TYPE_SHIFT) + 1);
        // 153 is past the end of tableNames, so this code (153 << 8 = 39168) must never reach a
        // tableNames lookup. Only query handles it, through DbUtils.queryTableNames.
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj",
                "queryTableNames"+"/*", (153 << TYPE_SHIFT));
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "mc",
                (17 << TYPE_SHIFT));
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "mc/s",
                (17 << TYPE_SHIFT) + 1);
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "pmi",
                (18 << TYPE_SHIFT));
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "smsg",
                (19 << TYPE_SHIFT));
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "wmrm",
                (20 << TYPE_SHIFT));
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "mp",
                (21 << TYPE_SHIFT));
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "app",
                (22 << TYPE_SHIFT));
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "dmi",
                (23 << TYPE_SHIFT));
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "mti",
                (24 << TYPE_SHIFT));
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "lch",
                (25 << TYPE_SHIFT));
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "ad",
                (26 << TYPE_SHIFT));
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "pra",
                (27 << TYPE_SHIFT));
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "praa",
                (28 << TYPE_SHIFT));
        uriMatcher.addURI("cn.soldalix.hn.yhqjyj", "onSer",
                (29 << TYPE_SHIFT));
	}

    /**
     * Opened on first use by getDatabase and then reused for the provider's lifetime; nothing in
     * this class closes it.
     */
    private SQLiteDatabase database;

    /**
     * Opens the main database once, then the message-cache database, and attaches the cache file
     * to the main connection as schema MsgCache. SQL on this one handle can then reach tables in
     * both files. Later calls return the cached handle without repeating the attach.
     */
    private synchronized SQLiteDatabase getDatabase(Context context) {
        if (database != null) {
            return database;
        }
        try {
            database = MainDatabaseHelper.getInstance(context).getWritableDatabase();
        } catch (SQLiteException e) {
            AppLogger.error("MGProvider", "getDatabase DBHelper error", e);
            String message = e.getMessage();
            // Only a failure whose message mentions "read/write" triggers recovery. Both database
            // files are deleted, so stored data is lost, and the main database is reopened. Any
            // other SQLiteException, or one with a null message, is rethrown.
            if (message != null && message.contains("read/write")) {
                getContext().getDatabasePath("MainV2.db").delete();
                getContext().getDatabasePath("MsgCacheV2.db").delete();
                database = MainDatabaseHelper.getInstance(context).getWritableDatabase();
            } else {
                throw e;
            }
        }
        database.setLockingEnabled(true);

        // The cache database is opened here only to learn its file path for ATTACH; the db2 handle
        // is not kept afterwards.
        SQLiteDatabase db2;
        try {
            db2 = MsgCacheDbHelper.getInstance(context).getWritableDatabase();
        } catch (SQLiteException e) {
            AppLogger.error("MGProvider", "getDatabase MsgCacheDBHelper error", e);
            String message = e.getMessage();
            if (message != null && message.contains("read/write")) {
                getContext().getDatabasePath("MainV2.db").delete();
                getContext().getDatabasePath("MsgCacheV2.db").delete();
                // Both files were just deleted, so the main handle opened above points at a
                // removed file. It is reopened before the cache database is retried.
                database = MainDatabaseHelper.getInstance(context).getWritableDatabase();
                db2 = MsgCacheDbHelper.getInstance(context).getWritableDatabase();
            } else {
                throw e;
            }
        }
        db2.setLockingEnabled(true);

        // The path is wrapped in double quotes inside the SQL. The alias MsgCache is the schema
        // name for the cache file's tables on this connection.
        String databasePath = db2.getPath();
        String attachDatabaseSql = "ATTACH \"" + databasePath + "\" AS MsgCache";
        database.execSQL(attachDatabaseSql);

        return database;
    }

    /**
     * Reports whether a table exists, consulting the cache first and otherwise asking
     * DbUtils.tableExists. A positive answer is cached and a negative one is not, so a table
     * created later, for example by insert, is found on a subsequent call.
     */
    private synchronized boolean isTableAttached(SQLiteDatabase db, String tableName) {
        if (attachedTableNames == null || !attachedTableNames.contains(tableName)) {
            if (DbUtils.tableExists(db, tableName)) {
                if (attachedTableNames == null) {
                    attachedTableNames = new ArrayList<String>();
                }
                attachedTableNames.add(tableName);
            } else {
                // Nothing is recorded for a missing table, so the next call checks the database
                // again.
                return false;
            }
        }
        return true;
    }

    /**
     * The appended path is "queryTableNames/<name>", the pattern registered with code 39168. query
     * passes its trailing segment to DbUtils.queryTableNames.
     */
    public static Uri buildTableNamesUri(String tableName) {
        return Uri.withAppendedPath(DbTables.CONTENT_URI, "queryTableNames/" + tableName);
    }

    /**
     * True when findFailedResult flags no result in the array. An empty array counts as success,
     * and a null array throws NullPointerException in the loop.
     */
    public static boolean isBatchSuccessful(ContentProviderResult[] results) {
        return findFailedResult(results) == null;
    }

    /**
     * Gives the same answer as isBatchSuccessful under a second name.
     */
    public static boolean isAllSucceeded(ContentProviderResult[] results) {
        return isBatchSuccessful(results);
    }

    /**
     * Scans the results in order and returns the first one that looks failed. An insert result is
     * flagged when its URI ends in "-1", which insert builds when SQLiteDatabase.insert returns -1
     * or no table name resolves. An update or delete result is flagged when its count is negative.
     */
    private static ContentProviderResult findFailedResult(ContentProviderResult[] results) {
        for (ContentProviderResult result : results) {
            // Insert results carry a uri and leave count null, while update and delete results
            // carry a count and leave uri null, so each test guards its own field against null.
            if ((result.uri != null && "-1".equals(result.uri.getLastPathSegment())) ||
                    (result.count != null && result.count < 0)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Runs the whole batch in one transaction on the shared handle. super.applyBatch sends each
     * operation to this provider's insert, update or delete, which reuse the same database and so
     * join the transaction. If any result is flagged, the transaction is left unmarked and rolls
     * back, yet the results are still returned without an exception, so callers must check
     * isBatchSuccessful.
     */
    @Override
    public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = getDatabase(getContext());
        long start = SystemClock.uptimeMillis();
        try {
            // The transaction begins before the operations run, so their writes become durable
            // only once setTransactionSuccessful is reached below.
            db.beginTransaction();
            ContentProviderResult[] results = super.applyBatch(operations);
            ContentProviderResult result = findFailedResult(results);
            // Example: an insert whose group number resolved to no table returns a URI ending in
            // "/-1", so every earlier write in the batch is rolled back.
            if (result != null) {
                AppLogger.warn("MGProviderBatch",
                        "applyBatch failed cause result.uri.endsWith(-1):" + (result.uri != null && "-1".equals(result.uri.getLastPathSegment())) + ", result.count<0:" + (result.count != null && result.count < 0));
            } else {
                db.setTransactionSuccessful();
            }
            return results;
        } catch (OperationApplicationException e) {
            // An OperationApplicationException is logged and rethrown. The finally block still
            // ends the transaction without success, so nothing from the batch persists.
            AppLogger.error("MGProviderBatch", "applyBatch error.", e);
            throw e;
        } finally {
            // Always runs, committing only if setTransactionSuccessful was called and rolling back
            // otherwise.
            db.endTransaction();
        }
    }

	/**
	 * Deletes rows for the matched URI and returns the number removed. Base codes use their
	 * tableNames entry and fixed variants name their table directly. Per-group variants delete
	 * only when the resolved table exists and return 0 otherwise. Runtime failures are rethrown as
	 * a new RuntimeException that carries the URI, selection and arguments.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int effect = 0;
		Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
		int match = uriMatcher.match(uri);

		// Only the base-code cases read this index; for example, 1792 >> 8 = 7 selects
		// "MsgMember".
		int tableIndex = match >> TYPE_SHIFT;
        boolean notifyAll = false;
        // a trailing "d'n" selection argument suppresses the change notification
        if (selectionArgs != null && selectionArgs.length > 0 &&
                "d'n".equals(selectionArgs[selectionArgs.length - 1])) {
            // notifyAll set to true means the notifyChange at the end is skipped.
            notifyAll = true;
            // The marker is stripped so that it is not bound to a placeholder. ["42", "d'n"]
            // becomes ["42"], and a lone ["d'n"] becomes null, which then requires a selection
            // with no "?".
            if (selectionArgs.length - 1 > 0) {
                String[] selectionArgsNew = new String[selectionArgs.length - 1];
                System.arraycopy(selectionArgs, 0, selectionArgsNew, 0, selectionArgs.length - 1);
                selectionArgs = selectionArgsNew;
            } else {
                selectionArgs = null;
            }
        } else {
            notifyAll = false;
        }
		try {
			switch (match) {
                // Base codes are index << 8 with variant 0, so the table comes straight from
                // tableNames. This list must include every index whose table should allow
                // deletion.
                case 0:
                case 256:
                case 512: // Group
                case 768: // GroupRelation
                case 1024:
                case 1280:
                case 1536:
                case 1792:  // MsgMember
                case 2048:
                case 2304:
                case 2560: // IMSession
                case 2816:
                case 3072:
                case 3328: // Notify
                case 3584: // Unread

                case 3840:
                case 4096: // CCourseMessage
                case 4352: // MsgCache
                case 4608: // PersonMemoTable
                case 4864: // SysMsgTable
                case 5120:
                case 5376:
                case 5632:
                case 5888: // DMMsgTable
                case 6144: // MTINoReadTable
                case 6400:
                case 6656:
                case 6912:
                case 7168:
                case 7424:
					effect = db.delete(tableNames[tableIndex], selection,
							selectionArgs);
					break;
                // The last path segment is a group number. If it yields no table name, or the
                // table does not exist, nothing is deleted, effect stays 0 and no notification is
                // sent.
                case 1025: { // X Message
                    String tableName = MessageService2.getMessageTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        effect = db.delete(tableName, selection, selectionArgs);
                    }
                    break;
                }
                // These fixed variants address tables outside tableNames by their names.
                case 1026:
                    effect = db.delete("Message_PS", selection, selectionArgs);
                    break;
                case 1027:
                    effect = db.delete("Message_SUB", selection, selectionArgs);
                    break;
                case 1281:
                    effect = db.delete("AttachmentIm", selection, selectionArgs);
                    break;
                case 1282:
                    effect = db.delete("AttachmentCourse", selection, selectionArgs);
                    break;
                case 1283:
                    effect = db.delete("AttachmentCCourse", selection, selectionArgs);
                    break;
                case 1537: // Reply
                    effect = db.delete("ReplyCourse", selection, selectionArgs);
                    break;
                case 1538: // Reply
                    effect = db.delete("ReplyCCourse", selection, selectionArgs);
                    break;
                case 1539: {
                    String tableName = MessageService2.getReplyTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        effect = db.delete(tableName, selection, selectionArgs);
                    }
                    break;
                }
                case 1793: {
                    String tableName = MessageService2.getMsgMemberTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        effect = db.delete(tableName, selection, selectionArgs);
                    }
                    break;
                }
                // Deletes from the per-group IM table; the limit and gno_a IM variants are not
                // accepted by delete.
                case 2820: {
                    String tableName = ChatSyncHelper.getImTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        effect = db.delete(tableName, selection, selectionArgs);
                    }
                    break;
                }
                case 2824: // IMMailBox
                    effect = db.delete("IMMailBox", selection, selectionArgs);
                    break;
                case 2829: // IMMsgLive
                    effect = db.delete("IMMsgLive", selection, selectionArgs);
                    break;
                case 3073: {
                    String tableName = MessageService2.getPraiseTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        effect = db.delete(tableName, selection, selectionArgs);
                    }
                    break;
                }
                case 3329: {
                    String tableName = MessageService2.getNotifyTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        effect = db.delete(tableName, selection, selectionArgs);
                    }
                    break;
                }
                case 3841: { // CourseMessage
                    String tableName = CourseLogic.getCourseMessageTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        effect = db.delete(tableName, selection, selectionArgs);
                    }
                    break;
                }
                case 4097: { // CCourseMessage
                    String tableName = CCourseLogic.getCCourseMessageTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        effect = db.delete(tableName, selection, selectionArgs);
                    }
                    break;
                }
                case 4353: // MsgCacheSearch
                    effect = db.delete("MsgCacheSearch", selection, selectionArgs);
                    break;
				// Any code without a case here throws, including the query-only ones such as 513
				// or 2821.
				default:
					throw new UnknownUriException("Unknown URI: " + uri);
			}

		} catch (UnknownUriException unknownUriException) {
            // Rethrown as is, so the routing error is not wrapped by the generic handler below.
            throw unknownUriException;
		} catch (RuntimeException runtimeException) {
            // The report quotes the URI, the selection and the arguments, which are shown as they
            // were after the marker was stripped.
            String message = String.format("Delete error/uri:%s, selection:%s, selectionArgs:%s", uri, selection, selectionArgs != null ? Arrays.toString(selectionArgs) : selectionArgs);
            AppLogger.error(TAG, message, runtimeException);
            RuntimeException e = new RuntimeException(StringUtils.concat(message, "\n", runtimeException.getMessage()));
            // The new exception copies the original stack trace, so logs point at the failing
            // SQLite call while the message gains the query context.
            e.setStackTrace(runtimeException.getStackTrace());
            throw e;
        }
		// Only real changes notify. A delete that matched no rows sends nothing, and neither does
		// a call that carried the marker.
		if (effect > 0 && !notifyAll) {
            context.getContentResolver().notifyChange(uri, null);
		}
		return effect;
	}

	/**
	 * No MIME type is reported for any URI.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Inserts one row and returns the URI with the new row id appended. Per-group variants resolve
	 * the table from the last path segment and create it through MainDatabaseHelper when it does
	 * not exist yet, so the first insert for a group builds that group's table. Unlike delete and
	 * update, this method does not catch exceptions, so failures reach the caller unwrapped.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {

        Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
		int match = uriMatcher.match(uri);

        Uri insertUri = null;
        long id = -1;
        int tableIndex = match >> TYPE_SHIFT;
        boolean notifyAll = false;
        // The marker's value is unboxed directly, so it must convert to a Boolean. The key is then
        // removed so it is never written as a column, which also changes the caller's
        // ContentValues.
        if (values.containsKey("d'n")) {
            notifyAll = values.getAsBoolean("d'n");
            values.remove("d'n");
        }
		switch (match) {
            case 0:
            case 256:
            case 512: // Group
            case 768: // GroupRelation
            case 1024:
            case 1280:
            case 1536:
            case 1792:  // MsgMember
            case 2048:
            case 2304:
            case 2560: // IMSession
            case 2816:
            case 3072:
            case 3328: // Notify
            case 3584: // Unread
            case 3840:
            case 4096: // CCourseMessage
            case 4352: // MsgCache
            case 4608: // PersonMemoTable
            case 4864: // SysMsgTable
            case 5120:
            case 5376:
            case 5632:
            case 5888: // DMMsgTable
            case 6144: // MTINoReadTable
            case 6400:
            case 6656:
            case 6912:
            case 7168:
            case 7424:
                // SQLiteDatabase.insert returns -1 on failure instead of throwing. A failed insert
                // therefore still yields a URI ending in /-1, which findFailedResult treats as
                // failed.
                id = db.insert(tableNames[tableIndex], null, values);
                insertUri = ContentUris.withAppendedId(uri, id);
                break;
            // If the group number maps to no table name, id stays -1 and the returned URI ends in
            // -1.
            case 1025: { // X Message
                String tableName = MessageService2.getMessageTableName(uri.getLastPathSegment());
                if (tableName != null) {
                    // Creating the table does not add it to attachedTableNames; the next
                    // isTableAttached call finds it and caches it then.
                    if (!isTableAttached(db, tableName)) {
                        MainDatabaseHelper.createMessageTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                insertUri = ContentUris.withAppendedId(uri, id);
                break;
            }
            case 1026:
                id = db.insert("Message_PS", null, values);
                insertUri = ContentUris.withAppendedId(uri, id);
                break;
            case 1027:
                id = db.insert("Message_SUB", null, values);
                insertUri = ContentUris.withAppendedId(uri, id);
                break;
            case 1281:
                id = db.insert("AttachmentIm", null, values);
                insertUri = ContentUris.withAppendedId(uri, id);
                break;
            case 1282:
                id = db.insert("AttachmentCourse", null, values);
                insertUri = ContentUris.withAppendedId(uri, id);
                break;
            case 1283:
                id = db.insert("AttachmentCCourse", null, values);
                insertUri = ContentUris.withAppendedId(uri, id);
                break;
            case 1537: // Reply
                id = db.insert("ReplyCourse", null, values);
                insertUri = ContentUris.withAppendedId(uri, id);
                break;
            case 1538: // Reply
                id = db.insert("ReplyCCourse", null, values);
                insertUri = ContentUris.withAppendedId(uri, id);
                break;
            case 1539: {
                String tableName = MessageService2.getReplyTableName(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!isTableAttached(db, tableName)) {
                        MainDatabaseHelper.createReplyTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                insertUri = ContentUris.withAppendedId(uri, id);
                break;
            }
            case 1793: {
                String tableName = MessageService2.getMsgMemberTableName(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!isTableAttached(db, tableName)) {
                        MainDatabaseHelper.createMsgMemberTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                insertUri = ContentUris.withAppendedId(uri, id);
                break;
            }
            case 2820: {
                String tableName = ChatSyncHelper.getImTableName(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!isTableAttached(db, tableName)) {
                        MainDatabaseHelper.createIMMsgTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                insertUri = ContentUris.withAppendedId(uri, id);
                break;
            }
            case 2824: // IMMailBox
                id = db.insert("IMMailBox", null, values);
                insertUri = ContentUris.withAppendedId(uri, id);
                break;
            case 2829: // IMMsgLive
                id = db.insert("IMMsgLive", null, values);
                insertUri = ContentUris.withAppendedId(uri, id);
                break;
            case 3073: {
                String tableName = MessageService2.getPraiseTableName(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!isTableAttached(db, tableName)) {
                        MainDatabaseHelper.createMsgMemberTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                insertUri = ContentUris.withAppendedId(uri, id);
                break;
            }
            case 3329: {
                String tableName = MessageService2.getNotifyTableName(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!isTableAttached(db, tableName)) {
                        MainDatabaseHelper.createMessageTables(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                insertUri = ContentUris.withAppendedId(uri, id);
                break;
            }
            // Course message tables are named by CourseLogic and CCourseLogic and are created on
            // demand, like the message tables above.
            case 3841: { // CourseMessage
                String tableName = CourseLogic.getCourseMessageTableName(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!isTableAttached(db, tableName)) {
                        MainDatabaseHelper.createCourseMessageTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                insertUri = ContentUris.withAppendedId(uri, id);
                break;
            }
            case 4097: { // CCourseMessage
                String tableName = CCourseLogic.getCCourseMessageTableName(uri.getLastPathSegment());
                if (tableName != null) {
                    if (!isTableAttached(db, tableName)) {
                        MainDatabaseHelper.createCCourseMessageTable(db, tableName);
                    }
                    id = db.insert(tableName, null, values);
                }
                insertUri = ContentUris.withAppendedId(uri, id);
                break;
            }
            case 4353: // MsgCacheSearch
                id = db.insert("MsgCacheSearch", null, values);
                insertUri = ContentUris.withAppendedId(uri, id);
                break;
			// Unmatched URIs throw. Because insert has no try block, this exception and any SQL
			// error reach the caller unwrapped.
			default:
				throw new UnknownUriException("Unknown URI: " + uri);
		}

		// id > 0 is the success test, so a failed insert (-1) never notifies. The marker
		// suppresses the notification even when the insert succeeds.
		if (id > 0 && !notifyAll) {
            context.getContentResolver().notifyChange(uri, null);
		}
		return insertUri == null ? ContentUris.withAppendedId(uri, id) : insertUri;
	}

	/**
	 * Logs creation at error level and does no setup. getDatabase opens the database lazily on the
	 * first query, insert, update, delete or batch.
	 */
	@Override
	public boolean onCreate() {
		AppLogger.error(TAG, "onCreate");
		return false;
	}

	/**
	 * Returns a cursor for the matched URI, or null when a per-group table does not resolve or
	 * does not exist. Several variants build joins with SQLiteQueryBuilder or take LIMIT or GROUP
	 * BY text from the URI. Runtime errors other than UnknownUriException are logged and not
	 * rethrown, so callers also get null after a failed query.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = getDatabase(getContext());
		int match = uriMatcher.match(uri);

        Cursor cursor = null;
		int tableIndex = match >> TYPE_SHIFT;
		long start = SystemClock.elapsedRealtime();
        try {
			switch (match) {
                // 513 comes first, so the locals queryBuilder and tables are declared here. All
                // cases share one switch scope and later cases reassign these locals, so moving
                // this case means redeclaring them.
                case 513:
                    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                    StringBuilder tables = new StringBuilder();
                    // Each group is paired with the GroupRelation rows for the same number and
                    // user whose pId equals their own userId. Groups with no such row still
                    // appear, with null relation columns.
                    tables.append("MGroup LEFT JOIN GroupRelation ON GroupRelation.gNo=MGroup.number AND GroupRelation.pId=GroupRelation.userId AND GroupRelation.userId=MGroup.userId");

                    queryBuilder.setTables(tables.toString());
                    cursor = queryBuilder.query(db, projection, selection,
                            selectionArgs, null, null, sortOrder, null);
                    return cursor;
                // Base codes read their tableNames entry directly, using the caller's projection,
                // selection and sort order.
                case 0:
                case 256:
                case 512: // Group
                case 768: // GroupRelation
                case 1024:
                case 1280:
                case 1536:
                case 1792: // MsgMember
                case 2048:
                case 2304:
                case 2560: // IMSession
                case 2816:
                case 3072:
                case 3328: // Notify
                case 3584: // Unread

                case 3840:
                case 4096: // CCourseMessage
                case 4352: // MsgCache
                case 4608: // PersonMemo
                case 4864: // Sys_Msg
                case 5120:
                case 5376:
                case 5632:
                case 5888: // DMMsgTable
                case 6144: // MTINoReadTable
                case 6400:
                case 6656:
                case 6912:
                case 7168:
                case 7424:
                    cursor = db.query(tableNames[tableIndex], projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                // Returns null when the group's message table is unknown or absent.
                case 1025: { // X Message
                    String tableName = MessageService2.getMessageTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        cursor = db.query(tableName, projection, selection,
                                selectionArgs, null, null, sortOrder);
                    }
                    break;
                }
                case 1026:
                    cursor = db.query("Message_PS", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 1027:
                    cursor = db.query("Message_SUB", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 1281:
                    cursor = db.query("AttachmentIm", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 1282:
                    cursor = db.query("AttachmentCourse", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 1283:
                    cursor = db.query("AttachmentCCourse", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                // 1284 takes the group number from the last segment to pick the message table.
                // Columns that both joined tables share, such as msgId, need a table prefix in the
                // projection and selection.
                case 1284: {
                    String tableName = MessageService2.getMessageTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        // Attachment LEFT JOIN the message table on msgId and userId
                        StringBuilder table = new StringBuilder();
                        table.append("Attachment LEFT JOIN ")
                                .append(tableName).append(" ON Attachment.msgId=")
                                .append(tableName).append(".msgId AND Attachment.userId=")
                                .append(tableName).append(".userId");

                        SQLiteQueryBuilder queryBuilder1 = new SQLiteQueryBuilder();
                        queryBuilder1.setTables(table.toString());
                        cursor = queryBuilder1.query(db, projection, selection,
                                selectionArgs, null, null, sortOrder);
                    }
                    break;
                }
                case 1537: // Reply
                    cursor = db.query("ReplyCourse", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 1538: // Reply
                    cursor = db.query("ReplyCCourse", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case 1539: {
                    String tableName = MessageService2.getReplyTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        cursor = db.query(tableName, projection, selection,
                                selectionArgs, null, null, sortOrder);
                    }
                    break;
                }
                case 1793: {
                    String tableName = MessageService2.getMsgMemberTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        cursor = db.query(tableName, projection, selection,
                                selectionArgs, null, null, sortOrder);
                    }
                    break;
                }
                case 2049: // 1对多关系表--》关联查询
                    queryBuilder = new SQLiteQueryBuilder();
                    tables = new StringBuilder();
                    // Every GroupAppRelation row is kept and paired with the App row that has the
                    // same type and user.
                    tables.append("GroupAppRelation LEFT JOIN App ON App.type=GroupAppRelation.type AND App.userId=GroupAppRelation.userId");

                    queryBuilder.setTables(tables.toString());
                    cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
                    return cursor;
                // Lists sessions together with one chosen message from IMMsg. The subquery picks
                // one msgId per cId, joins it to the session through wuId, and the outer join then
                // pulls the full IMMsg row.
                case 2562:
                    queryBuilder = new SQLiteQueryBuilder();
                    tables = new StringBuilder();
                    // The "?" inside the FROM clause comes before any placeholder in selection.
                    // The first selectionArgs entry therefore binds to this userId, and the
                    // caller's own arguments must follow it.
                    tables.append("IMSession LEFT JOIN (SELECT msgId,cId FROM (SELECT msgId,cId FROM IMMsg WHERE userId=? ORDER BY cId,rTime ASC,_id ASC) GROUP BY cId) A ON A.cId=wuId LEFT JOIN IMMsg ON IMMsg.msgId=A.msgId AND IMMsg.userId=IMSession.userId");

                    queryBuilder.setTables(tables.toString());
                    cursor = queryBuilder.query(db, projection, selection,
                            selectionArgs, null, null, sortOrder, null);
                    return cursor;
                case 2563:
                    queryBuilder = new SQLiteQueryBuilder();
                    tables = new StringBuilder();
                    // Same shape, but reading IMMailBox, aliased as IMMsg so that column names
                    // written for 2562 work unchanged. Here too the first selection argument binds
                    // the subquery's userId.
                    tables.append("IMSession LEFT JOIN (SELECT msgId,cId FROM (SELECT msgId,cId FROM IMMailBox WHERE userId=? ORDER BY cId,rTime ASC,_id ASC) GROUP BY cId) A ON A.cId=wuId LEFT JOIN IMMailBox AS IMMsg ON IMMsg.msgId=A.msgId AND IMMsg.userId=IMSession.userId");

                    queryBuilder.setTables(tables.toString());
                    cursor = queryBuilder.query(db, projection, selection,
                            selectionArgs, null, null, sortOrder, null);
                    return cursor;

                // The numeric segment is passed as the LIMIT argument of db.query; for example,
                // "im/limit/20" returns at most 20 rows.
                case 2817:
                    cursor = db.query("IMMsg", projection,
                            selection, selectionArgs, null, null, sortOrder,
                            uri.getLastPathSegment());
                    return cursor;
                // IM reads joined with attachments. 2818 and 2825 take nothing from the path, 2819
                // and 2826 add a limit, 2822 adds a group number, and 2823 adds both.
                case 2818:
                case 2819:
                case 2822:
                case 2823:
                case 2825:
                case 2826:{
                    String gno = null;
                    String limit = null;
                    if (match != 2818 && match != 2825) {
                        List<String> pathSegments = uri.getPathSegments();
                        int pathSegmentsSize = pathSegments.size();
                        if (match == 2819) {
                            limit = pathSegments.get(pathSegmentsSize - 1);
                        } else if (match == 2822) {
                            gno = pathSegments.get(pathSegmentsSize - 1);
                        } else if (match == 2826) {
                            limit = pathSegments.get(pathSegmentsSize - 1);
                        } else {
                            // Example: "im/gno_a/G1/limit/50" has the segments [im, gno_a, G1,
                            // limit, 50], so limit is "50" at size - 1 and gno is "G1" at size -
                            // 3.
                            limit = pathSegments.get(pathSegmentsSize - 1);
                            gno = pathSegments.get(pathSegmentsSize - 3);
                        }
                    }

                    String tableName = null;
                    // A group number that maps to no table, or to a table that does not exist,
                    // returns null before the data query runs.
                    if (gno != null) {
                        tableName = ChatSyncHelper.getImTableName(gno);
                        if (tableName == null) {
                            return cursor;
                        }
                        if (!isTableAttached(db, tableName)) {
                            return cursor;
                        }
                    }

                    // Without a group number, the query reads a shared table: IMMailBox for the
                    // mailbox codes 2825 and 2826, and IMMsg otherwise.
                    if (tableName == null) {
                        if (match == 2825 || match == 2826) {
                            tableName = "IMMailBox";
                        } else {
                            tableName = "IMMsg";
                        }
                    }
                    queryBuilder = new SQLiteQueryBuilder();
                    tables = new StringBuilder();
                    // The chosen table is aliased IMMsg and AttachmentIm is aliased Attachment, so
                    // one projection works for every source table. Messages without attachments
                    // still appear, with null attachment columns.
                    tables.append(String.format(
                            // Im表 LEFT JOIN Attachment
                            "%1$s AS IMMsg LEFT JOIN AttachmentIm AS Attachment ON Attachment.msgId=IMMsg.msgId AND Attachment.userId=IMMsg.userId",
                            tableName));

                    queryBuilder.setTables(tables.toString());
                    cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
                    return cursor;
                }
                // Plain per-group IM reads without the attachment join. 2821 adds a limit, read
                // from the same positions as in the gno_a case.
                case 2820:
                case 2821: {
                    List<String> pathSegments = uri.getPathSegments();
                    int pathSegmentsSize = pathSegments.size();
                    String limit = null;
                    String gno = null;
                    if (match == 2821) {
                        limit = pathSegments.get(pathSegmentsSize - 1);
                        gno = pathSegments.get(pathSegmentsSize - 3);
                    } else {
                        gno = pathSegments.get(pathSegmentsSize - 1);
                    }
                    String tableName = ChatSyncHelper.getImTableName(gno);
                    if (tableName != null && isTableAttached(db, tableName)) {
                        cursor = db.query(tableName, projection, selection,
                                selectionArgs, null, null, sortOrder, limit);
                    }
                    return cursor;
                }
                case 2824: // IMMailBox
                    cursor = db.query("IMMailBox", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    return cursor;
                // Reads the mailbox, limited by the numeric last segment.
                case 2827:
                    cursor = db.query("IMMailBox", projection,
                            selection, selectionArgs, null, null, sortOrder, uri.getLastPathSegment());
                    return cursor;
                // The last segment is used verbatim as GROUP BY; for example, "im/gb/cId" groups
                // the rows by cId.
                case 2828:
                    cursor = db.query("IMMsg", projection,
                            selection, selectionArgs, uri.getLastPathSegment(), null, sortOrder);
                    return cursor;
                case 2829: // IMMsgLive
                    cursor = db.query("IMMsgLive", projection, selection,
                            selectionArgs, null, null, sortOrder);
				    return cursor;
                // Reads live messages, limited by the numeric last segment.
                case 2830: // IMMsgLive
                    cursor = db.query("IMMsgLive", projection, selection,
                            selectionArgs, null, null, sortOrder, uri.getLastPathSegment());
                    return cursor;
                case 3073: {
                    String tableName = MessageService2.getPraiseTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        cursor = db.query(tableName, projection, selection,
                                selectionArgs, null, null, sortOrder);
                    }
                    break;
                }
                case 3329: {
                    String tableName = MessageService2.getNotifyTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        cursor = db.query(tableName, projection, selection,
                                selectionArgs, null, null, sortOrder);
                    }
                    break;
                }
                // Rows are grouped by gno and type and kept only where C_COUNT > 0, so the
                // projection or the table must supply a C_COUNT column or alias.
                case 3585:
                    cursor = db.query("Unread", projection, selection,
                            selectionArgs, "gno,type",
                            "C_COUNT>0", sortOrder);
                    return cursor;
                // GROUP BY comes from the last path segment. The caller's sortOrder is ignored
                // because null is passed for ORDER BY.
                case 3588:
                    cursor = db.query("Unread", projection, selection,
                            selectionArgs, uri.getLastPathSegment(), null, null);
                    return cursor;
                // Rows are grouped by gno and returned in the caller's order.
                case 3589:
                    cursor = db.query("Unread", projection, selection,
                            selectionArgs, "gno",
                            null, sortOrder);
                    return cursor;
                case 3841: { // CourseMessage
                    String tableName = CourseLogic.getCourseMessageTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        cursor = db.query(tableName, projection, selection,
                                selectionArgs, null, null, sortOrder);
                    }
                    break;
                }
                case 4097: { // CCourseMessage
                    String tableName = CCourseLogic.getCCourseMessageTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        cursor = db.query(tableName, projection, selection,
                                selectionArgs, null, null, sortOrder);
                    }
                    break;
                }
                case 4353: // MsgCacheSearch
                    cursor = db.query("MsgCacheSearch", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    return cursor;
                // 39168 is 153 << 8. The last segment is the table name handed to
                // DbUtils.queryTableNames.
                case 39168:
                    cursor = DbUtils.queryTableNames(db, uri.getLastPathSegment());
				    return cursor;
				default:
					throw new UnknownUriException("Unknown URI: " + uri);
			}
		} catch (UnknownUriException unknownUriEx) {
            throw unknownUriEx;
		} catch (RuntimeException runtimeEx) {
            AppLogger.error(TAG, String.format("Query error/uri:%s, selection:%s, selectionArgs:%s", uri, selection, selectionArgs != null ? Arrays.toString(selectionArgs) : selectionArgs), runtimeEx);
        }

		return cursor;
	}

    /**
     * Updates rows for the matched URI and returns the count. Besides plain updates, it handles
     * three upserts (2561, 3587 and 4608) that insert when nothing matched. The first two insert
     * through this provider's insert, which sends its own notification. Runtime failures are
     * wrapped as in delete.
     */
    @Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

        int effect = 0;
		Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
		int match = uriMatcher.match(uri);

        int tableIndex = match >> TYPE_SHIFT;
        boolean notifyAll = false;
        // Same marker as in insert: its value is unboxed, then the key is removed so it is not
        // written as a column. The nested inserts below therefore receive values without it and
        // always notify on success.
        if (values.containsKey("d'n")) {
            notifyAll = values.getAsBoolean("d'n");
            values.remove("d'n");
        }
		try {
			switch (match) {
                // Base codes update their tableNames entry. 3586 ("ur/ius") also lands on Unread,
                // because 3586 >> 8 = 14.
                case 0:
                case 256:
                case 512: // Group
                case 768: // GroupRelation
                case 1024:
                case 1280:
                case 1536:
                case 1792: // MsgMember
                case 2048:
                case 2304:
                case 2560: // IMSession
                case 2816:
                case 3072:
                case 3328: // Notify
                case 3584: // Unread
                case 3586:

                // 3840, 4096 and 4608 are not in this group. The first two fall to default and
                // throw, and 4608 has its own upsert case below.
                case 4352: // MsgCache
                case 4864: // SysMsgTable
                case 5120:
                case 5376:
                case 5632:
                case 5888: // DMMsgTable
                case 6144: // MTINoReadTable
                case 6400:
                case 6656:
                case 6912:
                case 7168:
                case 7424:
				    effect = db.update(tableNames[tableIndex], values, selection,
				            selectionArgs);
					break;
                case 1025: { // X Message
                    String tableName = MessageService2.getMessageTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        effect = db.update(tableName, values, selection,
                                selectionArgs);
                    }
                    break;
                }
                case 1026:
                    effect = db.update("Message_PS", values, selection,
                            selectionArgs);
                    break;
                case 1027:
                    effect = db.update("Message_SUB", values, selection,
                            selectionArgs);
                    break;
                case 1281:
                    effect = db.update("AttachmentIm", values, selection,
                            selectionArgs);
                    break;
                case 1282:
                    effect = db.update("AttachmentCourse", values, selection,
                            selectionArgs);
                    break;
                case 1283:
                    effect = db.update("AttachmentCCourse", values, selection,
                            selectionArgs);
                    break;
                case 1537: // Reply
                    effect = db.update("ReplyCourse", values, selection,
                            selectionArgs);
                    break;
                case 1538: // Reply
                    effect = db.update("ReplyCCourse", values, selection,
                            selectionArgs);
                    break;
                case 1539: {
                    String tableName = MessageService2.getReplyTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        effect = db.update(tableName, values, selection,
                                selectionArgs);
                    }
                    break;
                }
                case 1793: {
                    String tableName = MessageService2.getMsgMemberTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        effect = db.update(tableName, values, selection,
                                selectionArgs);
                    }
                    break;
                }
                case 2561:
                    // Only mTime is written to an existing session, whatever else values holds.
                    ContentValues value = new ContentValues(1);
                    value.put("mTime", values.getAsLong("mTime"));
                    effect = db.update("IMSession", value, selection,
                            selectionArgs);
                    // When no session matched, values gains a cTime equal to mTime and is inserted
                    // through DbTables.SessionContract.CONTENT_URI. effect stays 0, so this method
                    // sends no notification of its own on this path.
                    if (effect <= 0) {
                        values.put("cTime", values.getAsLong("mTime"));
                        insert(DbTables.SessionContract.CONTENT_URI, values);
                    }
                    break;
                case 2820: {
                    String tableName = ChatSyncHelper.getImTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        effect = db.update(tableName, values,
                                selection, selectionArgs);
                    }
                    break;
                }
                case 2824: // IMMailBox
                    effect = db.update("IMMailBox", values, selection, selectionArgs);
                    break;
                case 2829: // IMMsgLive
                    effect = db.update("IMMsgLive", values, selection, selectionArgs);
                    break;
                case 3073: {
                    String tableName = MessageService2.getPraiseTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        effect = db.update(tableName, values, selection,
                                selectionArgs);
                    }
                    break;
                }
                case 3329: {
                    String tableName = MessageService2.getNotifyTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        effect = db.update(tableName, values, selection,
                                selectionArgs);
                    }
                    break;
                }
                // Upsert on Unread: when no row matches, the same values are inserted through
                // DbTables.GroupMessageTable.uri, and effect stays at 0 or below.
                case 3587:
                    effect = db.update("Unread", values, selection,
                            selectionArgs);
                    if (effect <= 0) {
                        insert(DbTables.GroupMessageTable.uri, values);
                    }
                    break;
                // A plain Unread update under a separate path.
                case 3590:
                    effect = db.update("Unread", values, selection,
                            selectionArgs);
                    break;
                case 3841: { // CourseMessage
                    String tableName = CourseLogic.getCourseMessageTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        effect = db.update(tableName, values, selection,
                                selectionArgs);
                    }
                    break;
                }
                case 4097: { // CCourseMessage
                    String tableName = CCourseLogic.getCCourseMessageTableName(uri.getLastPathSegment());
                    if (tableName != null && isTableAttached(db, tableName)) {
                        effect = db.update(tableName, values, selection,
                                selectionArgs);
                    }
                    break;
                }
                case 4353: // MsgCacheSearch
                    effect = db.update("MsgCacheSearch", values, selection,
                            selectionArgs);
                    break;
                // Upsert on PersonMemoInfo: updates first and, when nothing matched, inserts
                // directly on this handle.
                case 4608: // PersonMemoTable
                    effect = db.update(tableNames[tableIndex], values, selection,
                            selectionArgs);
                    // A successful fallback insert sets effect to 1 so the notification below
                    // fires. For example, update returns 0, insert returns row id 7, and effect
                    // becomes 1.
                    if (effect <= 0 && db.insert(tableNames[tableIndex], null, values) > 0) {
                        effect = 1;
                    }
                    break;
				// Codes with no case here throw, including the query-only ones and the base codes
				// 3840 and 4096.
				default:
					throw new UnknownUriException("Unknown URI: " + uri);
			}
		} catch (UnknownUriException unknownUriEx) {
            throw unknownUriEx;
		} catch (RuntimeException runtimeEx) {
            // Wrapped the same way as in delete. This also covers runtime exceptions from the
            // nested insert calls, apart from UnknownUriException.
            String message = String.format("Update error/uri:%s, selection:%s, selectionArgs:%s", uri, selection, selectionArgs != null ? Arrays.toString(selectionArgs) : selectionArgs);
            AppLogger.error(TAG, message, runtimeEx);
            RuntimeException e = new RuntimeException(StringUtils.concat(message, "\n", runtimeEx.getMessage()));
            e.setStackTrace(runtimeEx.getStackTrace());
            throw e;
        }

		// Only a positive count notifies, and only when the marker was not set.
		if (effect > 0 && !notifyAll) {
            context.getContentResolver().notifyChange(uri, null);
		}
		return effect;
	}

}
