/*
 * Checks which of user 1001's stored messages ClearManager.clearUserData removes, by inserting
 * groups and messages through the content resolver and reading back the message ids that remain.
 * Messages live in a table per group, reached through MessageService2.getMessageUri, so each
 * helper call addresses one group's rows. One group has just over 20 messages, with one exactly at
 * the cutoff. The other has exactly 20 messages, all older than the cutoff.
 */
package cn.soldalix.groups.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

import cn.soldalix.groups.logic.database.DbTables;

/** Which of a user's messages "clear cache" removes (Settings). */
@RunWith(RobolectricTestRunner.class)
public class ClearManagerRulesTest {

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Adds the group row and one message per time, with msgId set to number-index, so message i of
     * group 900001 is 900001-i.
     */
    private void group(String number, long... times) {
        ContentValues g = new ContentValues();
        g.put("userId", "1001");
        g.put("gId", number);
        g.put("number", number);
        cr.insert(DbTables.GroupContract.CONTENT_URI, g);
        for (int i = 0; i < times.length; i++) {
            ContentValues m = new ContentValues();
            m.put("userId", "1001");
            m.put("gNo", number);
            m.put("msgId", number + "-" + i);
            m.put("cTime", times[i]);
            cr.insert(MessageService2.getMessageUri(number), m);
        }
    }

    /**
     * Returns the remaining ids separated by spaces. With no ids it returns an empty string, which
     * split still counts as one item.
     */
    private String msgIds(String number) {
        StringBuilder sb = new StringBuilder();
        Cursor c = cr.query(MessageService2.getMessageUri(number), new String[]{"msgId"}, null, null, "msgId");
        while (c.moveToNext()) {
            sb.append(c.getString(0)).append(' ');
        }
        c.close();
        return sb.toString().trim();
    }

    @Test
    public void onlyGroupsOfMoreThan20MessagesLoseThoseUpToTheEndOfTheDay30DaysBack() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -30);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        // The cutoff is the last millisecond of the day 30 days back in local time, 23:59:59.999.
        long deadline = cal.getTimeInMillis();
        long now = System.currentTimeMillis();

        // 21 messages: the one at the cutoff goes, the one a millisecond later stays.
        long[] busy = new long[21];
        busy[0] = deadline;
        busy[1] = deadline + 1;
        for (int i = 2; i < busy.length; i++) {
            busy[i] = now;
        }
        group("900001", busy);
        // 20 old messages: the group is left whole.
        long[] quiet = new long[20];
        Arrays.fill(quiet, deadline - 86400000L);
        group("900002", quiet);

        new ClearManager(RuntimeEnvironment.getApplication()).clearUserData(RuntimeEnvironment.getApplication(), "1001");

        assertEquals(20, msgIds("900001").split(" ").length);
        // Padding with spaces lets the id match as a whole word at either end of the list.
        assertFalse((" " + msgIds("900001") + " ").contains(" 900001-0 "));
        assertEquals(20, msgIds("900002").split(" ").length);
    }
}
