/*
 * Measures and deletes a user's old message data and the image files linked to it. For each group
 * number of the user, the message table must exist and hold more than 20 messages. From such
 * groups, message ids created on or before a cutoff (the end of the day 30 days back) are
 * gathered. clearUserData removes those messages and their rows in related tables in one provider
 * batch, then deletes their files. getCacheSize sums the sizes of the same files into a formatted
 * string. Both then handle card rows older than the cutoff across all groups, and the two Thread
 * subclasses run these off the caller's thread and report through ClearCallback.
 */
package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.database.MainDatabaseHelper;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.hn.yhqjyj.logic.content.MGProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Keeps no state of its own and works from the Context and userId passed in. Some steps read
 * through getContext(), the Context given to the constructor, and others through the method's
 * context argument. The worker threads pass the same Context to both.
 */
public final class ClearManager extends BaseLogic {

    public ClearManager(Context context) {
        super(context);
    }

    /**
     * Computes the cache size off the caller's thread. Any exception is logged and becomes a null
     * result, so onResult is called once per run on this worker thread, whether or not the
     * computation succeeded.
     */
    public static final class CacheSizeThread extends Thread {
        private Context context;
        private String userId;
        /**
         * May be null, in which case the result is computed and then dropped.
         */
        private final ClearCallback callback;

        public CacheSizeThread(Context context, String userId, ClearCallback callback) {
            this.callback = callback;
            this.context = context;
            this.userId = userId;
        }

