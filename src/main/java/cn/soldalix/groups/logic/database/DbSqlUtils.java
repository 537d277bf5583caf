/*
 * Maps rows of the app's content-provider tables to plain record objects and back. Private helpers
 * run ContentResolver queries and close the cursor in a finally block: selectOne reads the first
 * row through a RowReader, selectList reads every row or returns null for none, selectString reads
 * one column, and selectIds reports which ids already have a row for a user. Column readers give
 * null or 0 when a column is absent or NULL. Most lookups are scoped by userId and skip rows whose
 * status is 'd'. Writes go through each record's toValues or fillValues, which use the same column
 * names the readers use.
 */
package cn.soldalix.groups.logic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * SQL helpers and the records read from and written to the tables behind MGProvider. Each record
 * reads the columns of its table by name, and fills ContentValues with the same columns.
 */
public final class DbSqlUtils {

    /** A projection that counts the matching rows. */
    public static final String[] PROJECTION_COUNT = {"COUNT(*)"};

    private DbSqlUtils() {
    }

    /**
     * Tolerates null, and leaves an already closed cursor alone, so calling it twice on the same
     * cursor is harmless.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Row count of the cursor, 0 for null.
     */
    public static int getCount(Cursor cursor) {
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Reads the count of a PROJECTION_COUNT query and closes the cursor.
     */
    public static int countRows(Cursor cursor) {
        try {
            // moveToFirst fails on an empty cursor, which gives 0. A COUNT(*) query returns one
            // row, so 0 from it means that no row matched.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            // The cursor is closed even when getInt throws, so callers such as hasApp can pass the
            // query result straight in without their own finally block.
            closeCursor(cursor);
        }
    }

    /**
     * The first column of the first row, or null. The cursor stays open.
     */
    public static String getFirstString(Cursor cursor) {
        // Reads column 0 of the first row only. Callers close the cursor themselves, as
        // selectString and MessageDao.queryCategoryName do in their finally blocks.
        return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
    }

    /**
     * A LIKE argument that matches the text anywhere in the column.
     */
    public static String toLikePattern(String text) {
        // A null text becomes an empty one, so null gives "%%", which matches every non-null
        // value. A % or _ inside the text keeps its wildcard meaning.
        return "%" + (text == null ? "" : text) + "%";
    }

    /**
     * Appends "(?,?,...)" with count placeholders.
     */
    public static void appendPlaceholders(int count, StringBuilder sb) {
        // For count 3 this appends "(?,?,?)". A count of 0 or less appends "()", because the loop
        // never runs.
        sb.append('(');
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        sb.append(')');
    }

    /**
     * Appends " IN (?,?,...)" with count placeholders, to follow a column name.
     */
    public static void appendInClause(int count, StringBuilder sb) {
        // The leading space lets the clause follow a column name directly, as in "pId IN (?,?)".
        sb.append(" IN ");
        appendPlaceholders(count, sb);
    }

    /**
     * Writes "column IN (?,..) AND c1=? AND ..." into sb and returns the arguments in the same
     * order: the values, then the other columns' values.
     */
    public static String[] buildSelection(StringBuilder sb, String column, String[] values,
                                          String[] columns, String[] columnValues) {
        // Example: column "pId", values {"a","b"}, columns {"userId"} and columnValues {"u"} write
        // "pId IN (?,?) AND userId=?" and return {"a","b","u"}.
        sb.append(column);
        appendInClause(values.length, sb);
        // The array is sized from values and columnValues, while the loop walks columns. columns
        // and columnValues must therefore have the same length, or indexing past the array throws
        // ArrayIndexOutOfBoundsException.
        String[] args = new String[values.length + columnValues.length];
        // Values go first because their placeholders come first in sb; the extra columns' values
        // follow in column order.
        System.arraycopy(values, 0, args, 0, values.length);
        for (int i = 0; i < columns.length; i++) {
            sb.append(" AND ").append(columns[i]).append("=?");
            args[values.length + i] = columnValues[i];
        }
        return args;
    }

    /**
     * getColumnIndex returns -1 when the cursor lacks the column, for instance after a narrower
     * projection. That case reads as null instead of throwing.
     */
    private static String string(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? null : c.getString(i);
    }

    /**
     * A missing column and SQL NULL both read as 0, so a stored 0 cannot be told apart from no
     * value.
     */
    private static long longValue(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getLong(i);
    }

    /**
     * Same rule as longValue: an absent column or a NULL value reads as 0.
     */
    private static int intValue(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getInt(i);
    }

    /**
     * Unlike intValue, keeps NULL as null. It is used where absence matters, such as a group's
     * count or an account's sex.
     */
    private static Integer integer(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getInt(i);
    }

    /**
     * A null or unparsable text gives 0, for example "42" gives 42 and "4x" gives 0. The cTime and
     * mTime text columns and the ls state go through it.
     */
    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reads one record from a cursor row.
     */
    private interface RowReader<T> {
        /**
         * Called with the cursor already on a row. Implementations read by column and leave the
         * position alone, since selectList advances the cursor itself.
         */
        T read(Cursor c);
    }

    /**
     * Runs the query, reads only the first row with reader and closes the cursor. order decides
     * which row comes first when several match. A null cursor or an empty result gives null.
     */
    private static <T> T selectOne(Context context, Uri uri, String[] projection, String selection,
                                  String[] args, String order, RowReader<T> reader) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, projection, selection, args, order);
            return c != null && c.moveToFirst() ? reader.read(c) : null;
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Null when no row matches, as the callers check.
     */
    private static <T> ArrayList<T> selectList(Context context, Uri uri, String[] projection, String selection,
                                              String[] args, String order, RowReader<T> reader) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, projection, selection, args, order);
            // An empty result gives null rather than an empty list. CollectInfo.queryIds and
            // GroupMember.query turn that null into an empty list for their callers.
            if (c == null || c.getCount() == 0) {
                return null;
            }
            // The list is sized to the row count. A fresh cursor sits before the first row, so the
            // moveToNext loop reads every row exactly once.
            ArrayList<T> list = new ArrayList<T>(c.getCount());
            while (c.moveToNext()) {
                list.add(reader.read(c));
            }
            return list;
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Projects just the one column, so the index 0 used by getFirstString is that column. Without
     * an order, the first row returned by the provider is read.
     */
    private static String selectString(Context context, Uri uri, String column, String selection, String[] args) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[]{column}, selection, args, null);
            return getFirstString(c);
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Which of the ids have a row of this user; null when none has.
     */
    private static ArrayList<String> selectIds(Context context, Uri uri, String idColumn, String[] ids, String userId) {
        // With idColumn "gId", ids {"a","b"} and user "u", the selection is "gId IN (?,?) AND
        // userId=?" with the arguments a, b, u.
        StringBuilder sb = new StringBuilder();
        String[] args = buildSelection(sb, idColumn, ids, new String[]{"userId"}, new String[]{userId});
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[]{idColumn}, sb.toString(), args, null);
            // Ids without a row are simply missing from the list. When not one of them is stored,
            // null comes back instead of an empty list.
            if (c == null || c.getCount() == 0) {
                return null;
            }
            ArrayList<String> list = new ArrayList<String>(c.getCount());
            while (c.moveToNext()) {
                // Reads the id column of each row, so an id stored in two rows appears twice in
                // the result.
                list.add(c.getString(0));
            }
            return list;
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Copies the collection into a String array of exactly its size, for use as selection
     * arguments.
     */
    private static String[] toArray(Collection<String> values) {
        return values.toArray(new String[values.size()]);
    }

    /**
     * Appends rest after first. For first {"g","g","u","u"} and rest {"5","7"} the result is g, g,
     * u, u, 5, 7, which follows the placeholder order built in hasApp.
     */
    private static String[] concat(String[] first, String... rest) {
        String[] all = new String[first.length + rest.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(rest, 0, all, first.length, rest.length);
        return all;
    }

    /**
     * A group of GroupAppRelation named by its id or by its number: selection "gId IN (...)" with
     * the arguments key, key, userId.
     */
    private static final String GROUP_ID_OR_NUMBER =
            "gId IN (?,(SELECT gId FROM MGroup WHERE number=? AND userId=?))";

    /**
     * The login of the last account that logged in and did not log out (LoginAccount). The
     * password and token are stored as PasswordCipher wrote them.
     */
    public static class LoginChecker {
        private String userId;
        private String accountName;
        /**
         * 1 marks the login to restore. load only considers rows whose autoLogin is 1.
         */
        private int autoLogin;
        private String password;
        private String token;
        /**
         * Kept in lastLoginTime. load orders by it, so the largest value wins.
         */
        private long timestamp;
        /**
         * The channel, file and business server addresses of this login sit in the csv, fsv and
         * bsv columns.
         */
        private String channelServer;
        private String fileServer;
        private String businessServer;
        /**
         * Kept in the sId column.
         */
        private String loginId;

        /**
         * Maps each LoginAccount column to its field. Absent columns leave null or 0, so a row
         * read with a narrower projection still converts.
         */
        private static final RowReader<LoginChecker> READER = new RowReader<LoginChecker>() {
            @Override
            public LoginChecker read(Cursor c) {
                LoginChecker l = new LoginChecker();
                l.userId = string(c, "userId");
                l.accountName = string(c, "accountName");
                l.autoLogin = intValue(c, "autoLogin");
                l.password = string(c, "password");
                l.token = string(c, "token");
                l.timestamp = longValue(c, "lastLoginTime");
                l.channelServer = string(c, "csv");
                l.fileServer = string(c, "fsv");
                l.businessServer = string(c, "bsv");
                l.loginId = string(c, "sId");
                return l;
            }
        };

        /**
         * The newest login row that still has its token, or null after a logout.
         */
        public static LoginChecker load(Context context) {
            // A null projection reads every column. Of the rows with autoLogin 1 and a non-null
            // token, the one with the largest lastLoginTime is returned; when none qualifies, the
            // result is null.
            return selectOne(context, DbTables.LoginTable.CONTENT_URI, null,
                    "autoLogin=? AND token IS NOT NULL", new String[]{"1"}, "lastLoginTime DESC", READER);
        }

        public static boolean isLoggedIn(Context context) {
            // A row that is found but has a null or empty userId still counts as not logged in.
            LoginChecker checker = load(context);
            return checker != null && !TextUtils.isEmpty(checker.userId);
        }

        /**
         * Marks this login as the one to restore on the next start.
         */
        public void resetState() {
            // Only the field changes. The stored row keeps its old value until these values are
            // written through toValues.
            autoLogin = 1;
        }

        /**
         * Writes every field, nulls included, under the column names READER reads, so reading,
         * changing and writing back a login keeps all its columns.
         */
        public void toValues(ContentValues values) {
            values.put("userId", userId);
            values.put("accountName", accountName);
            values.put("autoLogin", autoLogin);
            values.put("password", password);
            values.put("token", token);
            values.put("lastLoginTime", timestamp);
            values.put("csv", channelServer);
            values.put("fsv", fileServer);
            values.put("bsv", businessServer);
            values.put("sId", loginId);
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getChannelServer() {
            return channelServer;
        }

        public void setChannelServer(String channelServer) {
            this.channelServer = channelServer;
        }

        public String getFileServer() {
            return fileServer;
        }

        public void setFileServer(String fileServer) {
            this.fileServer = fileServer;
        }

        public String getBusinessServer() {
            return businessServer;
        }

        public void setBusinessServer(String businessServer) {
            this.businessServer = businessServer;
        }

        public void setLoginId(String loginId) {
            this.loginId = loginId;
        }
    }

    /**
     * The profile of an account (User), or of a child read from Children.
     */
    public static class CachedUserInfo {
        private String userId;
        private String type;
        private String name;
        private String mobile;
        private String avatar;
        private String status;
        private int accountType;
        private String loginId;
        /**
         * Kept in llTime. queryByUserId prefers the row with the largest value.
         */
        private long cacheTime;
        private String nickname;
        /**
         * Boxed, so that a NULL sex column stays null instead of reading as 0.
         */
        private Integer sex;
        private String idcard;
        private String birthday;

        /**
         * The columns sId, llTime, nick, idCard and birth hold loginId, cacheTime, nickname,
         * idcard and birthday.
         */
        private static final RowReader<CachedUserInfo> READER = new RowReader<CachedUserInfo>() {
            @Override
            public CachedUserInfo read(Cursor c) {
                CachedUserInfo u = new CachedUserInfo();
                u.userId = string(c, "userId");
                u.type = string(c, "type");
                u.name = string(c, "name");
                u.mobile = string(c, "mobile");
                u.avatar = string(c, "avatar");
                u.status = string(c, "status");
                u.accountType = intValue(c, "accountType");
                u.loginId = string(c, "sId");
                u.cacheTime = longValue(c, "llTime");
                u.nickname = string(c, "nick");
                u.sex = integer(c, "sex");
                u.idcard = string(c, "idCard");
                u.birthday = string(c, "birth");
                return u;
            }
        };

        /**
         * The newest User row of the account, or null.
         */
        public static CachedUserInfo queryByUserId(Context context, String userId) {
            // An account may have several cached rows. Ordering by llTime descending returns the
            // one cached last, and no row gives null.
            return selectOne(context, DbTables.UserTable.CONTENT_URI, null, "userId=?",
                    new String[]{userId}, "llTime DESC", READER);
        }

        /**
         * query and load both run queryByUserId and return the same row.
         */
        public static CachedUserInfo query(Context context, String userId) {
            return queryByUserId(context, userId);
        }

        public static CachedUserInfo load(Context context, String userId) {
            return queryByUserId(context, userId);
        }

        /**
         * Writes the User columns that READER reads. A null sex goes in as SQL NULL, which
         * integer() reads back as null.
         */
        public void toValues(ContentValues values) {
            values.put("userId", userId);
            values.put("type", type);
            values.put("name", name);
            values.put("mobile", mobile);
            values.put("avatar", avatar);
            values.put("status", status);
            values.put("accountType", accountType);
            values.put("sId", loginId);
            values.put("llTime", cacheTime);
            values.put("nick", nickname);
            values.put("sex", sex);
            values.put("idCard", idcard);
            values.put("birth", birthday);
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getAccountType() {
            return accountType;
        }

        public void setAccountType(int accountType) {
            this.accountType = accountType;
        }

        public void setLoginId(String loginId) {
            this.loginId = loginId;
        }

        public void setCacheTime(long cacheTime) {
            this.cacheTime = cacheTime;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setSex(Integer sex) {
            this.sex = sex;
        }

        public void setIdcard(String idcard) {
            this.idcard = idcard;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }
    }

    /**
     * A child of the account (Children); setters fill the row written at login.
     */
    public static class ContactDetail {
        private String userId;
        private String childId;
        private String type;
        private String name;
        private String mobile;
        private String avatar;
        private String status;
        private String createTime;
        private String modifyTime;
        private String birthday;
        private int age;
        private int sex;
        private int isStay;
        private String idcard;
        private String address;

        /**
         * Reads the Children columns. chId is the child's own id, bthD the birthday, cTime and
         * lTime the create and modify times, and addr the address.
         */
        private static final RowReader<ContactDetail> READER = new RowReader<ContactDetail>() {
            @Override
            public ContactDetail read(Cursor c) {
                ContactDetail d = new ContactDetail();
                d.userId = string(c, "userId");
                d.childId = string(c, "chId");
                d.type = string(c, "type");
                d.name = string(c, "name");
                d.mobile = string(c, "mobile");
                d.avatar = string(c, "avatar");
                d.status = string(c, "status");
                d.createTime = string(c, "cTime");
                d.modifyTime = string(c, "lTime");
                d.birthday = string(c, "bthD");
                d.age = intValue(c, "age");
                d.sex = intValue(c, "sex");
                d.isStay = intValue(c, "isStay");
                d.idcard = string(c, "idCard");
                d.address = string(c, "addr");
                return d;
            }
        };

        public static ContactDetail query(Context context, String userId, String childId) {
            // No order is given, so if several rows share the user and child id, the first row the
            // provider returns is used.
            return selectOne(context, DbTables.ChildTable.CONTENT_URI, null, "userId=? AND chId=?",
                    new String[]{userId, childId}, null, READER);
        }

        /**
         * The child's name and avatar in the form of an account profile.
         */
        public static CachedUserInfo queryUserInfo(Context context, String userId, String childId) {
            // Reads the full Children row first. A missing child gives null before any profile is
            // built.
            ContactDetail d = query(context, userId, childId);
            if (d == null) {
                return null;
            }
            // Only id, name, mobile, avatar and status are copied. The other CachedUserInfo fields
            // keep their defaults, such as accountType 0 and a null sex.
            CachedUserInfo info = new CachedUserInfo();
            // The child's id becomes the profile's userId, so callers can treat the child like an
            // account.
            info.setUserId(d.childId);
            info.setName(d.name);
            info.setMobile(d.mobile);
            info.setAvatar(d.avatar);
            info.setStatus(d.status);
            return info;
        }

        /**
         * The other children of the account, without the one given.
         */
        public static List<ContactDetail> queryChildren(Context context, String userId, String childId) {
            // A null childId is bound as "" so the query always has its argument. Rows with a NULL
            // chId never satisfy chId!=?. The result comes oldest _id first, or null when no other
            // child is stored.
            return selectList(context, DbTables.ChildTable.CONTENT_URI, null, "userId=? AND chId!=?",
                    new String[]{userId, childId == null ? "" : childId}, "_id ASC", READER);
        }

        /**
         * Writes every column READER reads, so a ContactDetail written and read back keeps all its
         * fields.
         */
        public void toValues(ContentValues values) {
            values.put("userId", userId);
            values.put("chId", childId);
            values.put("type", type);
            values.put("name", name);
            values.put("mobile", mobile);
            values.put("avatar", avatar);
            values.put("status", status);
            values.put("cTime", createTime);
            values.put("lTime", modifyTime);
            values.put("bthD", birthday);
            values.put("age", age);
            values.put("sex", sex);
            values.put("isStay", isStay);
            values.put("idCard", idcard);
            values.put("addr", address);
        }

        /**
         * Returns chId, the child's id, not the owning account's userId.
         */
        public String getId() {
            return childId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setChildId(String childId) {
            this.childId = childId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setModifyTime(String modifyTime) {
            this.modifyTime = modifyTime;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setIsStay(int isStay) {
            this.isStay = isStay;
        }

        public String getStudentIdCard() {
            return idcard;
        }

        public void setIdcard(String idcard) {
            this.idcard = idcard;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

    /**
     * A child whose profile still lacks its name or birthday.
     */
    public static class ChildInfo {
        /**
         * Holds the child's chId, not the parent account's id.
         */
        private String userId;

        public static List<ChildInfo> queryChildInfos(Context context, String userId) {
            // Only chId is projected, so the reader takes index 0. A child is listed when its name
            // or birthday is NULL or empty. The list comes oldest _id first, or null when every
            // profile is complete.
            return selectList(context, DbTables.ChildTable.CONTENT_URI, new String[]{"chId"},
                    "userId=? AND (name IS NULL OR name='' OR bthD IS NULL OR bthD='')",
                    new String[]{userId}, "_id ASC", new RowReader<ChildInfo>() {
                        @Override
                        public ChildInfo read(Cursor c) {
                            ChildInfo info = new ChildInfo();
                            info.userId = c.getString(0);
                            return info;
                        }
                    });
        }

        /**
         * The child's own user id.
         */
        public String getUserId() {
            return userId;
        }
    }

    /**
     * An online service listed at login (OnlineServer): its title is the name, its content the
     * avatar, its kind the type and its owner the mobile shown.
     */
    public static class ChatServerInfo {
        private String userId;
        private String serverId;
        private String name;
        private String avatar;
        private String type;
        private String status;
        private String mobile;
        private String createTime;
        private String modifyTime;

        public static ChatServerInfo query(Context context, String userId, String serverId) {
            // Looks the service up in the RecordTable provider by user and oId, the service id. No
            // order is given, so with several matches the provider's first row is used.
            return selectOne(context, DbTables.RecordTable.CONTENT_URI, null, "userId=? AND oId=?",
                    new String[]{userId, serverId}, null, new RowReader<ChatServerInfo>() {
                        @Override
                        public ChatServerInfo read(Cursor c) {
                            ChatServerInfo s = new ChatServerInfo();
                            s.userId = string(c, "userId");
                            s.serverId = string(c, "oId");
                            s.name = string(c, "name");
                            s.avatar = string(c, "avatar");
                            s.type = string(c, "type");
                            s.status = string(c, "status");
                            s.mobile = string(c, "mobile");
                            s.createTime = string(c, "cTime");
                            s.modifyTime = string(c, "lTime");
                            return s;
                        }
                    });
        }

        /**
         * Writes every field under the columns query reads, so a stored service reads back
         * unchanged.
         */
        public void toValues(ContentValues values) {
            values.put("userId", userId);
            values.put("oId", serverId);
            values.put("name", name);
            values.put("avatar", avatar);
            values.put("type", type);
            values.put("status", status);
            values.put("mobile", mobile);
            values.put("cTime", createTime);
            values.put("lTime", modifyTime);
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getServerId() {
            return serverId;
        }

        /**
         * Fills serverId, which toValues writes to oId.
         */
        public void setRecordId(String recordId) {
            this.serverId = recordId;
        }

        public String getName() {
            return name;
        }

        /**
         * setTitle, setContent, setKind and setOwner store into name, avatar, type and mobile
         * respectively.
         */
        public void setTitle(String title) {
            this.name = title;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setContent(String content) {
            this.avatar = content;
        }

        public void setKind(String kind) {
            this.type = kind;
        }

        public void setOwner(String owner) {
            this.mobile = owner;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setModifyTime(String modifyTime) {
            this.modifyTime = modifyTime;
        }
    }

    /**
     * A group of the user (MGroup). A group is looked up by its number or by its id. The school
     * id is kept in campus and the school name in sN.
     */
    public static class GroupInfo2 {

        private String userId;
        private String groupId;
        private String number;
        private String name;
        private String type;
        private String subType;
        private String description;
        private Integer count;
        private String status;
        private String createTime;
        private String modifyTime;
        private String schoolId;
        private String year;
        private String logo;
        private String schoolName;
        private String title;
        private String time;
        private int sort;
        private String parentId;
        private String parentNumber;
        private String extension;
        private String authStatus;
        private int isOpen;
        private String avatar;

        /**
         * Package-private so that fill can read into subclass instances. oType fills subType,
         * campus schoolId, sN schoolName, ex extension, identify authStatus and open isOpen.
         */
        void read(Cursor c) {
            userId = string(c, "userId");
            groupId = string(c, "gId");
            number = string(c, "number");
            name = string(c, "name");
            type = string(c, "type");
            subType = string(c, "oType");
            description = string(c, "desc");
            // Read with integer(), so a NULL count stays null instead of becoming 0.
            count = integer(c, "count");
            status = string(c, "status");
            createTime = string(c, "cTime");
            modifyTime = string(c, "lTime");
            schoolId = string(c, "campus");
            year = string(c, "year");
            logo = string(c, "logo");
            schoolName = string(c, "sN");
            title = string(c, "title");
            time = string(c, "time");
            sort = intValue(c, "sort");
            parentId = string(c, "pId");
            parentNumber = string(c, "pNo");
            extension = string(c, "ex");
            authStatus = string(c, "identify");
            isOpen = intValue(c, "open");
            avatar = string(c, "avatar");
        }

        private static final RowReader<GroupInfo2> READER = new RowReader<GroupInfo2>() {
            @Override
            public GroupInfo2 read(Cursor c) {
                GroupInfo2 g = new GroupInfo2();
                g.read(c);
                return g;
            }
        };

        /**
         * Reads the group into target; null when the user has no such group.
         */
        public static <T extends GroupInfo2> T fill(Context context, Uri uri, String key, String userId, T target) {
            // The caller supplies target, so subclasses such as GroupEntry and GroupRecord come
            // back with their own type. target is filled only when a row matches.
            Cursor c = null;
            try {
                c = context.getContentResolver().query(uri, null,
                        "(number=? OR gId=?) AND userId=?", new String[]{key, key, userId}, null);
                if (c == null || !c.moveToFirst()) {
                    return null;
                }
                target.read(c);
                return target;
            } finally {
                closeCursor(c);
            }
        }

        /**
         * The group of the user with this number or id, or null.
         */
        public static GroupInfo2 query(Context context, Uri uri, String key, String userId) {
            // Same selection as fill, but builds a fresh GroupInfo2 through READER and returns
            // null when no row matches.
            return selectOne(context, uri, null, "(number=? OR gId=?) AND userId=?",
                    new String[]{key, key, userId}, null, READER);
        }

        /**
         * This finder and the aliases after it all call query with the key as given. A number and
         * a gId are looked up alike.
         */
        public static GroupInfo2 queryByNumber(Context context, Uri uri, String number, String userId) {
            return query(context, uri, number, userId);
        }

        public static GroupInfo2 findByNumber(Context context, Uri uri, String number, String userId) {
            return query(context, uri, number, userId);
        }

        public static GroupInfo2 find(Context context, Uri uri, String key, String userId) {
            return query(context, uri, key, userId);
        }

        public static GroupInfo2 load(Context context, Uri uri, String key, String userId) {
            return query(context, uri, key, userId);
        }

        public static GroupInfo2 queryGroupInfo(Context context, Uri uri, String key, String userId) {
            return query(context, uri, key, userId);
        }

        public static GroupInfo2 queryGroup(Context context, Uri uri, String key, String userId) {
            return query(context, uri, key, userId);
        }

        /**
         * One column of the group, or null.
         */
        public static String queryValue(Context context, Uri uri, String column, String key, String userId) {
            // column is put into the projection as given, so it has to name a column of the table
            // behind uri.
            return selectString(context, uri, column, "(number=? OR gId=?) AND userId=?",
                    new String[]{key, key, userId});
        }

        public String getUserId() {
            return userId;
        }

        public String getId() {
            return groupId;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getNumber() {
            return number;
        }

        public String getGroupNumber() {
            return number;
        }

        public String getName() {
            return name;
        }

        public String getGroupName() {
            return name;
        }

        public String getFullName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getGroupType() {
            return type;
        }

        /**
         * The group's type, passed on as its comment name to the managers screen.
         */
        public String getCommentName() {
            return type;
        }

        public String getSubType() {
            return subType;
        }

        public String getDescription() {
            return description;
        }

        public String getSummary() {
            return description;
        }

        /**
         * Null when the stored count is NULL.
         */
        public Integer getMemberCount() {
            return count;
        }

        public String getStatus() {
            return status;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getModifyTime() {
            return modifyTime;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public String getSchoolInfoId() {
            return schoolId;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getCampusName() {
            return schoolName;
        }

        public String getYear() {
            return year;
        }

        public String getEduDate() {
            return year;
        }

        public String getLogo() {
            return logo;
        }

        /**
         * Reads the avatar column; getIcon and getLogo both read logo instead.
         */
        public String getAvatar() {
            return avatar;
        }

        public String getIcon() {
            return logo;
        }

        /**
         * The class motto, kept in title.
         */
        public String getSendWord() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public int getSort() {
            return sort;
        }

        public int getSortOrder() {
            return sort;
        }

        public String getParentId() {
            return parentId;
        }

        public String getParentNumber() {
            return parentNumber;
        }

        public String getExtension() {
            return extension;
        }

        /**
         * The statistics report of the group, kept in its extension.
         */
        public String getReportId() {
            return extension;
        }

        public String getAuthStatus() {
            return authStatus;
        }

        /**
         * The open (visitor) setting of the group: 1 lets visitors in.
         */
        public int getIntValue() {
            return isOpen;
        }
    }

    /**
     * A group row found by its id or number, for the screens that need only its id and names.
     */
    public static class GroupEntry extends GroupInfo2 {

        /**
         * Builds an empty GroupEntry and lets GroupInfo2.fill read the row into it. The result is
         * null when the user has no group with this number or id.
         */
        public static GroupEntry queryByKey(Context context, Uri uri, String key, String userId) {
            return fill(context, uri, key, userId, new GroupEntry());
        }

    }

    /**
     * A GroupInfo2 subtype whose query returns the group row typed as GroupRecord, found by number
     * or id through GroupInfo2.fill.
     */
    public static class GroupRecord extends GroupInfo2 {

        public static GroupRecord query(Context context, Uri uri, String key, String userId) {
            return fill(context, uri, key, userId, new GroupRecord());
        }
    }

    /**
     * Static lookups built on GroupInfo2; the private constructor prevents instances.
     */
    public static class GroupDao {

        private GroupDao() {
        }

        /**
         * The type of the group with this number or id, or null.
         */
        public static String queryGroupType(Context context, Uri uri, String key, String userId) {
            // Reads only the type column of the group with this number or gId, for this user.
            return GroupInfo2.queryValue(context, uri, "type", key, userId);
        }
    }

    /**
     * The row that GroupManager writes into MGroup.
     */
    public static class GroupItem {
        private String userId;
        private String groupId;
        private String number;
        private String name;
        private String description;
        private String type;
        private String subType;
        private String status;
        private String avatar;
        private String logo;
        private String schoolId;
        private String schoolName;
        private int sort;
        /**
         * Written to the count column, which GroupInfo2 reads back as its member count.
         */
        private int memberLimit;
        private String extension;
        private String parentId;
        /**
         * Written as decimal text into lTime.
         */
        private long modifyTime;
        private int isOpen;
        private String category;
        private String creatorId;
        private String creatorName;
        private String parentNumber;
        private String parentName;
        /** The class motto. */
        private String title;
        /** The certification status ("1" waiting). */
        private String authStatus;

        /**
         * Returns the gIds among ids that already have a row for the user, or null when none of
         * them is stored.
         */
        public static ArrayList<String> queryExistingIds(Context context, Uri uri, String[] ids, String userId) {
            return selectIds(context, uri, "gId", ids, userId);
        }

        public void fillValues(ContentValues values) {
            values.put("userId", userId);
            values.put("gId", groupId);
            values.put("number", number);
            values.put("name", name);
            // The name is stored twice, once in name and once in the py column.
            values.put("py", name);
            values.put("desc", description);
            values.put("type", type);
            values.put("oType", subType);
            values.put("status", status);
            values.put("logo", logo);
            values.put("avatar", avatar);
            values.put("campus", schoolId);
            values.put("sN", schoolName);
            values.put("sort", sort);
            values.put("count", memberLimit);
            values.put("ex", extension);
            values.put("pId", parentId);
            // modifyTime and isOpen are written as text. GroupInfo2 reads open back with intValue
            // and lTime as a string.
            values.put("lTime", String.valueOf(modifyTime));
            values.put("open", String.valueOf(isOpen));
            values.put("cat", category);
            values.put("crId", creatorId);
            values.put("crName", creatorName);
            values.put("pNo", parentNumber);
            values.put("pName", parentName);
            values.put("title", title);
            values.put("identify", authStatus);
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setSubType(String subType) {
            this.subType = subType;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setMemberLimit(int memberLimit) {
            this.memberLimit = memberLimit;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public void setModifyTime(long modifyTime) {
            this.modifyTime = modifyTime;
        }

        public void setIsOpen(int isOpen) {
            this.isOpen = isOpen;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setCreatorId(String creatorId) {
            this.creatorId = creatorId;
        }

        public void setCreatorName(String creatorName) {
            this.creatorName = creatorName;
        }

        public void setParentNumber(String parentNumber) {
            this.parentNumber = parentNumber;
        }

        public void setParentName(String parentName) {
            this.parentName = parentName;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAuthStatus(String authStatus) {
            this.authStatus = authStatus;
        }
    }

    /**
     * A member of a group (GroupRelation). type is the member's rank in the group ("1" for a
     * manager), userType the member's role ("1" teacher, "3" parent, "4" student); parentId names
     * the related user (the child of a parent). Read rows carry the group id of their group.
     */
    public static class GroupMember {
        /**
         * Besides every GroupRelation column, two correlated subqueries find the row's MGroup by
         * group number and owning user and expose its gId and campus as gId and schoolId. read
         * relies on these aliases, and a row with no matching group reads both as null.
         */
        static final String[] PROJECTION = {"*",
                "(SELECT MGroup.gId FROM MGroup WHERE MGroup.number=GroupRelation.gNo"
                        + " AND MGroup.userId=GroupRelation.userId) AS gId",
                "(SELECT MGroup.campus FROM MGroup WHERE MGroup.number=GroupRelation.gNo"
                        + " AND MGroup.userId=GroupRelation.userId) AS schoolId"};

        private String id;
        private String userId;
        private String relationId;
        private String memberUserId;
        private String groupNumber;
        private String groupId;
        private String schoolId;
        private String status;
        private String name;
        private String avatar;
        private String photo;
        private String type;
        private String createTime;
        private String modifyTime;
        private String userType;
        private String birthday;
        private String relatedUserId;
        private String mobile;
        private String studentNo;
        private int age;
        private int sex;
        private int isStay;
        private String idCard;
        private String job;
        private int height;
        private int weight;
        private int shoeSize;
        private int chest;
        private String nickname;
        private String email;
        private String category;
        private String remark;

        void read(Cursor c) {
            GroupMember m = this;
            m.userId = string(c, "userId");
            m.relationId = string(c, "rId");
            m.memberUserId = string(c, "pId");
            // id starts as the member's user id (pId); setId can replace it afterwards.
            m.id = m.memberUserId;
            m.groupNumber = string(c, "gNo");
            // gId and schoolId come from the aliases in PROJECTION, not from GroupRelation's own
            // columns.
            m.groupId = string(c, "gId");
            m.schoolId = string(c, "schoolId");
            m.status = string(c, "status");
            m.name = string(c, "name");
            m.avatar = string(c, "avatar");
            m.type = string(c, "type");
            m.createTime = string(c, "cTime");
            m.modifyTime = string(c, "lTime");
            m.userType = string(c, "userType");
            m.birthday = string(c, "birth");
            // The parentId column holds the related user, such as a parent's child, not a parent
            // group.
            m.relatedUserId = string(c, "parentId");
            m.mobile = string(c, "mobile");
            m.studentNo = string(c, "studentNo");
            m.age = intValue(c, "age");
            m.sex = intValue(c, "sex");
            m.isStay = intValue(c, "isStay");
            m.idCard = string(c, "idCard");
            // The position is edited and synced as the relation's remark (EditRemarkFragment).
            m.job = string(c, "remark");
            // heH, wh and shS hold height, weight and shoe size. chest, nick, email, cat and the
            // raw remark field are written by fillValues but not read here.
            m.height = intValue(c, "heH");
            m.weight = intValue(c, "wh");
            m.shoeSize = intValue(c, "shS");
        }

        private static final RowReader<GroupMember> READER = new RowReader<GroupMember>() {
            @Override
            public GroupMember read(Cursor c) {
                GroupMember m = new GroupMember();
                m.read(c);
                return m;
            }
        };

        /**
         * Reads the member into target; null when the group has no such member.
         */
        public static <T extends GroupMember> T fill(Context context, String groupNumber, String memberId,
                                                      String userId, T target) {
            Cursor c = null;
            try {
                // The member is matched by group number, by the member's user id in pId and by the
                // owning user. Rows with status 'd' are skipped.
                c = context.getContentResolver().query(DbTables.ChatContract.CONTENT_URI, PROJECTION,
                        "gNo=? AND pId=? AND userId=? AND status NOT IN ('d')",
                        new String[]{groupNumber, memberId, userId}, null);
                // No row means no such member. target is then left unchanged and null is returned.
                if (c == null || !c.moveToFirst()) {
                    return null;
                }
                target.read(c);
                return target;
            } finally {
                closeCursor(c);
            }
        }

        /**
         * The member with user id memberId in the group of this user, or null.
         */
        public static GroupMember query(Context context, String groupNumber, String memberId, String userId) {
            return fill(context, groupNumber, memberId, userId, new GroupMember());
        }

        public static GroupMember queryMember(Context context, String groupNumber, String memberId, String userId) {
            return query(context, groupNumber, memberId, userId);
        }

        public static GroupMember find(Context context, String groupNumber, String memberId, String userId) {
            return query(context, groupNumber, memberId, userId);
        }

        /**
         * The members with these user ids in any group of the user, one entry per person.
         */
        public static ArrayList<GroupMember> query(Context context, Uri uri, String userId, List<String> memberIds) {
            // Always returns a list. A null or empty memberIds skips the query, which would
            // otherwise be built as "pId IN () AND userId=?".
            ArrayList<GroupMember> result = new ArrayList<GroupMember>();
            if (memberIds == null || memberIds.isEmpty()) {
                return result;
            }
            StringBuilder sb = new StringBuilder();
            // For memberIds [p1, p2] and user u, the selection is "pId IN (?,?) AND userId=? AND
            // status NOT IN ('d')" with the arguments p1, p2, u.
            String[] args = buildSelection(sb, "pId", toArray(memberIds), new String[]{"userId"}, new String[]{userId});
            sb.append(" AND status NOT IN ('d')");
            ArrayList<GroupMember> rows = selectList(context, uri, PROJECTION, sb.toString(), args, null, READER);
            if (rows != null) {
                // A person who is in several groups has several rows. Only the first row met for
                // each memberUserId is kept, and with no order the provider decides which one that
                // is. For rows p1(A), p1(B), p2(A) the result is p1(A), p2(A).
                ArrayList<String> seen = new ArrayList<String>();
                for (GroupMember m : rows) {
                    if (!seen.contains(m.memberUserId)) {
                        seen.add(m.memberUserId);
                        result.add(m);
                    }
                }
            }
            return result;
        }

        /**
         * Every member of the group, or null when it has none stored.
         */
        public static ArrayList<GroupMember> queryList(Context context, String groupNumber, String userId) {
            // Sorted by py ascending. The result is null, not an empty list, when the group has no
            // stored members.
            return selectList(context, DbTables.ChatContract.CONTENT_URI, PROJECTION,
                    "gNo=? AND userId=? AND status NOT IN ('d')", new String[]{groupNumber, userId}, "py ASC", READER);
        }

        /**
         * The members of one role related to a user, such as the children ("4") of a parent.
         */
        public static ArrayList<GroupMember> queryByType(Context context, String groupNumber, String userId,
                                                         String userType, String relatedUserId) {
            // Matches relatedUserId against the parentId column, together with the group, the
            // owning user and the userType role.
            return selectList(context, DbTables.ChatContract.CONTENT_URI, PROJECTION,
                    "gNo=? AND userId=? AND userType=? AND parentId=? AND status NOT IN ('d')",
                    new String[]{groupNumber, userId, userType, relatedUserId}, null, READER);
        }

        /**
         * Shared single-column lookup behind queryRole, getUserType and getMemberName. It gives
         * null when the member is absent or marked 'd'.
         */
        private static String column(Context context, String column, String groupNumber, String memberId, String userId) {
            return selectString(context, DbTables.ChatContract.CONTENT_URI, column,
                    "gNo=? AND pId=? AND userId=? AND status NOT IN ('d')", new String[]{groupNumber, memberId, userId});
        }

        /**
         * The member's rank in the group ("1" for a manager), or null.
         */
        public static String queryRole(Context context, String groupNumber, String memberId, String userId) {
            return column(context, "type", groupNumber, memberId, userId);
        }

        /**
         * The member's role, as getUserType: the teacher's views check it for "2".
         */
        public static String getRole(Context context, String groupNumber, String memberId, String userId) {
            return getUserType(context, groupNumber, memberId, userId);
        }

        public static boolean isManager(Context context, String groupNumber, String memberId, String userId) {
            // Only an exact "1" in the type column counts. A missing member, or any other rank,
            // gives false.
            return "1".equals(queryRole(context, groupNumber, memberId, userId));
        }

        /**
         * The member's role ("1" administrator, "2" teacher, "3" parent, "4" student), or null.
         */
        public static String getUserType(Context context, String groupNumber, String memberId, String userId) {
            return column(context, "userType", groupNumber, memberId, userId);
        }

        /**
         * Returns the member's userType, the same value as getUserType.
         */
        public static String getGroupType(Context context, String groupNumber, String memberId, String userId) {
            return getUserType(context, groupNumber, memberId, userId);
        }

        public static String getMemberName(Context context, String groupNumber, String memberId, String userId) {
            return column(context, "name", groupNumber, memberId, userId);
        }

        public static ArrayList<String> queryExistingIds(Context context, String[] ids, String userId) {
            // Reports which relation ids (rId) already have a row for the user, or null when none
            // of them does.
            return selectIds(context, DbTables.ChatContract.CONTENT_URI, "rId", ids, userId);
        }

        /**
         * gId and schoolId are not written, because reading derives them from MGroup through
         * PROJECTION. The name is also stored in py, which queryList sorts by.
         */
        public void fillValues(ContentValues values) {
            values.put("userId", userId);
            values.put("rId", relationId);
            values.put("pId", memberUserId);
            values.put("gNo", groupNumber);
            values.put("status", status);
            values.put("name", name);
            values.put("py", name);
            values.put("avatar", avatar);
            values.put("type", type);
            values.put("cTime", createTime);
            values.put("userType", userType);
            values.put("birth", birthday);
            values.put("parentId", relatedUserId);
            values.put("mobile", mobile);
            values.put("studentNo", studentNo);
            values.put("age", age);
            values.put("sex", sex);
            values.put("isStay", isStay);
            values.put("heH", height);
            values.put("wh", weight);
            values.put("shS", shoeSize);
            values.put("chest", chest);
            values.put("nick", nickname);
            values.put("email", email);
            values.put("cat", category);
            values.put("remark", remark);
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * The member's user id when the row names one, otherwise the user id set.
         */
        public String getUserId() {
            // A row read from the table sets memberUserId from pId, so for such a row this is the
            // member. An object built with setters falls back to the owning user id until
            // setMemberUserId is called.
            return memberUserId != null ? memberUserId : userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getRelationId() {
            return relationId;
        }

        public void setRelationId(String relationId) {
            this.relationId = relationId;
        }

        /** The id of the member's relation with the group (what relation edits and exits name). */
        public String getMemberId() {
            return relationId;
        }

        public void setMemberUserId(String memberUserId) {
            this.memberUserId = memberUserId;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        /**
         * The school of the member's group.
         */
        public String getSchoolId() {
            return schoolId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * The member's rank in the group, as queryRole: "1" for a manager, whom the group and
         * account screens let edit (their server replies name a manager by the relation's type).
         */
        public String getRole() {
            return type;
        }

        /**
         * Writes userType, the value that getUserType and getIdentity return. getRole reads type
         * instead, so it is not affected.
         */
        public void setRole(String role) {
            this.userType = role;
        }

        public String getUserType() {
            return userType;
        }

        /**
         * getEvaluationStatus and getIdentity both return userType.
         */
        public String getEvaluationStatus() {
            return userType;
        }

        public String getIdentity() {
            return userType;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getRelatedUserId() {
            return relatedUserId;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getStudentNo() {
            return studentNo;
        }

        public void setStudentNumber(String studentNo) {
            this.studentNo = studentNo;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getStay() {
            return isStay;
        }

        public void setIsStay(int isStay) {
            this.isStay = isStay;
        }

        public String getIdCard() {
            return idCard;
        }

        /**
         * The position comes from the remark column read in read(). setRemark changes only the
         * value that fillValues writes, not this one.
         */
        public String getPosition() {
            return job;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        /** The related user: a student's parent, a parent's child. */
        public void setRelatedUserId(String relatedUserId) {
            this.relatedUserId = relatedUserId;
        }

        public void setChest(int chest) {
            this.chest = chest;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getShoeSize() {
            return shoeSize;
        }

        /**
         * Sets the shoe size, which getShoeSize returns and fillValues writes to shS.
         */
        public void setSize(int size) {
            this.shoeSize = size;
        }
    }

    /**
     * A key/value extra (MetaData): key, value (obj) and type (mT) of an owner (cId); name is the
     * extension (ex) that scopes it, such as the group a person's value belongs to.
     */
    public static class ExtraValue {
        private String id;
        private String userId;
        private String ownerId;
        private String key;
        private String value;
        private String type;
        private String name;
        private String description;
        private String status;
        private String createTime;
        private String modifyTime;

        /**
         * mId is the extra's own id, cId the owner, obj the value, mT the type and ex the scope.
         * desc is written by fillValues but not read back.
         */
        private static final RowReader<ExtraValue> READER = new RowReader<ExtraValue>() {
            @Override
            public ExtraValue read(Cursor c) {
                ExtraValue e = new ExtraValue();
                e.id = string(c, "mId");
                e.userId = string(c, "userId");
                e.ownerId = string(c, "cId");
                e.key = string(c, "key");
                e.value = string(c, "obj");
                e.type = string(c, "mT");
                e.name = string(c, "ex");
                e.status = string(c, "status");
                e.createTime = string(c, "cTime");
                e.modifyTime = string(c, "lTime");
                return e;
            }
        };

        /**
         * The extra of the owner (a group number or a user id) with this key, or null.
         */
        public static ExtraValue query(Context context, String ownerId, String key, String userId) {
            // Newest first by lTime, so when an owner has the same key more than once, the row
            // modified last wins. Rows with status 'd' are skipped.
            return selectOne(context, DbTables.MemberContract.CONTENT_URI, null,
                    "cId=? AND key=? AND userId=? AND status NOT IN ('d')",
                    new String[]{ownerId, key, userId}, "lTime DESC", READER);
        }

        /**
         * The user's own extra with this key.
         */
        public static ExtraValue query(Context context, String key, String userId) {
            // The user is both the owner and the scoping user of the lookup.
            return query(context, userId, key, userId);
        }

        public static ExtraValue find(Context context, String ownerId, String key, String userId) {
            return query(context, ownerId, key, userId);
        }

        public static ExtraValue queryExtra(Context context, String ownerId, String key, String userId) {
            return query(context, ownerId, key, userId);
        }

        /**
         * The value of the owner's extra with this key, or null.
         */
        public static String queryValue(Context context, String userId, String key, String ownerId) {
            // The argument order is userId, key, ownerId here, but ownerId, key, userId in query.
            // A missing row gives null.
            ExtraValue e = query(context, ownerId, key, userId);
            return e == null ? null : e.value;
        }

        public static String getValue(Context context, String userId, String key, String ownerId) {
            return queryValue(context, userId, key, ownerId);
        }

        /**
         * The value of the owner's extra with this key within the scope (ex), or null.
         */
        public static String getValue(Context context, String userId, String key, String ownerId, String scope) {
            // Reads only obj, with the scope matched against ex. No order is given, so when
            // several rows match, the provider's first row is used.
            return selectString(context, DbTables.MemberContract.CONTENT_URI, "obj",
                    "cId=? AND key=? AND ex=? AND userId=? AND status NOT IN ('d')",
                    new String[]{ownerId, key, scope, userId});
        }

        /**
         * True when the group's extra with this key is "true", in any case.
         */
        public static boolean isTrue(Context context, String userId, String groupNumber, String key) {
            // A missing extra gives null, which is not "true", so an absent switch reads as off.
            // "TRUE" and other casings also count as on.
            return "true".equalsIgnoreCase(queryValue(context, userId, key, groupNumber));
        }

        /**
         * True when the group turned its notices off ("m_group_notice_on" is "false").
         */
        public static boolean isHidden(Context context, String userId, String groupNumber) {
            // Only an explicit "false" hides the notices. A missing extra leaves them on.
            return "false".equalsIgnoreCase(queryValue(context, userId, "m_group_notice_on", groupNumber));
        }

        /**
         * True when the group turned its chat off ("m_group_chat_on" is "false").
         */
        public static boolean isGroupChatDisabled(Context context, String userId, String groupNumber) {
            // Only an explicit "false" disables the chat; with no stored extra, the chat stays on.
            return "false".equalsIgnoreCase(queryValue(context, userId, "m_group_chat_on", groupNumber));
        }

        /**
         * The extras of a person with this key in a group, or null.
         */
        public static ArrayList<ExtraValue> queryList(Context context, String userId, String key, String ownerId,
                                                      String groupNumber) {
            // ownerId names the person and groupNumber is matched against ex as the scope. Rows
            // come oldest _id first, or null when none matches.
            return selectList(context, DbTables.MemberContract.CONTENT_URI, null,
                    "cId=? AND key=? AND ex=? AND userId=? AND status NOT IN ('d')",
                    new String[]{ownerId, key, groupNumber, userId}, "_id ASC", READER);
        }

        /**
         * The extras of a group (their extension) with any of these meta types, or null.
         */
        public static ArrayList<ExtraValue> queryList(Context context, String groupNumber, String[] types, String userId) {
            // For types {"a","b"}, group g and user u, the selection is "mT IN (?,?) AND ex=? AND
            // userId=? AND status NOT IN ('d')" with the arguments a, b, g, u. An empty types
            // array builds "mT IN ()".
            StringBuilder sb = new StringBuilder();
            String[] args = buildSelection(sb, "mT", types, new String[]{"ex", "userId"}, new String[]{groupNumber, userId});
            sb.append(" AND status NOT IN ('d')");
            return selectList(context, DbTables.MemberContract.CONTENT_URI, null, sb.toString(), args, "_id ASC", READER);
        }

        /**
         * The values of all the user's extras, or null.
         */
        public static ArrayList<String> queryList(Context context, String userId) {
            // Only obj is projected, so the reader takes index 0. Every owner and key of the user
            // is included, oldest _id first.
            return selectList(context, DbTables.MemberContract.CONTENT_URI, new String[]{"obj"},
                    "userId=? AND status NOT IN ('d')", new String[]{userId}, "_id ASC", new RowReader<String>() {
                        @Override
                        public String read(Cursor c) {
                            return c.getString(0);
                        }
                    });
        }

        public static ArrayList<String> queryExistingIds(Context context, String[] ids, String userId) {
            // Checks mId values, and returns null when none of the ids is stored for the user.
            return selectIds(context, DbTables.MemberContract.CONTENT_URI, "mId", ids, userId);
        }

        public void fillValues(ContentValues values) {
            values.put("userId", userId);
            values.put("mId", id);
            // A null owner is stored as an empty string rather than NULL, because a cId=?
            // comparison never matches a NULL column.
            values.put("cId", ownerId == null ? "" : ownerId);
            values.put("key", key);
            values.put("obj", value);
            values.put("mT", type);
            values.put("ex", name);
            values.put("desc", description);
            values.put("status", status);
            values.put("cTime", createTime);
            values.put("lTime", modifyTime);
        }

        public String getId() {
            return id;
        }

        public void setMetaId(String id) {
            this.id = id;
        }

        /**
         * The id of the extra's value, kept as its meta type (a teacher's course keeps the course's id).
         */
        public String getValueId() {
            return type;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        /**
         * The extra's code: the id of its value, as EditTeacherCourse ticks it.
         */
        public String getCode() {
            return type;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setModifyTime(String modifyTime) {
            this.modifyTime = modifyTime;
        }
    }

    /**
     * An app known to the user (App).
     */
    public static class CollectInfo {
        private String userId;
        private String appId;
        private String type;
        private String name;
        private String status;
        private int sort;
        private long modifyTime;
        private String logo;
        private String npIc;
        private String mnIc;
        private String mpIc;
        private String url;
        /**
         * Stored as isF. queryIds lists only the apps whose isF is 1.
         */
        private int isForward;

        private static final RowReader<CollectInfo> READER = new RowReader<CollectInfo>() {
            @Override
            public CollectInfo read(Cursor c) {
                CollectInfo a = new CollectInfo();
                a.userId = string(c, "userId");
                a.appId = string(c, "appId");
                a.type = string(c, "type");
                a.name = string(c, "name");
                a.status = string(c, "status");
                a.sort = intValue(c, "sort");
                // modifyTime lives in the lt column.
                a.modifyTime = longValue(c, "lt");
                a.logo = string(c, "logo");
                a.npIc = string(c, "npIc");
                a.mnIc = string(c, "mnIc");
                a.mpIc = string(c, "mpIc");
                a.url = string(c, "url");
                a.isForward = intValue(c, "isF");
                return a;
            }
        };

        /**
         * The user's app of this type (message type), or null.
         */
        public static CollectInfo query(Context context, String userId, String type) {
            // With several apps of one type, the first row the provider returns is used. Rows with
            // status 'd' are skipped.
            return selectOne(context, DbTables.AppContract.CONTENT_URI, null,
                    "userId=? AND type=? AND status NOT IN ('d')", new String[]{userId, type}, null, READER);
        }

        /**
         * The types of the user's apps whose messages may be forwarded; never null.
         */
        public static ArrayList<String> queryIds(Context context, String userId) {
            // Only type is projected, sorted by the sort column ascending, and only apps with
            // isF=1 are included.
            ArrayList<String> types = selectList(context, DbTables.AppContract.CONTENT_URI, new String[]{"type"},
                    "userId=? AND isF=1 AND status NOT IN ('d')", new String[]{userId}, "sort ASC",
                    new RowReader<String>() {
                        @Override
                        public String read(Cursor c) {
                            return c.getString(0);
                        }
                    });
            // selectList gives null for no rows; callers get an empty list instead.
            return types == null ? new ArrayList<String>() : types;
        }

        public static ArrayList<String> queryExistingIds(Context context, String[] ids, String userId) {
            // Which appIds are already stored for the user, or null when none is.
            return selectIds(context, DbTables.AppContract.CONTENT_URI, "appId", ids, userId);
        }

        public void fillValues(ContentValues values) {
            values.put("userId", userId);
            values.put("appId", appId);
            values.put("type", type);
            values.put("name", name);
            values.put("status", status);
            values.put("sort", sort);
            values.put("lt", modifyTime);
            values.put("logo", logo);
            values.put("npIc", npIc);
            values.put("mnIc", mnIc);
            values.put("mpIc", mpIc);
            values.put("url", url);
            values.put("isF", isForward);
        }

        public String getId() {
            return appId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setModifyTime(long modifyTime) {
            this.modifyTime = modifyTime;
        }

        /**
         * Returns the logo column.
         */
        public String getAvatar() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setNpIc(String npIc) {
            this.npIc = npIc;
        }

        public void setMnIc(String mnIc) {
            this.mnIc = mnIc;
        }

        public void setMpIc(String mpIc) {
            this.mpIc = mpIc;
        }

        /**
         * The app's page, handed on with the messages published through it.
         */
        public String getData() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setIsForward(int isForward) {
            this.isForward = isForward;
        }
    }

    /**
     * An app of a group (GroupAppRelation), with the page and forward flag of its App row when it
     * was read through the join. Its code is its type.
     */
    public static class CollectItem {
        private String userId;
        private String id;
        private String groupId;
        private String type;
        private String name;
        private String status;
        /**
         * Written to dm; hardware goes to hc.
         */
        private int displayMode;
        private String hardware;
        private String createTime;
        private String modifyTime;
        private int sort;
        private String logo;
        private String npIc;
        private String mnIc;
        private String mpIc;
        private String url;
        private int isForward;
        private String description;

        /**
         * Whether the group (id or number) has an app of any of the types, with the status when
         * one is given.
         */
        private static boolean hasApp(Context context, String group, String[] types, String userId, String status) {
            // No types leaves nothing to match, so the result is false without a query.
            if (types == null || types.length == 0) {
                return false;
            }
            // The group clause comes first; its subquery resolves a group number to its gId for
            // this user. The user filter and the type list follow it.
            StringBuilder sb = new StringBuilder(GROUP_ID_OR_NUMBER);
            sb.append(" AND userId=? AND status NOT IN ('d') AND type");
            appendInClause(types.length, sb);
            // The arguments follow the placeholders: the group twice and userId for
            // GROUP_ID_OR_NUMBER, userId again for the outer filter, then each type. For group
            // "g", user "u" and types {"5"} they are g, g, u, u, 5.
            String[] args = concat(new String[]{group, group, userId, userId}, types);
            if (status != null) {
                // A status, when one is given, is bound last, so with status "1" the example
                // arguments end in 5, 1.
                sb.append(" AND status=?");
                args = concat(args, status);
            }
            Cursor c = context.getContentResolver().query(DbTables.NoticeContract.CONTENT_URI, PROJECTION_COUNT,
                    sb.toString(), args, null);
            // countRows reads the count and closes the cursor.
            return countRows(c) > 0;
        }

        public static boolean exists(Context context, String group, String type, String userId) {
            return hasApp(context, group, new String[]{type}, userId, null);
        }

        public static boolean exists(Context context, String group, String type, String userId, String status) {
            return hasApp(context, group, new String[]{type}, userId, status);
        }

        public static boolean hasMessageType(Context context, String group, String[] types, String userId,
                                             String status) {
            return hasApp(context, group, types, userId, status);
        }

        public static boolean hasAnyApp(Context context, String group, List<String> types, String userId) {
            // A null list gives false before toArray runs. An empty one gives false inside hasApp.
            return types != null && hasApp(context, group, toArray(types), userId, null);
        }

        public static boolean hasAnyOf(Context context, String group, List<String> types, String userId) {
            return hasAnyApp(context, group, types, userId);
        }

        public static boolean hasAnyOf(Context context, String group, String[] types, String userId, String status) {
            return hasApp(context, group, types, userId, status);
        }

        public static boolean hasAnyAppWithStatus(Context context, String group, String[] types, String userId,
                                                  String status) {
            return hasApp(context, group, types, userId, status);
        }

        /**
         * Whether the group has an app of this type, whoever stored it.
         */
        public static boolean isFeatureEnabled(Context context, String type, String group) {
            // Neither the outer filter nor the subquery has a userId, so a row stored for any user
            // counts.
            Cursor c = context.getContentResolver().query(DbTables.NoticeContract.CONTENT_URI, PROJECTION_COUNT,
                    "gId IN (?,(SELECT gId FROM MGroup WHERE number=?)) AND type=? AND status NOT IN ('d')",
                    new String[]{group, group, type}, null);
            return countRows(c) > 0;
        }

        public static boolean isAppOpened(Context context, String group, String type, String userId) {
            // Opened means an app row of that type whose status is "1".
            return exists(context, group, type, userId, "1");
        }

        /**
         * One column of the group's app of this type, or null.
         */
        public static String queryValue(Context context, String column, String group, String type, String userId) {
            // The arguments are group, group, userId, userId, type, in the order of the
            // placeholders.
            return selectString(context, DbTables.NoticeContract.CONTENT_URI, column,
                    GROUP_ID_OR_NUMBER + " AND userId=? AND type=? AND status NOT IN ('d')",
                    new String[]{group, group, userId, userId, type});
        }

        public static ArrayList<String> queryExistingIds(Context context, String[] ids, String userId) {
            return selectIds(context, DbTables.NoticeContract.CONTENT_URI, "aId", ids, userId);
        }

        /**
         * aId takes the relation id and gId the group's id. url and isForward are not among the
         * written values.
         */
        public void fillValues(ContentValues values) {
            values.put("userId", userId);
            values.put("aId", id);
            values.put("gId", groupId);
            values.put("type", type);
            values.put("name", name);
            values.put("status", status);
            values.put("dm", displayMode);
            values.put("hc", hardware);
            // ct and lt hold the create and modify times as text.
            values.put("ct", createTime);
            values.put("lt", modifyTime);
            values.put("sort", sort);
            values.put("logo", logo);
            values.put("npIc", npIc);
            values.put("mnIc", mnIc);
            values.put("mpIc", mpIc);
            values.put("desc", description);
        }

        public String getId() {
            return id;
        }

        public String getAppId() {
            return id;
        }

        public void setAppRelationId(String id) {
            this.id = id;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getType() {
            return type;
        }

        public String getCode() {
            return type;
        }

        public String getAppCode() {
            return type;
        }

        public String getTypeCode() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String getAppName() {
            return name;
        }

        public String getTitle() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Stores the number as text, so 1 becomes "1", the form that isAppOpened matches.
         */
        public void setStatus(int status) {
            this.status = String.valueOf(status);
        }

        public void setDisplayMode(int displayMode) {
            this.displayMode = displayMode;
        }

        public void setHardware(String hardware) {
            this.hardware = hardware;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setModifyTime(String modifyTime) {
            this.modifyTime = modifyTime;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public String getIconUrl() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        /**
         * The app's normal icon.
         */
        public String getIcon() {
            return npIc;
        }

        public void setNpIc(String npIc) {
            this.npIc = npIc;
        }

        /**
         * The app's icon on coloured backgrounds.
         */
        public String getIconColor() {
            return mpIc;
        }

        public void setMnIc(String mnIc) {
            this.mnIc = mnIc;
        }

        public void setMpIc(String mpIc) {
            this.mpIc = mpIc;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setIsForward(int isForward) {
            this.isForward = isForward;
        }
    }

    /**
     * A file of a message (Attachment and the tables of its layout): aId is the attachment's id,
     * lUri its local and rUri its remote address, dr its duration, size the size or, for audio, the
     * duration text, hasO its sub type, ls the local (download) state and wTime how far it was
     * played.
     */
    public static class CourseAttachment {
        /**
         * The provider row's _id. fillValues does not write it.
         */
        private long rowId;
        private String userId;
        private String id;
        private String msgId;
        private String type;
        /**
         * Kept as text in cTime, and parsed to a number when read.
         */
        private long createTime;
        private String localUri;
        private String remoteUri;
        private String name;
        private String size;
        private String status;
        private int localStatus;
        private long duration;
        private long modifyTime;
        private String remark;
        private String extension;
        private long watchTime;
        private String content;
        private String subType;

        /**
         * Reads any cursor positioned on an attachment row. Missing columns give null or 0, and
         * non-numeric cTime or mTime text gives 0.
         */
        public static CourseAttachment fromCursor(Cursor c) {
            CourseAttachment a = new CourseAttachment();
            a.rowId = longValue(c, "_id");
            a.userId = string(c, "userId");
            a.id = string(c, "aId");
            a.msgId = string(c, "msgId");
            a.type = string(c, "type");
            a.createTime = parseLong(string(c, "cTime"));
            a.localUri = string(c, "lUri");
            a.remoteUri = string(c, "rUri");
            a.name = string(c, "name");
            a.size = string(c, "size");
            a.status = string(c, "status");
            a.localStatus = intValue(c, "ls");
            a.duration = longValue(c, "dr");
            a.modifyTime = parseLong(string(c, "mTime"));
            a.remark = string(c, "rm");
            a.extension = string(c, "ex");
            a.watchTime = longValue(c, "wTime");
            a.content = string(c, "desc");
            a.subType = string(c, "hasO");
            return a;
        }

        public void fillValues(ContentValues values) {
            values.put("userId", userId);
            values.put("aId", id);
            values.put("msgId", msgId);
            values.put("type", type);
            // The times are written as decimal text, which fromCursor parses back with parseLong.
            values.put("cTime", String.valueOf(createTime));
            values.put("lUri", localUri);
            values.put("rUri", remoteUri);
            values.put("name", name);
            values.put("size", size);
            values.put("status", status);
            values.put("ls", localStatus);
            values.put("dr", duration);
            values.put("mTime", String.valueOf(modifyTime));
            values.put("rm", remark);
            values.put("ex", extension);
            values.put("wTime", watchTime);
            values.put("desc", content);
            values.put("hasO", subType);
        }

        public long getRowId() {
            return rowId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setAttachmentId(String id) {
            this.id = id;
        }

        public String getKey() {
            return id;
        }

        public String getServerId() {
            return id;
        }

        public String getMsgId() {
            return msgId;
        }

        /**
         * The numeric message id. A null or non-numeric msgId gives 0.
         */
        public long getMessageId() {
            return parseLong(msgId);
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        /**
         * The raw create time as decimal text, not a formatted date.
         */
        public String getTimeText() {
            return String.valueOf(createTime);
        }

        public String getLocalPath() {
            return localUri;
        }

        public String getFilePath() {
            return localUri;
        }

        public void setLocalUri(String localUri) {
            this.localUri = localUri;
        }

        public String getRemotePath() {
            return remoteUri;
        }

        public String getRemoteUrl() {
            return remoteUri;
        }

        public String getUrl() {
            return remoteUri;
        }

        /**
         * getFileId returns the remote address, and setFileId writes that same field.
         */
        public String getFileId() {
            return remoteUri;
        }

        public void setRemoteUri(String remoteUri) {
            this.remoteUri = remoteUri;
        }

        public void setFileId(String fileId) {
            this.remoteUri = fileId;
        }

        public String getName() {
            return name;
        }

        public String getFileName() {
            return name;
        }

        public String getTitle() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setFileName(String name) {
            this.name = name;
        }

        public String getSize() {
            return size;
        }

        public String getFileSize() {
            return size;
        }

        public String getSizeText() {
            return size;
        }

        /**
         * For audio the size column holds the duration text, so this returns the same value as
         * getSize.
         */
        public String getDurationText() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setFileSize(String size) {
            this.size = size;
        }

        /**
         * The local state (ls), such as the reply states -10, -11 and -15.
         */
        public int getStatus() {
            return localStatus;
        }

        public int getDownloadStatus() {
            return localStatus;
        }

        public void setLocalStatus(int localStatus) {
            this.localStatus = localStatus;
        }

        public void setDownloadStatus(int localStatus) {
            this.localStatus = localStatus;
        }

        public long getDuration() {
            return duration;
        }

        public long getLength() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setModifyTime(long modifyTime) {
            this.modifyTime = modifyTime;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setSubType(String subType) {
            this.subType = subType;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public long getPlayed() {
            return watchTime;
        }

        /**
         * The cast keeps the low 32 bits, so values above Integer.MAX_VALUE wrap around.
         */
        public int getProgress() {
            return (int) watchTime;
        }

        public void setWatchTime(long watchTime) {
            this.watchTime = watchTime;
        }

        public void setPlayed(long watchTime) {
            this.watchTime = watchTime;
        }

        /**
         * The description of the file, such as a card's name and blessing.
         */
        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * A course message (CourseMessage, CCourseMessage and their per-course tables).
     */
    public static class CourseInfo {
        private String msgId;
        private int type;
        private String fromUserId;
        private String fromUserName;
        private String content;
        private String status;
        private String createTime;
        private String groupId;
        private String name;
        private String courseId;
        private int score;
        private int likeCount;
        private int commentCount;

        public String getMsgId() {
            return msgId;
        }

        public int getType() {
            return type;
        }

        public String getFromUserId() {
            return fromUserId;
        }

        public String getFromUserName() {
            return fromUserName;
        }

        public String getContent() {
            return content;
        }

        public String getStatus() {
            return status;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getName() {
            return name;
        }

        public String getCourseId() {
            return courseId;
        }

        public int getScore() {
            return score;
        }

        public int getLikeCount() {
            return likeCount;
        }
    }

    public static class CourseQuery {

        private CourseQuery() {
        }

        /**
         * The message msgId of a course table, or null.
         */
        public static CourseInfo queryCourse(Context context, Uri uri, String msgId, String userId) {
            // uri selects the course table, so one reader serves each of them. fuId and fun give
            // the sender's id and name, and lC and coC give the like and comment counts.
            return selectOne(context, uri, null, "msgId=? AND userId=?", new String[]{msgId, userId}, null,
                    new RowReader<CourseInfo>() {
                        @Override
                        public CourseInfo read(Cursor c) {
                            CourseInfo i = new CourseInfo();
                            i.msgId = string(c, "msgId");
                            i.type = intValue(c, "type");
                            i.fromUserId = string(c, "fuId");
                            i.fromUserName = string(c, "fun");
                            i.content = string(c, "content");
                            i.status = string(c, "status");
                            i.createTime = string(c, "cTime");
                            i.groupId = string(c, "gId");
                            i.name = string(c, "name");
                            i.courseId = string(c, "cId");
                            i.score = intValue(c, "score");
                            i.likeCount = intValue(c, "lC");
                            i.commentCount = intValue(c, "coC");
                            return i;
                        }
                    });
        }
    }

    /**
     * A cached practice question (Praxis) of a channel.
     */
    public static class PraxisCache {
        private String userId;
        private String groupId;
        private String questionId;
        private String status;
        private String type;
        private String content;
        private String createTime;
        private String modifyTime;

        public static PraxisCache query(Context context, String questionId, String userId) {
            // Looks up one question by qId for the user. cId holds the group id, and the type
            // column is named TYPE in capitals, as fillContentValues writes it.
            return selectOne(context, DbTables.PraxisContract.CONTENT_URI, null, "qId=? AND userId=?",
                    new String[]{questionId, userId}, null, new RowReader<PraxisCache>() {
                        @Override
                        public PraxisCache read(Cursor c) {
                            PraxisCache p = new PraxisCache();
                            p.userId = string(c, "userId");
                            p.groupId = string(c, "cId");
                            p.questionId = string(c, "qId");
                            p.status = string(c, "status");
                            p.type = string(c, "TYPE");
                            p.content = string(c, "content");
                            p.createTime = string(c, "cTime");
                            p.modifyTime = string(c, "mTime");
                            return p;
                        }
                    });
        }

        public static ArrayList<String> queryExistingIds(Context context, String[] ids, String userId) {
            return selectIds(context, DbTables.PraxisContract.CONTENT_URI, "qId", ids, userId);
        }

        /**
         * Writes the same columns that query reads, so a stored question reads back unchanged.
         */
        public void fillContentValues(ContentValues values) {
            values.put("userId", userId);
            values.put("cId", groupId);
            values.put("qId", questionId);
            values.put("status", status);
            values.put("TYPE", type);
            values.put("content", content);
            values.put("cTime", createTime);
            values.put("mTime", modifyTime);
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setModifyTime(String modifyTime) {
            this.modifyTime = modifyTime;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * The saved answers of a practice message (PraxisAnswer), kept until they are sent.
     */
    public static class AnswerDraftStore {
        private String msgId;
        private String praxisId;
        private String content;

        /**
         * Reads the draft of this user and message, or gives null when none is saved.
         */
        public static AnswerDraftStore query(Context context, String userId, String msgId) {
            return fill(context, userId, msgId, new AnswerDraftStore());
        }

        /**
         * Reads the draft into target; null when there is none.
         */
        public static <T extends AnswerDraftStore> T fill(Context context, String userId, String msgId, T target) {
            Cursor c = null;
            try {
                // With no order, the first row the provider returns is the one read.
                c = context.getContentResolver().query(DbTables.PraxisAnswerContract.CONTENT_URI, null,
                        "userId=? AND msgId=?", new String[]{userId, msgId}, null);
                if (c == null || !c.moveToFirst()) {
                    return null;
                }
                target.read(c);
                return target;
            } finally {
                closeCursor(c);
            }
        }

        /**
         * pId holds the practice id.
         */
        void read(Cursor c) {
            msgId = string(c, "msgId");
            praxisId = string(c, "pId");
            content = string(c, "content");
        }

        /**
         * Adds a row without looking for an existing draft; for a message that already has one,
         * update is the call that changes it.
         */
        public static void insert(Context context, String msgId, String praxisId, String content, String userId) {
            ContentValues values = new ContentValues(4);
            values.put("msgId", msgId);
            values.put("pId", praxisId);
            values.put("content", content);
            values.put("userId", userId);
            context.getContentResolver().insert(DbTables.PraxisAnswerContract.CONTENT_URI, values);
        }

        /**
         * Changes only the content of this user's draft for the message; the practice id stays.
         */
        public static void update(Context context, String msgId, String content, String userId) {
            ContentValues values = new ContentValues(1);
            values.put("content", content);
            context.getContentResolver().update(DbTables.PraxisAnswerContract.CONTENT_URI, values,
                    "userId=? AND msgId=?", new String[]{userId, msgId});
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * A message stored in a group's message table. A group's table is reached through
     * "m/gno/{group}", with the value that MessageService2.getGroupId gives for the group.
     */
    public static class AnswerRecord {
        private long id;
        private String msgId;
        private String groupNumber;
        private String type;
        private String createTime;
        private String fromUserId;
        private String fromUserName;
        private String refId;
        private String content;
        private String courseId;
        private String courseName;
        private String isComment;

        /**
         * The message's mJson column.
         */
        private String jsonData;

        /**
         * Package-private so that fill can read into subclass instances.
         */
        void read(Cursor c) {
            id = longValue(c, "_id");
            msgId = string(c, "msgId");
            groupNumber = string(c, "gNo");
            type = string(c, "type");
            createTime = string(c, "cTime");
            fromUserId = string(c, "fuId");
            fromUserName = string(c, "fun");
            refId = string(c, "refId");
            content = string(c, "content");
            courseId = string(c, "cId");
            courseName = string(c, "cName");
            isComment = string(c, "isc");
            jsonData = string(c, "mJson");
        }

        /**
         * Reads the newest matching message into target; null when none matches.
         */
        public static <T extends AnswerRecord> T fill(Context context, Uri uri, String selection, String[] args,
                                                      T target) {
            Cursor c = null;
            try {
                // Sorted by cTime descending, so the first row is the newest match.
                c = context.getContentResolver().query(uri, null, selection, args, "cTime DESC");
                if (c == null || !c.moveToFirst()) {
                    return null;
                }
                target.read(c);
                return target;
            } finally {
                closeCursor(c);
            }
        }

        /**
         * The newest message of the group whose id or type is key, or null. A type finds the
         * last message of that type, from which a publish screen takes its course and settings.
         */
        public static AnswerRecord query(Context context, String group, String key, String userId) {
            // A null group has no table to address, so null is returned without a query.
            if (group == null) {
                return null;
            }
            // The group's table is reached by appending "gno/" and the group to the message table
            // Uri. key is bound twice, so it matches either msgId or type.
            return fill(context, Uri.withAppendedPath(DbTables.MessageTable.CONTENT_URI, "gno/" + group),
                    "(msgId=? OR type=?) AND userId=?", new String[]{key, key, userId}, new AnswerRecord());
        }

        public static AnswerRecord find(Context context, String group, String msgId, String userId) {
            return query(context, group, msgId, userId);
        }

        private static String column(Context context, Uri uri, String column, String msgId, String userId) {
            return selectString(context, uri, column, "msgId=? AND userId=?", new String[]{msgId, userId});
        }

        /**
         * The local state (ls) of the message, 0 when it is not stored.
         */
        public static int queryStatus(Context context, Uri uri, String msgId, String userId) {
            String ls = column(context, uri, "ls", msgId, userId);
            // A missing row gives 0, and so does non-numeric ls text; for example "-10" gives -10.
            return ls == null ? 0 : (int) parseLong(ls);
        }

        public static void deleteLocal(Context context, Uri uri, String msgId, String userId) {
            // Deletes every row of this message and user in the given table.
            context.getContentResolver().delete(uri, "msgId=? AND userId=?", new String[]{msgId, userId});
        }

        /**
         * A column of the message such as "rcm", or null.
         */
        public static String queryExtra(Context context, Uri uri, String column, String msgId, String userId) {
            return column(context, uri, column, msgId, userId);
        }

        /**
         * The share address kept in the message's extension, or null.
         */
        public static String queryShareUrl(Context context, Uri uri, String msgId, String userId) {
            return column(context, uri, "ex", msgId, userId);
        }

        /**
         * The app that carries the message: its type.
         */
        public static String queryAppId(Context context, Uri uri, String msgId, String userId) {
            return column(context, uri, "type", msgId, userId);
        }

        public static String queryUserName(Context context, Uri uri, String msgId, String userId) {
            return column(context, uri, "fun", msgId, userId);
        }

        public long getId() {
            return id;
        }

        public String getUserId() {
            // The sender's id from fuId, not the owning user.
            return fromUserId;
        }

        public String getMessageId() {
            return msgId;
        }

        public String getMsgId() {
            return msgId;
        }

        public String getGroupId() {
            // Returns the gNo column, the group number.
            return groupNumber;
        }

        public String getType() {
            return type;
        }

        public long getCreateTime() {
            // Parses cTime; a null or non-numeric value gives 0.
            return parseLong(createTime);
        }

        public String getOwnerName() {
            return fromUserName;
        }

        /**
         * The answer sheet a practice message refers to.
         */
        public String getAnswerId() {
            return refId;
        }

        public String getContent() {
            return content;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getIsComment() {
            return isComment;
        }

        /**
         * The message's own data as JSON (mJson).
         */
        public String getJsonData() {
            return jsonData;
        }
    }

    /**
     * A reply stored in a reply table.
     */
    public static class ReplyRecord {
        private long id;

        public ReplyRecord(long id) {
            this.id = id;
        }

        /**
         * The local state (ls) of the reply rId of message mId, 0 when it is not stored.
         */
        public static int getStatus(Context context, Uri uri, String replyId, String msgId, String userId) {
            // The reply is found by its rId, the message's mId and the user. A missing row or
            // non-numeric ls gives 0.
            String ls = selectString(context, uri, "ls", "rId=? AND mId=? AND userId=?",
                    new String[]{replyId, msgId, userId});
            return ls == null ? 0 : (int) parseLong(ls);
        }

        public long getId() {
            return id;
        }
    }

    /**
     * A system message (SysMsg).
     */
    public static class SysMessageItem {
        private String msgId;
        private String title;
        private String content;
        private String extension;
        private String groupNumber;
        private String status;
        private String action;
        private String startTime;
        private String endTime;
        private String createTime;

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getExtension() {
            return extension;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public String getGroupNumber() {
            return groupNumber;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }

    /**
     * A chat message (IMMsg) as a message list shows it.
     */
    public static class UserRecord {
        private String msgId;
        private int localStatus;
        private String fromUserId;
        private String fromUserName;
        private String fromUserAvatar;
        private long rTime;
        private String content;

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public int getLocalStatus() {
            return localStatus;
        }

        public void setLocalStatus(int localStatus) {
            this.localStatus = localStatus;
        }

        /**
         * Writes the same field as setLocalStatus.
         */
        public void setDownloadStatus(int localStatus) {
            this.localStatus = localStatus;
        }

        public String getFromUserId() {
            return fromUserId;
        }

        public void setFromUserId(String fromUserId) {
            this.fromUserId = fromUserId;
        }

        public String getFromUserName() {
            return fromUserName;
        }

        public void setFromUserName(String fromUserName) {
            this.fromUserName = fromUserName;
        }

        public String getFromUserAvatar() {
            return fromUserAvatar;
        }

        public void setFromUserAvatar(String fromUserAvatar) {
            this.fromUserAvatar = fromUserAvatar;
        }

        public long getRTime() {
            return rTime;
        }

        public void setRTime(long rTime) {
            this.rTime = rTime;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
