/*
 * Creates and migrates one SQLite database file, MainV2.db, through Android's SQLiteOpenHelper.
 * getInstance builds a single shared helper. The framework then calls onCreate for a new file, or
 * onUpgrade when the file's stored version is below DB_VERSION. onCreate issues every CREATE TABLE
 * with the full current column set and reuses the static create methods for tables that share one
 * layout under several names. onUpgrade runs its numbered blocks in ascending order, adding tables
 * and columns, and the migrate helpers apply one column change to each table that DbUtils lists
 * for a name prefix. Any schema change must reach both onCreate and a new upgrade block.
 */
package cn.soldalix.groups.logic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.DbUtils;

import java.util.ArrayList;

/**
 * 主要数据库帮助类
 */
public class MainDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Must equal the bound of the last onUpgrade block. A schema change goes into the create
     * statement, so new installs get it, and into a new block, so existing installs get it. For
     * example, a column added next needs DB_VERSION 89 and a block "oldVersion < 89".
     */
    private static final int DB_VERSION = 88;

    /**
     * The Context passed to whichever getInstance call built the singleton; contexts passed to
     * later calls are not stored.
     */
    private final Context context;

    /**
     * Volatile so that a thread doing the unlocked first check in getInstance sees the instance
     * that another thread assigned inside the synchronized block.
     */
    private static volatile MainDatabaseHelper sInstance;

    /**
     * Private so that getInstance is the only way to build a helper. The null argument selects the
     * default cursor factory. DB_VERSION is the version SQLiteOpenHelper compares with the file's
     * stored version when the database is first opened.
     */
    private MainDatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Double-checked locking: the outer null test avoids taking the lock once the instance exists,
     * and the inner test stops two threads that both passed the outer test from building two
     * helpers on the same file.
     */
    public static MainDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MainDatabaseHelper.class) {
                if (sInstance == null) {
                    sInstance = new MainDatabaseHelper(context, "MainV2" + ".db");
                }
            }
        }
        return sInstance;
    }

    /**
     * Builds every table at the current schema, so a new install gets in one step what older
     * installs reach through all the upgrade blocks. Every statement uses IF NOT EXISTS, so the
     * call from the oldVersion < 19 block does not fail on tables that were not dropped there.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Start of the timing that the debug log at the end reports; uptimeMillis is monotonic, so
        // the difference is not skewed by wall-clock changes.
        long startTime = SystemClock.uptimeMillis();

        db.execSQL("CREATE TABLE IF NOT EXISTS LoginAccount(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT,accountName TEXT NOT NULL,autoLogin INTEGER,password TEXT,token TEXT,"
                + "lastLoginTime INTEGER,csv TEXT,fsv TEXT,bsv TEXT,sId TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS User(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,"
                + "type TEXT,name TEXT,mobile TEXT,phone TEXT,email TEXT,"
                + "qq TEXT,avatar TEXT,status TEXT,accountType INTEGER,"
                + "sId TEXT,llTime INTEGER,loTime INTEGER,nick TEXT,sex INTEGER,idCard TEXT,birth TEXT"
                + ")");

        // The table name is substituted for %1$s by String.format, the same pattern the shared
        // create methods use with a caller-supplied name.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,gId TEXT NOT NULL,number TEXT NOT NULL,name TEXT,py TEXT,type TEXT,oType TEXT,"
                + "desc TEXT,count INTEGER,status TEXT,cTime TEXT,lTime TEXT,ds INTEGER,"
                + "campus TEXT,year TEXT,logo TEXT,sN TEXT,title TEXT,time TEXT,sort INTEGER DEFAULT 0,pId TEXT,"
                + "ex TEXT,identify TEXT,open TEXT,avatar TEXT,cat TEXT,crId TEXT,crName TEXT,pNo TEXT,pName TEXT"
                + ")",
                "MGroup"));
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,rId TEXT NOT NULL,pId TEXT NOT NULL,gNo TEXT NOT NULL,status TEXT,ds INTEGER,"
                + "name TEXT,avatar TEXT,type TEXT,cTime TEXT,lTime TEXT,userType TEXT,"
                + "birth TEXT,parentId TEXT,mobile TEXT,studentNo TEXT,age INTEGER DEFAULT 0,sex INTEGER DEFAULT 0,isStay INTEGER DEFAULT 0,"
                + "idCard TEXT,job TEXT,heH INTEGER DEFAULT 0,wh INTEGER DEFAULT 0,shS INTEGER DEFAULT 0,py TEXT,"
                + "nick TEXT,email TEXT,cat TEXT,remark TEXT,chest INTEGER DEFAULT 0"
                + ")",
                "GroupRelation"));
        // Each shared create method gives every table it builds the same columns. Message,
        // Message_PS, Notify and Message_SUB therefore all carry the message layout, which lets
        // migrateMessages and migrateNotifies treat them alike.
        createMessageTable(db, "Message");
        createAttachmentTable(db, "Attachment");
        createReplyTable(db, "Reply");
        createMsgMemberTable(db, "MsgMember");
        createGroupAppRelationTable(db, "GroupAppRelation");
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,mId TEXT NOT NULL,mT TEXT,ex TEXT,ds INTEGER,cId TEXT NOT NULL,status TEXT,key TEXT,obj TEXT,cTime TEXT,lTime TEXT,"
                + "desc TEXT"
                + ")",
                "MetaData"));
        createIMSessionTable(db, "IMSession");
        createIMMsgTable(db, "IMMsg");
        createMessageTable(db, "Message_PS");
        // Praise is built with the MsgMember layout rather than a layout of its own, so a column
        // added to that layout has to reach both tables, as the oldVersion < 38 block does.
        createMsgMemberTable(db, "Praise");
        createMessageTable(db, "Notify");
        db.execSQL("CREATE TABLE IF NOT EXISTS Unread(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,"
                + "msgId TEXT NOT NULL,refId TEXT,type TEXT,et TEXT,st INTEGER,gno TEXT,e1 TEXT,e2 TEXT,lv TEXT"
                + ")");
        // AttachmentIm, AttachmentCourse and AttachmentCCourse share the Attachment layout, and
        // all four names begin with Attachment, the prefix that migrateAttachments passes to
        // DbUtils.
        createAttachmentTable(db, "AttachmentIm");
        createAttachmentTable(db, "AttachmentCourse");
        createCourseMessageTable(db, "CourseMessage");
        createReplyTable(db, "ReplyCourse");
        createCCourseMessageTable(db, "CCourseMessage");
        createAttachmentTable(db, "AttachmentCCourse");
        createReplyTable(db, "ReplyCCourse");
        createMessageTable(db, "Message_SUB");
        db.execSQL("CREATE TABLE IF NOT EXISTS PersonMemoInfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "personId TEXT NOT NULL,name TEXT,userId TEXT NOT NULL)");

        // SysMsg has a fixed name, so createSysMsgTable takes no table name and also adds the
        // msgId index.
        createSysMsgTable(db);
        db.execSQL("CREATE TABLE IF NOT EXISTS WMRMsg(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,msgId TEXT,gNo TEXT,ts INTEGER"
                + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS App(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "appId TEXT NOT NULL,userId TEXT NOT NULL,sort INTEGER,status TEXT,type TEXT,name TEXT,lt INTEGER,logo TEXT,"
                + "npIc TEXT,mnIc TEXT,mpIc TEXT,url TEXT,isF DEFAULT 1 "
                + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS MPosition(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId TEXT NOT NULL,msgId TEXT,pId TEXT,status TEXT,name TEXT,"
                + "lon TEXT,lat TEXT,pType TEXT,cTime TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS DMIds(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "msgId TEXT NOT NULL,userId TEXT NOT NULL,gNo TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS MsgTime(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "timeId TEXT NOT NULL,msgId TEXT NOT NULL,userId TEXT NOT NULL,type TEXT,title TEXT,"
                + "time TEXT,timestamp INTEGER DEFAULT 0,cT TEXT,status TEXT,mT TEXT)");
        createIMMsgTable(db, "IMMailBox");
        db.execSQL("CREATE TABLE IF NOT EXISTS Children(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "chId TEXT NOT NULL,userId TEXT NOT NULL,type TEXT,name TEXT,mobile TEXT,avatar TEXT,status TEXT,"
                + "cTime TEXT,lTime TEXT,bthD TEXT,age INTEGER DEFAULT 0,sex INTEGER DEFAULT 0,isStay INTEGER DEFAULT 0,"
                + "idCard TEXT,addr TEXT"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS AddressDate(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "rId TEXT NOT NULL,userId TEXT NOT NULL,aId TEXT NOT NULL,mId TEXT NOT NULL,"
                + "status TEXT,address TEXT,sT TEXT,eT TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS Praxis(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "qId TEXT NOT NULL,userId TEXT NOT NULL,cId TEXT NOT NULL,status TEXT,content TEXT,fromU TEXT," +
                " TYPE TEXT,DIFF TEXT,cTime TEXT,mTime TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS PraxisAnswer(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "msgId TEXT NOT NULL,userId TEXT NOT NULL,pId TEXT,content TEXT)");

        createIMMsgTable(db, "IMMsgLive");
        db.execSQL("CREATE TABLE IF NOT EXISTS OnlineServer(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "oId TEXT NOT NULL,userId TEXT NOT NULL,name TEXT,avatar TEXT,type TEXT,status TEXT,mobile TEXT,cTime TEXT,lTime TEXT)");
        // Reports the elapsed milliseconds together with the schema version that was just created.
        AppLogger.debug("DBHelper", String.format("onCreate cost %dms, ver: %d",
                SystemClock.uptimeMillis() - startTime, DB_VERSION));
    }

    /**
     * Each block runs for every install whose stored version is below its bound, in source order,
     * so the blocks are cumulative. For example, a file stored at 85 runs the < 86, < 87 and < 88
     * blocks, while a file at 10 runs all of them. SQLiteOpenHelper wraps this call in a
     * transaction, so an exception leaves the stored version unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Installs below 19 lose their group and message data. The tables are dropped and then
        // rebuilt by onCreate instead of being altered.
        if (oldVersion < 19) {
            DbUtils.dropTable(db, "MGroup");
            DbUtils.dropTable(db, "GroupRelation");
            DbUtils.dropTable(db, "Message");
            DbUtils.dropTable(db, "Attachment");
            DbUtils.dropTable(db, "Reply");
            DbUtils.dropTable(db, "MsgMember");

            // Also drops every table whose name DbUtils returns for the prefix Message, which
            // covers message tables created under names other than the fixed ones above. The
            // cursor is closed whether or not it had rows.
            Cursor cursor = DbUtils.queryTablesByPrefix(db, "Message");
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    while (cursor.moveToNext()) {
                        DbUtils.dropTable(db, cursor.getString(0));
                    }
                }
                cursor.close();
            }
            DbUtils.dropTable(db, "GroupAppRelation");
            DbUtils.dropTable(db, "MetaData");
            DbUtils.dropTable(db, "IMSession");
            DbUtils.dropTable(db, "Praise");
            DbUtils.dropTable(db, "Message_PS");
            // onCreate recreates every table at the current schema. The later blocks still run
            // after this, so each of them must cope with finding its table or column already
            // present. The CREATE TABLE IF NOT EXISTS statements do.
            onCreate(db);
        }

        // For installs that went through the < 19 block, onCreate has already made AttachmentIm,
        // and IF NOT EXISTS turns this into a no-op.
        if (oldVersion < 20) {
            createAttachmentTable(db, "AttachmentIm");
        }

        if (oldVersion < 23) {
            // Drops IMMsg and any other table listed for the IMMsg prefix, then recreates only
            // IMMsg with the current IM message layout, so the rows in these tables are discarded.
            DbUtils.dropTable(db, "IMMsg");

            Cursor cursor = DbUtils.queryTablesByPrefix(db, "IMMsg");
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    while (cursor.moveToNext()) {
                        DbUtils.dropTable(db, cursor.getString(0));
                    }
                }
                cursor.close();
            }
            createIMMsgTable(db, "IMMsg");
        }

        // Rebuilds IMSession so it carries the UNIQUE(wuId,type,userId) constraint from
        // createIMSessionTable. SELECT * copies by position, so the old table must have the same
        // columns in the same order as the new one. If two rows repeat a (wuId,type,userId)
        // triple, the later row replaces the earlier one in the copy.
        if (oldVersion < 24) {
            String tempTableName = "TmpTable";
            createIMSessionTable(db, tempTableName);
            db.execSQL(String.format("INSERT OR REPLACE INTO %s SELECT * FROM %s",
                    tempTableName, "IMSession"));
            // The drop has to come before the rename, because RENAME TO fails while a table named
            // IMSession still exists.
            DbUtils.dropTable(db, "IMSession");
            if (DbUtils.tableExists(db, tempTableName)) {
                db.execSQL(String.format("ALTER TABLE %1$s RENAME TO %2$s",
                        tempTableName, "IMSession"));
            }
        }

        if (oldVersion < 25) {
            createCourseMessageTable(db, "CourseMessage");
            createAttachmentTable(db, "AttachmentCourse");
        }

        if (oldVersion < 26) {
            // The first prefix-wide migration: every Attachment-prefixed table gets the ex column.
            migrateAttachments(db, "ex", "TEXT");
        }

        if (oldVersion < 27) {
            createReplyTable(db, "ReplyCourse");
        }

        // GroupAppRelation is rebuilt rather than altered, so its existing rows are discarded and
        // the table gets the full current layout.
        if (oldVersion < 28) {
            DbUtils.dropTable(db, "GroupAppRelation");
            createGroupAppRelationTable(db, "GroupAppRelation");
        }

        if (oldVersion < 29) {
            DbUtils.addColumn(db, "MGroup", "sN", "TEXT");
        }

        // Message-prefixed and Notify-prefixed tables get the same columns so that they stay
        // alike. A column added with DEFAULT 0 reads as 0 in rows that already exist, so no UPDATE
        // is needed here.
        if (oldVersion < 32) {
            migrateMessages(db, "tName", "TEXT");
            migrateNotifies(db, "tName", "TEXT");

            migrateMessages(db, "shc", "INTEGER DEFAULT 0");
            migrateNotifies(db, "shc", "INTEGER DEFAULT 0");
        }

        // Fills only the ls values that are still NULL in Reply. The first update covers rows
        // where fuId equals userId. The second covers rows where they differ. Rows with a NULL
        // fuId match neither comparison in SQL, so their ls stays NULL.
        if (oldVersion < 33) {
            ContentValues values = new ContentValues(1);
            values.put("ls", -15);

            db.update("Reply", values, "fuId=userId AND ls IS NULL", null);

            // put replaces the earlier ls value in the same ContentValues, so the second update
            // writes the new value.
            values.put("ls", -11);
            db.update("Reply", values, "fuId!=userId AND ls IS NULL", null);
        }

        if (oldVersion < 34) {
            migrateAttachments(db, "wTime", "INTEGER DEFAULT 0");
            createCCourseMessageTable(db, "CCourseMessage");
            createAttachmentTable(db, "AttachmentCCourse");
            createReplyTable(db, "ReplyCCourse");
        }

        // Removes Unread rows of type _qn whose gno equals the number of an MGroup row with type 6
        // or 7. All values are bound as arguments rather than written into the SQL text.
        if (oldVersion < 35) {
            db.delete("Unread", "type=? AND gno IN (SELECT number FROM MGroup WHERE type IN (?,?))",
                    new String[]{"_qn", "6", "7"});
        }

        if (oldVersion < 37) {
            DbUtils.addColumn(db, "MGroup", "title", "TEXT");
            DbUtils.addColumn(db, "MGroup", "time", "TEXT");
        }

        // MsgMember and Praise share one layout, so both receive the same two columns.
        if (oldVersion < 38) {
            DbUtils.addColumn(db, "MsgMember", "type", "TEXT");
            DbUtils.addColumn(db, "MsgMember", "uType", "TEXT");

            DbUtils.addColumn(db, "Praise", "type", "TEXT");
            DbUtils.addColumn(db, "Praise", "uType", "TEXT");
        }

        if (oldVersion < 39) {
            DbUtils.addColumn(db, "GroupRelation", "mobile", "TEXT");
        }

        if (oldVersion < 40) {
            migrateMessages(db, "isP", "TEXT");
        }

        if (oldVersion < 41) {
            migrateReplies(db, "nuIds", "TEXT");
        }

        // readed and rc get DEFAULT 0, so existing message and notify rows read as 0 without an
        // extra UPDATE.
        if (oldVersion < 42) {
            migrateMessages(db, "readed", "INTEGER DEFAULT 0");
            migrateNotifies(db, "readed", "INTEGER DEFAULT 0");
            migrateMessages(db, "rc", "INTEGER DEFAULT 0");
            migrateNotifies(db, "rc", "INTEGER DEFAULT 0");
        }

        // Creates the Message_SUB table with the message layout, which already includes every
        // message column added in the blocks above.
        if (oldVersion < 43) {
            createMessageTable(db, "Message_SUB");
        }

        if (oldVersion < 44) {
            migrateMessages(db, "gName", "TEXT");
            migrateNotifies(db, "gName", "TEXT");
        }

        // Notify tables also get isP here, which the < 40 block had added only to Message-prefixed
        // tables.
        if (oldVersion < 46) {
            migrateMessages(db, "cId", "TEXT");
            migrateNotifies(db, "cId", "TEXT");

            migrateMessages(db, "cName", "TEXT");
            migrateNotifies(db, "cName", "TEXT");

            migrateMessages(db, "revC", "INTEGER DEFAULT 0");
            migrateNotifies(db, "revC", "INTEGER DEFAULT 0");

            migrateMessages(db, "score", "INTEGER DEFAULT 0");
            migrateNotifies(db, "score", "INTEGER DEFAULT 0");

            migrateMessages(db, "iss", "INTEGER DEFAULT 0");
            migrateNotifies(db, "iss", "INTEGER DEFAULT 0");

            migrateNotifies(db, "isP", "TEXT");

            migrateMessages(db, "bh", "TEXT");
            migrateNotifies(db, "bh", "TEXT");
        }

        if (oldVersion < 47) {
            migrateMessages(db, "smId", "TEXT");
            migrateNotifies(db, "smId", "TEXT");

            migrateMessages(db, "smName", "TEXT");
            migrateNotifies(db, "smName", "TEXT");
        }

        // The blocks from here to < 54 repeat statements that onCreate also issues. IF NOT EXISTS
        // keeps them from failing for installs whose tables onCreate already built. Later schema
        // changes belong in onCreate and a new block, not in these statements, because a block
        // runs only below its bound.
        if (oldVersion < 48) {
            db.execSQL("CREATE TABLE IF NOT EXISTS PersonMemoInfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "personId TEXT NOT NULL,name TEXT,userId TEXT NOT NULL)");
        }

        if (oldVersion < 49) {
            createSysMsgTable(db);
        }

        if (oldVersion < 50) {
            db.execSQL("CREATE TABLE IF NOT EXISTS WMRMsg(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "userId TEXT NOT NULL,msgId TEXT,gNo TEXT,ts INTEGER"
                    + ")");
        }

        if (oldVersion < 51) {
            db.execSQL("CREATE TABLE IF NOT EXISTS MPosition(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "userId TEXT NOT NULL,msgId TEXT,pId TEXT,status TEXT,name TEXT,"
                    + "lon TEXT,lat TEXT,pType TEXT,cTime TEXT)");
        }

        if (oldVersion < 52) {
            db.execSQL("CREATE TABLE IF NOT EXISTS App(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "appId TEXT NOT NULL,userId TEXT NOT NULL,sort INTEGER,status TEXT,type TEXT,name TEXT,lt INTEGER,logo TEXT,"
                    + "npIc TEXT,mnIc TEXT,mpIc TEXT,url TEXT,isF DEFAULT 1 "
                    + ")");
        }

        if (oldVersion < 53) {
            db.execSQL("CREATE TABLE IF NOT EXISTS DMIds(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "msgId TEXT NOT NULL,userId TEXT NOT NULL,gNo TEXT)");
        }

        if (oldVersion < 54) {
            db.execSQL("CREATE TABLE IF NOT EXISTS MsgTime(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "timeId TEXT NOT NULL,msgId TEXT NOT NULL,userId TEXT NOT NULL,type TEXT,title TEXT,"
                    + "time TEXT,timestamp INTEGER DEFAULT 0,cT TEXT,status TEXT,mT TEXT)");
        }

        if (oldVersion < 55) {
            DbUtils.addColumn(db, "GroupRelation", "studentNo", "TEXT");
        }

        if (oldVersion < 56) {
            createIMMsgTable(db, "IMMailBox");
        }

        // ds is added without a default, so rows that already exist would read NULL. Each UPDATE
        // right after the ALTER sets them to 0. The value is passed as a bind argument.
        if (oldVersion < 57) {
            DbUtils.addColumn(db, "MGroup", "ds", "INTEGER");
            db.execSQL("UPDATE MGroup SET ds=?", new String[]{String.valueOf(0)});
            DbUtils.addColumn(db, "GroupRelation", "ds", "INTEGER");
            db.execSQL("UPDATE GroupRelation SET ds=?", new String[]{String.valueOf(0)});
            DbUtils.addColumn(db, "GroupAppRelation", "ds", "INTEGER");
            db.execSQL("UPDATE GroupAppRelation SET ds=?", new String[]{String.valueOf(0)});
            DbUtils.addColumn(db, "MetaData", "ds", "INTEGER");
            db.execSQL("UPDATE MetaData SET ds=?", new String[]{String.valueOf(0)});
        }
        // An install at 58 creates Children here without addr. The < 88 block then adds addr, so
        // both paths end with the same columns as onCreate.
        if (oldVersion < 59) {
            db.execSQL("CREATE TABLE IF NOT EXISTS Children(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "chId TEXT NOT NULL,userId TEXT NOT NULL,type TEXT,name TEXT,mobile TEXT,avatar TEXT,status TEXT,"
                    + "cTime TEXT,lTime TEXT,bthD TEXT,age INTEGER DEFAULT 0,sex INTEGER DEFAULT 0,isStay INTEGER DEFAULT 0,"
                    + "idCard TEXT"
                    + ")");
        }
        // lv reaches the message tables, the notify tables and Unread, the table that onCreate
        // also creates with lv.
        if (oldVersion < 60) {
            migrateMessages(db, "lv", "TEXT");
            migrateNotifies(db, "lv", "TEXT");

            DbUtils.addColumn(db, "Unread", "lv", "TEXT");
        }
        if (oldVersion < 61) {
            DbUtils.addColumn(db, "WMRMsg", "ts", "INTEGER");
        }
        if (oldVersion < 62) {
            db.execSQL("CREATE TABLE IF NOT EXISTS AddressDate(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "rId TEXT NOT NULL,userId TEXT NOT NULL,aId TEXT NOT NULL,mId TEXT NOT NULL,"
                    + "status TEXT,address TEXT,sT TEXT,eT TEXT)");
        }
        if (oldVersion < 63) {
            DbUtils.addColumn(db, "App", "url", "TEXT");
        }
        if (oldVersion < 64) {
            DbUtils.addColumn(db, "MGroup", "sort", "INTEGER DEFAULT 0");
        }
        if (oldVersion < 65) {
            migrateMessages(db, "isc", "TEXT");
            migrateNotifies(db, "isc", "TEXT");
        }
        if (oldVersion < 66) {
            DbUtils.addColumn(db, "MGroup", "pId", "TEXT");
        }
        if (oldVersion < 67) {
            DbUtils.addColumn(db, "GroupRelation", "age", "INTEGER DEFAULT 0");
            DbUtils.addColumn(db, "GroupRelation", "sex", "INTEGER DEFAULT 0");
            DbUtils.addColumn(db, "GroupRelation", "isStay", "INTEGER DEFAULT 0");
            DbUtils.addColumn(db, "GroupRelation", "idCard", "TEXT");

            DbUtils.addColumn(db, "Children", "bthD", "TEXT");
            DbUtils.addColumn(db, "Children", "age", "INTEGER DEFAULT 0");
            DbUtils.addColumn(db, "Children", "sex", "INTEGER DEFAULT 0");
            DbUtils.addColumn(db, "Children", "isStay", "INTEGER DEFAULT 0");
            DbUtils.addColumn(db, "Children", "idCard", "TEXT");
        }
        if (oldVersion < 68) {
            DbUtils.addColumn(db, "GroupRelation", "job", "TEXT");
        }
        if (oldVersion < 69) {
            migrateMessages(db, "mType", "TEXT");
            migrateMessages(db, "mJson", "TEXT");
            migrateNotifies(db, "mType", "TEXT");
            migrateNotifies(db, "mJson", "TEXT");
        }
        // An install at 69 creates Praxis here without cTime and mTime. The < 88 block adds them
        // afterwards.
        if (oldVersion < 70) {
            db.execSQL("CREATE TABLE IF NOT EXISTS Praxis(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "qId TEXT NOT NULL,userId TEXT NOT NULL,cId TEXT NOT NULL,status TEXT,content TEXT,fromU TEXT," +
                    " TYPE TEXT,DIFF TEXT)");
        }
        if (oldVersion < 71) {
            db.execSQL("CREATE TABLE IF NOT EXISTS PraxisAnswer(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "msgId TEXT NOT NULL,userId TEXT NOT NULL,pId TEXT,content TEXT)");
        }
        if (oldVersion < 72) {
            DbUtils.addColumn(db, "MGroup", "ex", "TEXT");
        }
        if (oldVersion < 73) {
            createIMMsgTable(db, "IMMsgLive");
        }
        if (oldVersion < 74) {
            DbUtils.addColumn(db, "MGroup", "identify", "TEXT");
        }
        if (oldVersion < 75) {
            DbUtils.addColumn(db, "GroupRelation", "heH", "INTEGER DEFAULT 0");
            DbUtils.addColumn(db, "GroupRelation", "wh", "INTEGER DEFAULT 0");
            DbUtils.addColumn(db, "GroupRelation", "shS", "INTEGER DEFAULT 0");
        }
        // migrateIMMsgs uses the prefix IMM, which IMMsg, IMMailBox and IMMsgLive all start with,
        // so one call reaches each IM message table that DbUtils lists.
        if (oldVersion < 76) {
            migrateIMMsgs(db, "ex", "TEXT");
            migrateIMMsgs(db, "mJson", "TEXT");
        }

        // Adds oType to MGroup and creates OnlineServer with the same statement that onCreate
        // uses.
        if (oldVersion < 78) {
            DbUtils.addColumn(db, "MGroup", "oType", "TEXT");
            db.execSQL("CREATE TABLE IF NOT EXISTS OnlineServer(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "oId TEXT NOT NULL,userId TEXT NOT NULL,name TEXT,avatar TEXT,type TEXT,status TEXT,mobile TEXT,cTime TEXT,lTime TEXT)");
        }
        if (oldVersion < 79) {
            DbUtils.addColumn(db, "App", "isF", "INTEGER DEFAULT 1");
        }
        // Deletes WMRMsg rows whose msgId matches the LIKE pattern that DbSqlUtils builds from
        // "-". The pattern is bound as an argument.
        if (oldVersion < 80) {
            db.delete("WMRMsg", "msgId LIKE ?", new String[]{DbSqlUtils.toLikePattern("-")});
        }
        if (oldVersion < 81) {
            DbUtils.addColumn(db, "Praxis", "fromU", "TEXT");
            DbUtils.addColumn(db, "Praxis", "TYPE", "TEXT");
            DbUtils.addColumn(db, "Praxis", "DIFF", "TEXT");
        }
        // nScore is added to both the message and the notify tables, but the copy from score then
        // runs only over Message-prefixed tables. Under SQLite type affinity, an integer score of
        // 5 is stored in the TEXT column nScore as '5'.
        if (oldVersion < 82) {
            migrateMessages(db, "nScore", "TEXT");
            migrateNotifies(db, "nScore", "TEXT");
            updateMessageColumn(db, "nScore", "score");
        }
        if (oldVersion < 83) {
            migrateMessages(db, "cCount", "INTEGER DEFAULT 0");
            migrateMessages(db, "hC", "TEXT");
            migrateNotifies(db, "cCount", "INTEGER DEFAULT 0");
            migrateNotifies(db, "hC", "TEXT");
        }
        if (oldVersion < 84) {
            DbUtils.addColumn(db, "MGroup", "open", "TEXT");
        }
        // Adds desc to every attachment table, then sets mTime to 0 in the rows of type 1071 in
        // each Message-prefixed table.
        if (oldVersion < 85) {
            migrateAttachments(db, "desc", "TEXT");
            // queryMessageIds returns null when no table matched, so both the null check and the
            // empty check guard the loop.
            ArrayList<String> tables = queryMessageIds(db);
            if (tables != null && !tables.isEmpty()) {
                ContentValues values = new ContentValues(1);
                values.put("mTime", 0);
                for (String msgTableName : tables) {
                    db.update(msgTableName, values, "type=?", new String[]{"1071"});
                }
            }
        }
        if (oldVersion < 86) {
            DbUtils.addColumn(db, "GroupRelation", "py", "TEXT");
        }
        // rcm is added to GroupAppRelation and to every message and notify table in one block.
        if (oldVersion < 87) {
            DbUtils.addColumn(db, "GroupAppRelation", "rcm", "TEXT");
            migrateMessages(db, "rcm", "TEXT");
            migrateNotifies(db, "rcm", "TEXT");
        }
        // The profile, group, member and extra fields the server sends beyond the older columns.
        if (oldVersion < 88) {
            DbUtils.addColumn(db, "User", "nick", "TEXT");
            DbUtils.addColumn(db, "User", "sex", "INTEGER");
            DbUtils.addColumn(db, "User", "idCard", "TEXT");
            DbUtils.addColumn(db, "User", "birth", "TEXT");
            DbUtils.addColumn(db, "Children", "addr", "TEXT");
            DbUtils.addColumn(db, "MGroup", "avatar", "TEXT");
            DbUtils.addColumn(db, "MGroup", "cat", "TEXT");
            DbUtils.addColumn(db, "MGroup", "crId", "TEXT");
            DbUtils.addColumn(db, "MGroup", "crName", "TEXT");
            DbUtils.addColumn(db, "MGroup", "pNo", "TEXT");
            DbUtils.addColumn(db, "MGroup", "pName", "TEXT");
            DbUtils.addColumn(db, "GroupRelation", "nick", "TEXT");
            DbUtils.addColumn(db, "GroupRelation", "email", "TEXT");
            DbUtils.addColumn(db, "GroupRelation", "cat", "TEXT");
            DbUtils.addColumn(db, "GroupRelation", "remark", "TEXT");
            DbUtils.addColumn(db, "GroupRelation", "chest", "INTEGER DEFAULT 0");
            DbUtils.addColumn(db, "MetaData", "desc", "TEXT");
            DbUtils.addColumn(db, "Praxis", "cTime", "TEXT");
            DbUtils.addColumn(db, "Praxis", "mTime", "TEXT");
            DbUtils.addColumn(db, "GroupAppRelation", "desc", "TEXT");
        }
    }

    /**
     * Runs one ALTER for each table name that DbUtils returns for the prefix IMM, reading the name
     * from column 0 of each cursor row. When the cursor is null or empty, nothing changes. The
     * cursor is closed after the loop.
     */
    private static void migrateIMMsgs(SQLiteDatabase db, String columnName, String type) {
        Cursor cursor = DbUtils.queryTablesByPrefix(db, "IMM");
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                while (cursor.moveToNext()) {
                    DbUtils.addColumn(db, cursor.getString(0), columnName, type);
                }
            }
            cursor.close();
        }
    }

    /**
     * Collects the names of the Message-prefixed tables. Returns null, not an empty list, when the
     * cursor is null or has no rows, so callers must check for null before iterating.
     */
    private static ArrayList<String> queryMessageIds(SQLiteDatabase db) {
        Cursor cursor = DbUtils.queryTablesByPrefix(db, "Message");
        ArrayList<String> ids = null;
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                ids = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                }
            }
            cursor.close();
        }
        return ids;
    }

    /**
     * Adds one column to every Message-prefixed table that DbUtils lists. The prefix covers
     * Message, Message_PS and Message_SUB, which is why createMessageTable must already contain
     * each column added through this method, so new installs match upgraded ones.
     */
    private static void migrateMessages(SQLiteDatabase db, String columnName, String type) {
        Cursor cursor = DbUtils.queryTablesByPrefix(db, "Message");
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                while (cursor.moveToNext()) {
                    DbUtils.addColumn(db, cursor.getString(0), columnName, type);
                }
            }
            cursor.close();
        }
    }

    /**
     * For each Message-prefixed table, copies sourceColumn into columnName in every row, since the
     * UPDATE has no WHERE clause. The table and column names are concatenated into the SQL text
     * and not bound, so they must come from this class, as in the < 82 block.
     */
    private static void updateMessageColumn(SQLiteDatabase db, String columnName, String sourceColumn) {
        Cursor cursor = DbUtils.queryTablesByPrefix(db, "Message");
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                while (cursor.moveToNext()) {
                    db.execSQL(" UPDATE " + cursor.getString(0) + " SET " + columnName + " = " + sourceColumn);
                }
            }
            cursor.close();
        }
    }

    /**
     * The Notify-prefixed counterpart of migrateMessages. It keeps the notify tables' columns in
     * step with the message layout that they were created from.
     */
    private static void migrateNotifies(SQLiteDatabase db, String columnName, String type) {
        Cursor cursor = DbUtils.queryTablesByPrefix(db, "Notify");
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                while (cursor.moveToNext()) {
                    DbUtils.addColumn(db, cursor.getString(0), columnName, type);
                }
            }
            cursor.close();
        }
    }

    /**
     * Adds one column to each table DbUtils lists for the prefix Reply, which covers Reply,
     * ReplyCourse and ReplyCCourse.
     */
    private static void migrateReplies(SQLiteDatabase db, String columnName, String type) {
        Cursor cursor = DbUtils.queryTablesByPrefix(db, "Reply");
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                while (cursor.moveToNext()) {
                    DbUtils.addColumn(db, cursor.getString(0), columnName, type);
                }
            }
            cursor.close();
        }
    }

    /**
     * Adds one column to each table listed for the prefix Attachment, so all four attachment
     * tables stay on the layout that createAttachmentTable defines.
     */
    private static void migrateAttachments(SQLiteDatabase db, String columnName, String type) {
        Cursor cursor = DbUtils.queryTablesByPrefix(db, "Attachment");
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                while (cursor.moveToNext()) {
                    DbUtils.addColumn(db, cursor.getString(0), columnName, type);
                }
            }
            cursor.close();
        }
    }

    /**
     * Creates SysMsg and indexes msgId. Both onCreate and the < 49 block call it, so its statement
     * is the single definition of that table.
     */
    private static void createSysMsgTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS SysMsg(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId TEXT NOT NULL,msgId TEXT NOT NULL,title TEXT,content TEXT," +
                "ex TEXT,gNO TEXT,status TEXT," +
                "iAction TEXT,sTime TEXT," +
                "eTime TEXT,cTime TEXT,modifyTime TEXT)");
        DbUtils.createIndex(db, "SysMsg", "msgId");
    }

    /**
     * Public and parameterised by name, so message tables can also be created under names other
     * than the ones in onCreate. The column list must hold every column that migrateMessages or
     * migrateNotifies ever added, so a new table matches upgraded ones. msgId is indexed on each
     * such table.
     */
    public static void createMessageTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "userId TEXT NOT NULL,msgId TEXT NOT NULL,pMsgId TEXT,gNo TEXT,"
                        + "type TEXT,cTime TEXT NOT NULL,mTime TEXT,"
                        + "status TEXT,ls INTEGER,fuId TEXT,refId TEXT,fun TEXT,"
                        + "fua TEXT,fcId TEXT,content TEXT,title TEXT,cc INTEGER,"
                        + "lc INTEGER,ex TEXT,nuIds TEXT,tags TEXT,et TEXT,tName TEXT,shc INTEGER DEFAULT 0,isP TEXT,readed INTEGER DEFAULT 0,rc INTEGER DEFAULT 0,"
                        + "gName TEXT,cId TEXT,cName TEXT,revC INTEGER DEFAULT 0,iss INTEGER DEFAULT 0,bh TEXT,smId TEXT,smName TEXT,lv TEXT,isc TEXT,mType TEXT,mJson TEXT,nScore TEXT,cCount INTEGER DEFAULT 0,hC TEXT,rcm TEXT)",
                tableName));
        DbUtils.createIndex(db, tableName, "msgId");
    }

    /**
     * Delegates to createMessageTable with the same arguments and adds nothing of its own.
     */
    public static void createMessageTables(SQLiteDatabase db, String tableName) {
        createMessageTable(db, tableName);
    }

    /**
     * Shared layout for Reply, ReplyCourse and ReplyCCourse. nuIds is listed here because the < 41
     * block added it to the existing reply tables.
     */
    public static void createReplyTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "userId TEXT NOT NULL,rId TEXT NOT NULL,mId TEXT,gNo TEXT,fuId TEXT,"
                        + "fun TEXT,fua TEXT,content TEXT,cTime TEXT,mTime TEXT,ls INTEGER,"
                        + "status TEXT,refId TEXT,fcId TEXT,tuId TEXT,tuName TEXT,tuAvatar TEXT,nuIds TEXT"
                        + ")",
                tableName));
    }

    /**
     * Shared layout for MsgMember and Praise. pr and fw default to 0, and type and uType match the
     * columns that the < 38 block adds.
     */
    public static void createMsgMemberTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "userId TEXT NOT NULL,mId TEXT NOT NULL,msgId TEXT,refId TEXT,"
                        + "muId TEXT,name TEXT,avatar TEXT,status TEXT,"
                        + "pr INTEGER DEFAULT 0,fw INTEGER DEFAULT 0,cTime TEXT,mTime TEXT,"
                        + "type TEXT,uType TEXT)",
                tableName));
    }

    /**
     * Used by onCreate and by the < 28 block that rebuilds the table. rcm and desc appear here as
     * well as in the < 87 and < 88 blocks, so new and upgraded installs match.
     */
    private static void createGroupAppRelationTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "aId TEXT NOT NULL,gId TEXT NOT NULL,"
                        + "userId TEXT NOT NULL,sort INTEGER,status TEXT,"
                        + "dm INTEGER,hc TEXT,ds INTEGER,type TEXT,"
                        + "name TEXT,ct TEXT,lt TEXT,logo TEXT,"
                        + "npIc TEXT,mnIc TEXT,mpIc TEXT,rcm TEXT,desc TEXT)",
                tableName));
    }

    /**
     * The UNIQUE(wuId,type,userId) constraint makes a second insert of the same triple fail, or
     * replace the earlier row under INSERT OR REPLACE. The < 24 block reuses this method for its
     * temporary copy, so the column order here is the order that SELECT * fills.
     */
    private static void createIMSessionTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "userId TEXT NOT NULL,status TEXT,"
                        + "wuId TEXT NOT NULL,wuType TEXT,type TEXT,title TEXT,"
                        + "wuName TEXT,wuAvatar TEXT,count INTEGER,"
                        + "rsId TEXT,nmId TEXT,nmc TEXT,draft TEXT,"
                        + "cTime INTEGER,mTime INTEGER,gNo TEXT,UNIQUE(wuId,type,userId))",
                tableName));
    }

    /**
     * Shared layout for IMMsg, IMMailBox and IMMsgLive. msgId and rTime are each indexed on every
     * table built here, so lookups by message id and by rTime can use an index.
     */
    public static void createIMMsgTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "userId TEXT NOT NULL,msgId TEXT NOT NULL,refId TEXT,cId TEXT,sId TEXT,"
                        + "ls INTEGER,ss INTEGER,status TEXT,"
                        + "lTime TEXT,rTime TEXT,mType TEXT,fuId TEXT,"
                        + "fut TEXT,fun TEXT,fua TEXT,fcId TEXT,"
                        + "type TEXT,content TEXT,nuIds TEXT,sType TEXT,gno TEXT,ex TEXT,mJson TEXT )",
                tableName));
        DbUtils.createIndex(db, tableName, "msgId");
        DbUtils.createIndex(db, tableName, "rTime");
    }

    /**
     * Shared layout for the four attachment tables. ex, wTime and desc are included so that a new
     * table matches one upgraded by migrateAttachments.
     */
    private static void createAttachmentTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "userId TEXT NOT NULL,aId TEXT,msgId TEXT,type TEXT,cTime TEXT,"
                        + "lUri TEXT,rUri TEXT,name TEXT,size TEXT,status TEXT,ls INTEGER,"
                        + "dr INTEGER,mTime TEXT,hasO TEXT,rm TEXT,ex TEXT,wTime INTEGER DEFAULT 0,desc TEXT)",
                tableName));
    }

    /**
     * The same columns as createCourseMessageTable plus ia and tScore, both defaulting to 0. msgId
     * is indexed on each table built here.
     */
    public static void createCCourseMessageTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "userId TEXT NOT NULL,msgId TEXT NOT NULL,type INTEGER DEFAULT 0,"
                        + "fuId TEXT,fun TEXT,"
                        + "content TEXT,status TEXT,cTime TEXT,mTime TEXT,gId TEXT,"
                        + "name TEXT,sN TEXT,gradeId TEXT,suId TEXT,vId TEXT,cId TEXT,score INTEGER,lC INTEGER DEFAULT 0,"
                        + "coC INTEGER DEFAULT 0,revC INTEGER DEFAULT 0,repC INTEGER DEFAULT 0,"
                        + "isc INTEGER DEFAULT 0,iss INTEGER DEFAULT 0,isl INTEGER DEFAULT 0,ia INTEGER DEFAULT 0,tScore INTEGER DEFAULT 0)",
                tableName));
        DbUtils.createIndex(db, tableName, "msgId");
    }

    /**
     * Layout for CourseMessage, created by onCreate and by the < 25 block. No upgrade block alters
     * these columns, so both paths get the same table.
     */
    public static void createCourseMessageTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %1$s(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "userId TEXT NOT NULL,msgId TEXT NOT NULL,type INTEGER DEFAULT 0,"
                        + "fuId TEXT,fun TEXT,"
                        + "content TEXT,status TEXT,cTime TEXT,mTime TEXT,gId TEXT,"
                        + "name TEXT,sN TEXT,gradeId TEXT,suId TEXT,vId TEXT,cId TEXT,score INTEGER,lC INTEGER DEFAULT 0,"
                        + "coC INTEGER DEFAULT 0,revC INTEGER DEFAULT 0,repC INTEGER DEFAULT 0,"
                        + "isc INTEGER DEFAULT 0,iss INTEGER DEFAULT 0,isl INTEGER DEFAULT 0)",
                tableName));
        DbUtils.createIndex(db, tableName, "msgId");
    }

}
