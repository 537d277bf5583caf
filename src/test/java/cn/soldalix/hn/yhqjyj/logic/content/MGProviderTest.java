/*
 * Exercises the app's content provider through a ContentResolver. Group rows are inserted,
 * updated, looked up per user and deleted without notifying; each group's messages go to a table
 * made per group number; member extras are written in batches that succeed or fail whole; and an
 * unknown path is refused. A Changes observer on the group URI tells notifying writes from quiet
 * ones, and the helpers build string ContentValues and count a query's rows.
 */
package cn.soldalix.hn.yhqjyj.logic.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;

/** The app's store, through a ContentResolver as the app's code uses it. */
@RunWith(RobolectricTestRunner.class)
public class MGProviderTest {

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Counts every change notification on the URI it is registered for; the test reads count right
     * after each write, with no looper step in between.
     */
    private static final class Changes extends ContentObserver {
        int count;

        Changes() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            count++;
        }
    }

    /**
     * Arguments alternate key then value, so there must be an even number of them.
     */
    private static ContentValues values(String... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put(pairs[i], pairs[i + 1]);
        }
        return v;
    }

    /**
     * Gives -1 when the provider returns no cursor, which tells a group table that does not exist
     * yet apart from an empty one (0).
     */
    private int count(Uri uri, String selection, String... args) {
        Cursor c = cr.query(uri, null, selection, args, null);
        try {
            return c == null ? -1 : c.getCount();
        } finally {
            DbSqlUtils.closeCursor(c);
        }
    }

    @Test
    public void groupsTheirMessagesAndExtrasAreKeptChangedAndRemoved() throws Exception {
        Uri groups = DbTables.GroupContract.CONTENT_URI;
        Changes groupChanges = new Changes();
        cr.registerContentObserver(groups, false, groupChanges);

        // The returned URI ends in the new row's id, which must be positive.
        Uri row = cr.insert(groups, values("userId", "1001", "gId", "9001", "number", "900001", "name", "Chess club", "type", "5"));
        assertTrue(Long.parseLong(row.getLastPathSegment()) > 0);
        assertEquals(1, groupChanges.count);
        // The update matches number and userId together, so exactly one row changes.
        assertEquals(1, cr.update(groups, values("name", "Chess society"), "number=? AND userId=?", new String[]{"900001", "1001"}));
        assertEquals("Chess society", DbSqlUtils.GroupInfo2.queryByNumber(RuntimeEnvironment.getApplication(), groups,
                "900001", "1001").getName());
        // The same number under another user finds nothing, because group rows are kept per
        // userId.
        assertNull(DbSqlUtils.GroupInfo2.queryByNumber(RuntimeEnvironment.getApplication(), groups, "900001", "1002"));

        // Each group's messages live in a table of their own, made by the first insert.
        Uri chess = MessageService2.getMessageUri("900001");
        // A second group's message goes to its own table, so the query on chess below must see
        // only its one row.
        Uri other = MessageService2.getMessageUri("900002");
        // Nothing has been written for this group yet, so its table does not exist and the query
        // gives no cursor.
        assertEquals(-1, count(chess, null));
        cr.insert(chess, values("userId", "1001", "msgId", "77", "gNo", "900001", "cTime", "1", "content", "Openings tonight"));
        cr.insert(other, values("userId", "1001", "msgId", "78", "gNo", "900002", "cTime", "1", "content", "Elsewhere"));
        Cursor c = cr.query(chess, new String[]{"content"}, "userId=?", new String[]{"1001"}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Openings tonight", c.getString(0));
        c.close();

        // A trailing "d'n" argument deletes without telling the observers.
        int before = groupChanges.count;
        // The selection has one placeholder but two arguments; the provider takes the extra
        // trailing "d'n" as the quiet flag, and the delete still removes the one row.
        assertEquals(1, cr.delete(groups, "number=?", new String[]{"900001", "d'n"}));
        assertEquals(before, groupChanges.count);
        assertEquals(0, count(groups, "number=?", "900001"));

        // A batch is kept whole, or not at all when one of its operations fails.
        Uri extras = DbTables.MemberContract.CONTENT_URI;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(extras).withValues(values("userId", "1001", "mId", "1", "cId", "c",
                "mT", "m_stage", "ex", "900003", "obj", "Won")).build());
        ops.add(ContentProviderOperation.newInsert(extras).withValues(values("userId", "1001", "mId", "2", "cId", "c",
                "mT", "m_custom", "ex", "900003", "obj", "Call back")).build());
        // Both inserts succeed, which leaves two extras under ex 900003.
        assertTrue(MGProvider.isBatchSuccessful(cr.applyBatch("cn.soldalix.hn.yhqjyj", ops)));
        assertEquals(2, count(extras, "ex=?", "900003"));
        ops.clear();
        ops.add(ContentProviderOperation.newDelete(extras).withSelection("mId=?", new String[]{"1"}).build());
        // This insert has neither mId nor cId, and the batch is expected to fail on it, which must
        // undo the delete before it.
        ops.add(ContentProviderOperation.newInsert(extras).withValues(values("userId", "1001", "obj", "no ids")).build());
        ContentProviderResult[] results = cr.applyBatch("cn.soldalix.hn.yhqjyj", ops);
        assertFalse(MGProvider.isBatchSuccessful(results));
        // Still two rows: the delete of mId 1 did not survive the failed batch.
        assertEquals(2, count(extras, "ex=?", "900003"));

        try {
            // A path the provider does not know throws IllegalArgumentException, whose message
            // names the path.
            cr.query(Uri.parse("content://cn.soldalix.hn.yhqjyj/nowhere"), null, null, null, null);
            fail("an unknown path is refused");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("nowhere"));
        }
    }
}