        @Override
        public final void run() {
            // Starts as null, so a failed computation reports the same value getCacheSize returns
            // when there is nothing to free.
            String result = null;
            try {
                result = new ClearManager(context).getCacheSize(context, userId);
            } catch (Exception e) {
                AppLogger.error("ClearManager", "clear data error.", e);
            }

            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * Runs clearUserData off the caller's thread. onFinished is called after the attempt whether
     * it completed or threw, so it signals completion, not success.
     */
    public static final class ClearThread extends Thread {
        private Context context;
        private String userId;
        private final ClearCallback callback;

        public ClearThread(Context context, String userId, ClearCallback callback) {
            this.callback = callback;
            this.context = context;
            this.userId = userId;
        }

        @Override
        public final void run() {
            try {
                new ClearManager(context).clearUserData(context, userId);
            } catch (Exception e) {
                AppLogger.error("ClearManager", "clear data error.", e);
            }

            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    /**
     * ClearThread only calls onFinished and CacheSizeThread only calls onResult, so an
     * implementation used with one thread can leave the other method empty. Both are invoked on
     * the worker thread, not the UI thread.
     */
    public interface ClearCallback {
        void onFinished();
        void onResult(String result);
    }

    /**
     * Returns true on every path that completes; failures show up only as exceptions, which
     * ClearThread logs. When the user has no group numbers it returns at once, skipping the
     * time-based file cleanup at the end as well.
     */
    public final synchronized boolean clearUserData(Context context, String userId) {
        ArrayList<String> number = queryNumbers(context, userId);
        if (number == null || number.isEmpty()) {
            return true;
        }

        SystemClock.uptimeMillis();
        // The cutoff is the last millisecond of the day 30 days back. Run at 10:00, the date moves
        // back 30 days and the time becomes 23:59:59.999 of that day. Anything from that day or
        // earlier qualifies, while the latest 29 days plus today are kept.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -30);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);

        final long deadline = cal.getTimeInMillis();
        for (String groupNumber : number) {
            // Groups whose table name is empty, or whose table has not been created yet, are
            // skipped before any query reaches their message URI.
            String tableName = MessageService2.getMessageTableName(groupNumber);
            if (StringUtils.isEmpty(tableName)) {
                continue;
            }

            if (!hasTable(context, tableName)) {
                continue;
            }
            int count = countMessages(context, MessageService2.getMessageUri(groupNumber), groupNumber, userId);
            // Only groups with more than 20 messages in total are trimmed, but the trim removes
            // every message at or before the cutoff. A group with 25 messages, 24 of them old,
            // loses all 24. A group with exactly 20 old messages keeps them all.
            if (count > 20) {
                ArrayList<String> msgIds = queryMessageIds(getContext(), MessageService2.getMessageUri(groupNumber), groupNumber, userId, deadline);
                clearMessages(context, groupNumber, userId, msgIds);
            }
        }

        // Runs once after the loop, for card files older than the cutoff in any group, regardless
        // of the 20-message threshold.
        deleteExpiredFiles(context, userId, deadline);
        return true;
    }

    /**
     * Checks sqlite_master directly on the main database rather than through the provider. Returns
     * false when no readable database is available.
     */
    private static boolean hasTable(Context context, String tableName) {
        MainDatabaseHelper db = MainDatabaseHelper.getInstance(context);
        SQLiteDatabase database = db.getReadableDatabase();
        boolean hasTable = false;
        if (database != null) {
            Cursor cursor = null;
            try {
                // The table name is bound as an argument, so it is matched literally and needs no
                // quoting.
                cursor = database.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name=?",
                        new String[]{tableName});
                hasTable = cursor != null && cursor.getCount() > 0;
            } finally {
                DbSqlUtils.closeCursor(cursor);
            }
        }
        return hasTable;
    }

    /**
     * Reads the same rows as the time-based computeFileSize, so the size reported earlier matches
     * what is deleted here. All rows are read and the cursor closed before any file work begins.
     */
    private static void deleteExpiredFiles(Context context, String userId, long deadline) {
        SystemClock.uptimeMillis();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        // local image uri
        ArrayList<String> localUris = new ArrayList<String>();
        // remote uri
        ArrayList<String> uriss = new ArrayList<String>();
        try {
            // Uses a strict cTime below the cutoff, whereas queryMessageIds uses at-or-before. A
            // card stamped exactly at 23:59:59.999 of the cutoff day is therefore not picked up by
            // this step.
            cursor = resolver.query(DbTables.CardsProvider.TIME_URI, new String[] {
                            "lUri",
                            "rUri" },
                    "userId=?"
                            + " AND "
                            + "cTime<?",
                    new String[] {
                            userId,
                            String.valueOf(deadline)
                    }, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String localUri = cursor.getString(0);
                    String remoteUri = cursor.getString(1);

                    if (!StringUtils.isEmpty(localUri)) {
                        localUris.add(localUri);
                    }
                    if (!StringUtils.isEmpty(remoteUri)) {
                        uriss.add(remoteUri);
                    }
                }
            }
        } finally {
            DbSqlUtils.closeCursor(cursor);
        }

        // Each remote URI yields two keys from UrlBuilder, the thumbnail and the large variant.
        // Each key is passed with the loader's disk cache to the same call clearMessages uses.
        ImageLoader imageLoader = ImageLoader.getInstance();
        com.nostra13.universalimageloader.a.a.a_2 diskCache = imageLoader.getDiskCache();

        if (!uriss.isEmpty()) {
            String url;
            for (String u : uriss) {
                url = UrlBuilder.toThumbnailUrl(u);
                com.nostra13.universalimageloader.b.a.b(url, diskCache);
                url = UrlBuilder.toLargeUrl(u);
                com.nostra13.universalimageloader.b.a.b(url, diskCache);
            }
        }

        if (!localUris.isEmpty()) {
            File file;
            for (String localUri : localUris) {
                // Local URIs are used directly as file paths. The result of delete is not checked,
                // so a file that cannot be removed stays without notice.
                file = new File(localUri);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

    }

    /**
     * Does nothing on null or empty ids, which is what queryMessageIds returns when no message is
     * old enough.
     */
    private void clearMessages(Context context, String groupNumber, String userId, ArrayList<String> msgIds) {
        if (msgIds == null || msgIds.isEmpty()) {
            return;
        }

        SystemClock.uptimeMillis();
        final String[] mIds = msgIds.toArray(new String[msgIds.size()]);

        // local image uri
        ArrayList<String> localUris = new ArrayList<String>();
        // remote uri
        ArrayList<String> uriss = new ArrayList<String>();

        // File URIs must be read before the batch runs. The batch deletes the card rows under
        // CardsProvider.msgUri that hold them, so querying afterwards would return nothing.
        collectFileUris(context, mIds, userId, localUris, uriss);

        boolean success = false;
        {
            // Each message id adds ten deletes: message row, related row, member rows,
            // group-message row, card rows, attachments, status, replies, read status and expire
            // rows. All but the last filter by msgId and userId, plus the group number where the
            // table has it. For 3 ids the list holds 30 operations.
            ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
            for (String msgId : mIds) {

                // 删除消息表
                opList.add(ContentProviderOperation.newDelete(MessageService2.getMessageUri(groupNumber))
                        .withSelection("gNo=? AND userId=? AND msgId=?",
                                new String[]
                                        {
                                                groupNumber, userId, msgId
                                        }).build());

                opList.add(ContentProviderOperation.newDelete(MessageService2.relatedUriOf(groupNumber))
                        .withSelection("msgId=? AND userId=? AND gNo=?",
                                new String[]
                                        {
                                                msgId, userId, groupNumber
                                        }).build());

                opList.add(ContentProviderOperation.newDelete(MessageService2.memberUri())
                        .withSelection("mId=?"
                                + " AND " + "userId=?", new String[] {msgId, userId})
                        .build());

                opList.add(ContentProviderOperation
                        .newDelete(DbTables.GroupMessageTable.contentUri)
                        .withSelection("msgId=?"
                                + " AND " + "userId=?"
                                + " AND " + "gno" + "=?",
                                new String[]{msgId, userId, groupNumber}).build());

                opList.add(ContentProviderOperation
                        .newDelete(DbTables.CardsProvider.msgUri)
                        .withSelection("msgId=?"
                                + " AND " + "userId=?", new String[] {msgId, userId})
                        .build());

                opList.add(ContentProviderOperation
                        .newDelete(MessageService2.attachmentUri())
                        .withSelection("msgId=?"
                                + " AND " + "userId=?", new String[] {msgId, userId})
                        .build());

                opList.add(ContentProviderOperation
                        .newDelete(MessageService2.statusUri())
                        .withSelection("msgId=?"
                                + " AND " + "userId=?", new String[] {msgId, userId})
                        .build());

                opList.add(ContentProviderOperation
                        .newDelete(DbTables.ReplyTable.contentUri)
                        .withSelection("msgId=?"
                                + " AND " + "userId=?", new String[] {msgId, userId})
                        .build());

                opList.add(ContentProviderOperation
                        .newDelete(DbTables.ReadStatusTable.contentUri)
                        .withSelection("msgId=?"
                                + " AND " + "userId=?", new String[] {msgId, userId})
                        .build());

                {
                    // This delete does not depend on msgId. It drops the user's expire rows whose
                    // eTime is at or before the end of today, and the end of today is computed
                    // again for each id.
                    Date date = new Date();
                    date = DateUtils.endOfDay(date);

                    opList.add(ContentProviderOperation
                            .newDelete(DbTables.ExpireTable.contentUri)
                            .withSelection("userId=?"
                                            + " AND " + "eTime<=?",
                                    new String[] {userId, String.valueOf(date.getTime())})
                            .build());
                }
            }

            try {
                SystemClock.uptimeMillis();
                // All operations go to the provider in a single applyBatch call. The result must
                // have one entry per operation and pass MGProvider.isBatchSuccessful; otherwise
                // the mismatch is only logged.
                ContentProviderResult[] result = getContext().getContentResolver()
                        .applyBatch("cn.soldalix.hn.yhqjyj", opList);
                if (result == null || result.length != opList.size()
                        || !MGProvider.isBatchSuccessful(result)) {
                    AppLogger.d("ClearManager", "processDelMessage failed.");
                }
                // files are removed whenever the batch ran without throwing
                success = true;
            } catch (Exception e) {
                AppLogger.error("ClearManager", "processDelMessage error", e);
            } finally {
                opList.clear();
            }
        }

        // Files are touched only after applyBatch returned. If it threw, success stays false and
        // no file is deleted.
        if (success && (!localUris.isEmpty() || !uriss.isEmpty())) {
            // 删除图片
            if (!localUris.isEmpty()) {
                File file;
                for (String localUrl : localUris) {
                    if (StringUtils.isEmpty(localUrl)) {
                        continue;
                    }
                    file = new File(localUrl);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

            if (!uriss.isEmpty()) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                com.nostra13.universalimageloader.a.a.a_2 diskCache = imageLoader.getDiskCache();
                String key;
                for (String u : uriss) {
                    key = UrlBuilder.toThumbnailUrl(u);
                    com.nostra13.universalimageloader.b.a.b(key, diskCache);

                    key = UrlBuilder.toLargeUrl(u);
                    com.nostra13.universalimageloader.b.a.b(key, diskCache);
                }
            }
        }
    }

    /**
     * Uses the same group filter, cutoff and file sources as clearUserData without changing
     * anything, so its figure estimates what a clear would free. Returns null when the user has no
     * groups or the total is 0 bytes; otherwise CacheHelper formats the byte count.
     */
    public final synchronized String getCacheSize(Context context, String userId) {
        ArrayList<String> number = queryNumbers(context, userId);
        if (number == null || number.isEmpty()) {
            return null;
        }

        SystemClock.uptimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -30);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);

        long totalCacheSize = 0;
        final long deadline = cal.getTimeInMillis();

        for (String groupNumber : number) {
            String tableName = MessageService2.getMessageTableName(groupNumber);
            if (StringUtils.isEmpty(tableName)) {
                continue;
            }

            if (!hasTable(context, tableName)) {
                continue;
            }
            int count = countMessages(context, MessageService2.getMessageUri(groupNumber), groupNumber, userId);
            if (count > 20) {
                ArrayList<String> msgIds = queryMessageIds(getContext(), MessageService2.getMessageUri(groupNumber), groupNumber, userId, deadline);
                // Adds the bytes of files referenced by the cards of this group's old messages.
                totalCacheSize += computeFileSize(context, groupNumber, userId, msgIds);
            }
        }

        // Adds the bytes of card files older than the cutoff in any group, the same set
        // deleteExpiredFiles removes.
        totalCacheSize += computeFileSize(context, userId, deadline);

        return totalCacheSize > 0
                ? CacheHelper.formatFileSize(totalCacheSize)
                : null;
    }

    /**
     * Sums the bytes of local files, plus both cached variants of each remote image, for cards
     * matching the given ids and userId. Returns 0 for null or empty ids.
     */
    private static long computeFileSize(Context context, String groupNumber, String userId, ArrayList<String> msgIds) {
        if (msgIds == null || msgIds.isEmpty()) {
            return 0;
        }

        long imageSize = 0;

        ArrayList<String> localUris = new ArrayList<String>();
        ArrayList<String> uriss = new ArrayList<String>();
        // 获取消息的所有图片
        String[] ids = msgIds.toArray(new String[msgIds.size()]);
        ClearManager.collectFileUris(context, ids, userId, localUris, uriss);

        if (!localUris.isEmpty()) {
            for (String localUri : localUris) {
                if (StringUtils.isEmpty(localUri)) {
                    continue;
                }
                File file = new File(localUri);
                if (file.exists()) {
                    imageSize += file.length();
                }
            }
        }

        if (!uriss.isEmpty()) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            com.nostra13.universalimageloader.a.a.a_2 diskCache = imageLoader.getDiskCache();
            String url;
            for (String u : uriss) {
                // A null or missing File from the call adds nothing, so the total counts only
                // bytes actually present on disk.
                url = UrlBuilder.toThumbnailUrl(u);
                File file = com.nostra13.universalimageloader.b.a
                        .a(url, diskCache);
                if (file != null && file.exists()) {
                    imageSize += file.length();
                }

                url = UrlBuilder.toLargeUrl(u);
                file = com.nostra13.universalimageloader.b.a
                        .a(url, diskCache);
                if (file != null && file.exists()) {
                    imageSize += file.length();
                }
            }
        }
        return imageSize;
    }

    /**
     * Runs the same query and key derivation as deleteExpiredFiles but adds up file lengths
     * instead of deleting. A remote URI whose variants are not cached contributes 0.
     */
    private static long computeFileSize(Context context, String userId, long deadline) {
        SystemClock.uptimeMillis();
        ContentResolver resolver = context.getContentResolver();
        ArrayList<String> uriss = new ArrayList<String>();
        ArrayList<String> localUris = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(DbTables.CardsProvider.TIME_URI, new String[] {
                            "lUri",
                            "rUri" },
                    "userId=?"
                            + " AND "
                            + "cTime<?",
                    new String[] {
                            userId,
                            String.valueOf(deadline)
                    }, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String localUri = cursor.getString(0);
                    String remoteUri = cursor.getString(1);

                    if (!StringUtils.isEmpty(localUri)) {
                        localUris.add(localUri);
                    }
                    if (!StringUtils.isEmpty(remoteUri)) {
                        uriss.add(remoteUri);
                    }
                }
            }
        } finally {
            DbSqlUtils.closeCursor(cursor);
        }

