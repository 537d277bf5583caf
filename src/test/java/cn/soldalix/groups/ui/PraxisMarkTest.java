/*
 * Drives the marking round trip of a practice. A parent's answer sheet is posted straight to the
 * server; then a teacher opens the practice from the feed, goes from the results screen to the
 * marking list, gives the written answer full marks and comes back. Robolectric-built activities
 * do not pass results to each other by themselves, so the marking list's result is handed to the
 * results screen by hand. The ranking and the stored score are then read back from the server. The
 * row helper finds a count row by its label.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class PraxisMarkTest {

    @Test
    public void teacherMarksTheWrittenAnswerAndTheRankingCountsIt() throws Exception {
        String id = PraxisAnswerTest.publishPractice();
        // The sheet answers question 7101 by choosing option 7111 and question 7102 with the
        // written text 15; the written answer, the second question, is the one marked and scored
        // later.
        AppTestSupport.call("parent", "parent123", "/rest/praxis/submit", "{\"answerSheet\":{\"msgId\":\"" + id
                + "\",\"questions\":[{\"id\":7101,\"options\":[{\"id\":7111,\"questionId\":7101}]},"
                + "{\"id\":7102,\"options\":[{\"content\":\"15\"}]}]}}");

        Intent open = PraxisAnswerTest.openFromFeed(AppTestSupport.login("teacher", "teach123"), id);
        // For a teacher the feed opens the practice in PraxisAnswerTeacher, not in the answer
        // screen a parent gets.
        assertEquals(PraxisAnswerTeacher.class.getName(), open.getComponent().getClassName());
        final PraxisAnswerTeacher results = Robolectric.buildActivity(PraxisAnswerTeacher.class, open).setup().get();
        // The expected text has each label followed on the next line by its count: one answer to
        // mark, none marked yet.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(results).contains("To mark\n1\nMarked\n0"));
        row(results, "To mark").performClick();
        Intent list = shadowOf(results).getNextStartedActivity();
        assertEquals(PraxisCorrectList.class.getName(), list.getComponent().getClassName());

        final PraxisCorrectList marking = Robolectric.buildActivity(PraxisCorrectList.class, list).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(marking).contains("Wang Fang"));
        // Tapping the 100 score icon scores the shown answer; the right title button then saves,
        // and the list finishes with RESULT_OK.
        marking.findViewById(R.id.img_score_100).performClick();
        marking.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(marking::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(marking).getResultCode());

        // Handing the list's OK result back by hand is what makes the results screen reload its
        // counts to none to mark and one marked.
        shadowOf(results).receiveResult(list, Activity.RESULT_OK, new Intent());
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(results).contains("To mark\n0\nMarked\n1"));
        // The ranking path ends in the practice id and 100002, the group id used across these
        // tests; the first entry is expected to be the one who answered, with the value string
        // 1/2.
        JsonObject rank = AppTestSupport.call("teacher", "teach123", "/rest/praxis/query/ranking/" + id + "/100002.json", null)
                .getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("Wang Fang", rank.get("name").getAsString());
        assertEquals("1/2", rank.get("value").getAsString());
        // The written answer is the first option of the second question; the parent's copy of the
        // practice now carries the score the teacher gave.
        JsonObject written = AppTestSupport.call("parent", "parent123", "/rest/praxis/query/" + id + ".json", null)
                .getAsJsonObject("praxis").getAsJsonArray("questions").get(1).getAsJsonObject()
                .getAsJsonArray("options").get(0).getAsJsonObject();
        assertEquals(100, written.get("score").getAsInt());
    }

    /** The row of the marking counts whose label is the given text. */
    private static View row(Activity activity, String label) {
        // Walks every view under the decor view and returns the first whose id is item and whose
        // key child is a TextView holding the label; the instanceof check also skips rows without
        // a key child, where findViewById gives null.
        for (View v : PraxisAnswerTest.find(activity.getWindow().getDecorView(), View.class)) {
            if (v.getId() == R.id.item && v.findViewById(R.id.key) instanceof TextView
                    && label.equals(((TextView) v.findViewById(R.id.key)).getText().toString())) {
                return v;
            }
        }
        // A missing row fails the test with the label in the message.
        throw new AssertionError("no row " + label);
    }
}
