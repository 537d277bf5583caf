package cn.soldalix.hn.yhqjyj.logic.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.soldalix.groups.logic.database.DbTables;

/** The store's chat paths: sessions written or made, joined to their messages, per-group chat tables. */
@RunWith(RobolectricTestRunner.class)
public class MGProviderRulesTest {

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues values(Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return v;
    }

    private String first(Uri uri, String column, String selection, String... args) {
        Cursor c = cr.query(uri, new String[]{column}, selection, args, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) + (c.getCount() > 1 ? " +" + (c.getCount() - 1) : "") : "";
        } finally {
            c.close();
        }
    }

    @Test
    public void sessionsAreMadeOrTouchedJoinTheirMessagesAndGroupChatsGetATableOfTheirOwn() {
        Uri sessions = DbTables.SessionContract.CONTENT_URI;
        Uri writeSession = Uri.withAppendedPath(sessions, "update_or_insert");
        String where = "userId=? AND wuId=? AND type=?";

        // No session yet: it is made, its creation time the given time.
        cr.update(writeSession, values("userId", "1001", "wuId", "1002", "type", "1", "wuName", "Parent", "mTime", 5),
                where, new String[]{"1001", "1002", "1"});
        assertEquals("5", first(sessions, "cTime", "wuId=?", "1002"));
        // Then only its time moves on.
        cr.update(writeSession, values("userId", "1001", "wuId", "1002", "type", "1", "wuName", "Renamed", "mTime", 9),
                where, new String[]{"1001", "1002", "1"});
        assertEquals("Parent", first(sessions, "wuName", "wuId=?", "1002"));
        assertEquals("9", first(sessions, "mTime", "wuId=?", "1002"));

        // The session list shows each session once, joined to a message of its conversation; the
        // first argument fills the subquery's userId. Which of its messages comes is left to the
        // store's GROUP BY (the given SQL).
        Uri im = DbTables.MessageContract.CONTENT_URI;
        cr.insert(im, values("userId", "1001", "msgId", "1", "cId", "1002", "rTime", 100, "content", "Meet at three?"));
        cr.insert(im, values("userId", "1001", "msgId", "2", "cId", "1002", "rTime", 200, "content", "See you then"));
        String joined = first(Uri.withAppendedPath(sessions, "join_last_msg"), "IMMsg.content",
                "IMSession.userId=?", "1001", "1001");
        assertTrue(joined, joined.equals("See you then") || joined.equals("Meet at three?"));

        // A group's chat table is made by its first message; "limit" caps the rows read.
        Uri group = Uri.withAppendedPath(im, "gno/100002");
        assertNull(first(group, "content", null));
        cr.insert(group, values("userId", "1001", "msgId", "3", "content", "Hello class"));
        cr.insert(group, values("userId", "1001", "msgId", "4", "content", "Hello again"));
        assertEquals("Hello class +1", first(group, "content", null));
        assertEquals("Hello class", first(Uri.withAppendedPath(group, "limit/1"), "content", null));

        // A true "d'n" value stores the row without telling the observers.
        final int[] changes = new int[1];
        cr.registerContentObserver(im, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        ContentValues quiet = values("userId", "1001", "msgId", "5", "cId", "1002", "content", "Quiet");
        quiet.put("d'n", true);
        cr.insert(im, quiet);
        ShadowLooper.idleMainLooper();
        assertEquals(0, changes[0]);
        cr.insert(im, values("userId", "1001", "msgId", "6", "cId", "1002", "content", "Loud"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, changes[0]);
    }
}
