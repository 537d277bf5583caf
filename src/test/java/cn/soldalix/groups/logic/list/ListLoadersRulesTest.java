/*
 * Fills the message and group tables through the content resolver and checks what
 * GroupMessageLoader and GroupListLoader2 load from them. Every message row belongs to user 1001
 * and goes into the table of group number 900001. ids() and names() flatten a loader's result into
 * one space-separated string, so a whole order can be compared at once. The single test runs the
 * feed loader with different excluded types, an anchor time and like sorting. It then runs the
 * group loader with and without a type filter.
 */
package cn.soldalix.groups.logic.list;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.model.CompactInfoSource;

/** Which stored messages and groups the lists load, and in what order. */
@RunWith(RobolectricTestRunner.class)
public class ListLoadersRulesTest {

    /**
     * Base time in milliseconds. Message i is stamped T + i seconds, so a larger i means a newer
     * message.
     */
    private static final long T = 1700000000000L;

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = context.getContentResolver();

    private void group(String gId, String type, String status, String userId, int sort) {
        ContentValues g = new ContentValues();
        g.put("userId", userId);
        g.put("gId", gId);
        // The number is made by replacing "g" with "9000": g01 becomes 900001, the number the
        // messages below are filed under.
        g.put("number", gId.replace("g", "9000"));
        g.put("name", gId);
        g.put("type", type);
        g.put("status", status);
        g.put("sort", sort);
        cr.insert(DbTables.GroupContract.CONTENT_URI, g);
    }

    private void message(String msgId, String type, String status, long cTime, int likes) {
        ContentValues m = new ContentValues();
        m.put("userId", "1001");
        m.put("gNo", "900001");
        m.put("msgId", msgId);
        m.put("type", type);
        m.put("status", status);
        m.put("cTime", cTime);
        m.put("lc", likes);
        // Writes into the per-group table that MessageService2.getMessageUri gives for 900001, the
        // same uri the feed loader is built on.
        cr.insert(MessageService2.getMessageUri("900001"), m);
    }

    private static String ids(GroupMessageLoader loader) {
        StringBuilder sb = new StringBuilder();
        for (CompactInfoSource m : loader.queryMessages()) {
            sb.append(m.getMsgId()).append(' ');
        }
        return sb.toString().trim();
    }

    private String names(String[] types) {
        StringBuilder sb = new StringBuilder();
        for (GroupListLoader2.GroupEntry g : new GroupListLoader2(context, "1001", types).loadGroups()) {
            sb.append(g.getName()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void theFeedShowsTheNewest20UnhiddenAndGroupListsComeInTypeOrderOnceEach() {
        // g01 belongs to user 1009, so it never shows up in user 1001's group lists below.
        group("g01", "2", "1", "1009", 0);
        // Twenty-two messages, m10 to m31, one second apart. Only m20 has likes (5).
        for (int i = 10; i < 32; i++) {
            message("m" + i, "1001", "1", T + i * 1000, i == 20 ? 5 : 0);
        }
        // x1 has a type the feed excludes, x2 has no type, and x3 and x4 carry status d and h. x5
        // is hidden through MessageService2, so none of these except x2 is expected in the feed.
        message("x1", "1035", "1", T + 40000, 0);
        message("x2", null, "1", T + 41000, 0);
        message("x3", "1001", "d", T + 42000, 0);
        message("x4", "1001", "h", T + 43000, 0);
        message("x5", "1001", "1", T + 44000, 0);
        MessageService2.hideMessage(context, "900001", "x5", "1001");

        // As the feed and the search list build it: the filtered types go, an untyped message stays.
        GroupMessageLoader.SortableMessageLoader feed = new GroupMessageLoader.SortableMessageLoader(context, null,
                "900001", "1001", false, false, false, false, MessageService2.getMessageUri("900001"));
        feed.setExcludeTypes(new String[]{"1035", "1023"});
        String shown = ids(feed);
        // Twenty-three messages qualify, m10 to m31 plus x2. The limit keeps the newest 20: x2,
        // then m31 down to m13, which drops m12, m11 and m10.
        assertEquals(20, shown.split(" ").length);
        assertEquals("x2 m31 m30", shown.substring(0, 10));
        assertEquals("m13", shown.substring(shown.length() - 3));

        // One filtered type, and an anchor: every message from its time on, no limit.
        feed.setExcludeTypes(new String[]{"1035"});
        // With the anchor at m10's time the limit no longer applies, so all 23 qualifying messages
        // come back with m10 last.
        feed.setAnchor(null, T + 10000);
        shown = ids(feed);
        assertEquals(23, shown.split(" ").length);
        assertEquals("m10", shown.substring(shown.length() - 3));

        // Collected messages (type 1057) put the most liked first.
        feed.enableLcSort();
        // m20, the only message with likes, moves to the front. The rest stay newest first, so x2
        // follows it.
        assertEquals("m20 x2", ids(feed).substring(0, 6));

        // Groups: one row per group, none left ("d") or of another user.
        String[] types = {"2", "5", "19", "11", "6", "9", "17", "10", "15", "7"};
        // One group of user 1001 for each type in the list, each named after its type.
        for (String type : types) {
            group("g" + type, type, "1", "1001", 0);
        }
        // g6 is inserted a second time, yet the expected list below names it only once.
        group("g6", "6", "1", "1001", 0);
        // g8 has status d and g3 belongs to user 1002, so neither may be listed. g1 is of type 1
        // with sort 1.
        group("g8", "11", "d", "1001", 0);
        group("g3", "11", "1", "1002", 0);
        group("g1", "1", "1", "1001", 1);

        // The forward list takes every group; the sort screen only groups of types 1 and 2, by sort.
        assertEquals("g11 g6 g7 g15 g10 g17 g9 g5 g19 g2 g1", names(null));
        // Filtering to types 1 and 2 leaves only g2 and g1, in that order.
        assertEquals("g2 g1", names(new String[]{"1", "2"}));
    }
}
