package cn.soldalix.groups.logic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.soldalix.groups.util.DbUtils;

/**
 * Open helper of "MsgCacheV2.db", which MGProvider attaches to the main database as MsgCache. It
 * keeps messages fetched for a page (MsgCache) and for a search (MsgCacheSearch), both in the
 * layout of the Message table, so they can be dropped without touching the user's data.
 */
public class MsgCacheDbHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    private static MsgCacheDbHelper sInstance;

    private MsgCacheDbHelper(Context context) {
        super(context, "MsgCacheV2.db", null, DB_VERSION);
    }

    public static synchronized MsgCacheDbHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MsgCacheDbHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        MainDatabaseHelper.createMessageTable(db, "MsgCache");
        MainDatabaseHelper.createMessageTable(db, "MsgCacheSearch");
    }

    /**
     * The tables only hold copies of server data, so an upgrade rebuilds them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DbUtils.dropTable(db, "MsgCache");
        DbUtils.dropTable(db, "MsgCacheSearch");
        onCreate(db);
    }
}
