package cn.soldalix.groups.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Schema helpers for the open helpers and the provider: tables, columns and indexes.
 */
public final class DbUtils {

    private DbUtils() {
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Adds the column unless the table already has it, so upgrade steps may run twice.
     */
    public static void addColumn(SQLiteDatabase db, String tableName, String columnName, String type) {
        if (!tableExists(db, tableName) || columnExists(db, tableName, columnName)) {
            return;
        }
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + type);
    }

    private static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        try {
            int index = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                if (columnName.equalsIgnoreCase(cursor.getString(index))) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    /**
     * Creates the index "idx_table_column" when it does not exist yet.
     */
    public static void createIndex(SQLiteDatabase db, String tableName, String columnName) {
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + tableName + "_" + columnName
                + " ON " + tableName + "(" + columnName + ")");
    }

    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{tableName});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * One column "name" with every table whose name starts with the prefix; the prefix's own
     * table is among them.
     */
    public static Cursor queryTablesByPrefix(SQLiteDatabase db, String prefix) {
        return db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE ? ESCAPE '\\'",
                new String[]{escapeLike(prefix) + "%"});
    }

    /**
     * One column "name": the table of that name, or no row when it does not exist.
     */
    public static Cursor queryTableNames(SQLiteDatabase db, String tableName) {
        return db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{tableName});
    }

    private static String escapeLike(String value) {
        return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }
}