        long imageSize = 0;
        ImageLoader imageLoader = ImageLoader.getInstance();
        com.nostra13.universalimageloader.a.a.a_2 diskCache = imageLoader.getDiskCache();
        if (!uriss.isEmpty()) {
            for (String u : uriss) {
                String key = UrlBuilder.toThumbnailUrl(u);
                File file = com.nostra13.universalimageloader.b.a
                        .a(key, diskCache);
                if (file != null && file.exists()) {
                    imageSize += file.length();
                }

                key = UrlBuilder.toLargeUrl(u);
                file = com.nostra13.universalimageloader.b.a
                        .a(key, diskCache);
                if (file != null && file.exists()) {
                    imageSize += file.length();
                }
            }
        }

        if (!localUris.isEmpty()) {
            for (String localUri : localUris) {
                File file = new File(localUri);
                if (file.exists()) {
                    imageSize += file.length();
                }
            }
        }
        return imageSize;
    }

    /**
     * Single-column projection; queryNumbers reads the value at index 0.
     */
    private static String[] numberColumns = new String [] {
            "number"
    };

    /**
     * Returns the user's group numbers, or null rather than an empty list when the cursor is null
     * or has no rows. Callers treat null and empty alike as nothing to do.
     */
    private static ArrayList<String> queryNumbers(Context context, String userId) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(DbTables.GroupContract.numberUri, numberColumns,
                    "userId=?",
                    new String[] {userId},
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                ArrayList<String> numbers = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    numbers.add(cursor.getString(0));
                }
                return numbers;
            }
        } finally {
            DbSqlUtils.closeCursor(cursor);
        }

        return null;
    }

    /**
     * Asks the provider for COUNT(1) over the user's rows in the group. Returns the first column
     * of the first row, or 0 when the cursor is null or empty.
     */
    private static int countMessages(Context context, Uri uri, String groupNumber, String userId) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[] {"COUNT(1)"},
                    "gNo=? AND userId=?",
                    new String[] {
                            groupNumber, userId
                    }, null);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            DbSqlUtils.closeCursor(cursor);
        }

        return 0;
    }

    /**
     * Returns ids of the user's messages in the group whose cTime is at or before since, or null
     * when none match.
     */
    private static ArrayList<String> queryMessageIds(Context context, Uri uri, String groupNumber, String userId, long since) {
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        try {
            cursor = resolver.query(uri, new String[] {
                            "msgId"
                    },
                    "gNo=? AND "
                            + "userId=? AND "
                            + "cTime<=?",
                    new String[] {
                            groupNumber, userId, String.valueOf(since)
                    }, null);

            if (cursor != null && cursor.getCount() > 0) {
                ArrayList<String> msgIds = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    msgIds.add(cursor.getString(0));
                }
                return msgIds;
            }
        } finally {
            DbSqlUtils.closeCursor(cursor);
        }

        return null;
    }

    /**
     * Appends to caller-owned lists instead of returning new ones, so anything already in them is
     * kept. Empty local or remote values are dropped, and a single row can add to either list or
     * both.
     */
    private static void collectFileUris(Context context, String[] ids, String userId,
                                        ArrayList<String> localUris, ArrayList<String> uriss) {
        StringBuilder builder = new StringBuilder();
        // buildSelection writes the selection text into builder and returns the matching
        // arguments, so the builder's text and selArgs must be used together. All ids are looked
        // up in a single query together with the userId condition.
        String[] selArgs = DbSqlUtils.buildSelection(builder, "msgId", ids,
                new String[] { "userId" }, new String[] { userId });
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        try {
            cursor = resolver.query(DbTables.CardsProvider.msgUri,
                    new String[] {
                            "lUri", // 本地图片
                            "rUri"  // 远程图片
                    },
                    builder.toString(), selArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String localUri = cursor.getString(0);
                    String remoteUri = cursor.getString(1);

                    if (!StringUtils.isEmpty(localUri)) {
                        localUris.add(localUri);
                    }
                    if (!StringUtils.isEmpty(remoteUri)) {
                        uriss.add(remoteUri);
                    }
                }
            }
        } finally {
            DbSqlUtils.closeCursor(cursor);
        }
    }
}
