/*
 * Follows a parent through a two-question example, or quiz, that the teacher posts as a type
 * "1018" message. The message opens the Example screen from its action item. Each question is
 * answered once by tapping its option row. The screen must show the live count, the score and each
 * option's rate, and the server must keep the score.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class ExampleTest {

    @Test
    public void parentAnswersEachQuestionOfAnExampleOnceAndSeesTheScore() throws Exception {
        // The quiz is JSON placed as a string inside the request's content field, so its quotes
        // are escaped for JSON and again for Java. Each question is worth 10, and isCorrent set to
        // 1 marks "7" and "4".
        String quiz = "{\\\"id\\\":1,\\\"title\\\":\\\"Quick check\\\",\\\"questions\\\":[{\\\"id\\\":11,\\\"title\\\":\\\"3 + 4\\\","
                + "\\\"score\\\":10,\\\"options\\\":[{\\\"id\\\":111,\\\"content\\\":\\\"7\\\",\\\"isCorrent\\\":1},"
                + "{\\\"id\\\":112,\\\"content\\\":\\\"8\\\",\\\"isCorrent\\\":0}]},{\\\"id\\\":12,\\\"title\\\":\\\"2 + 2\\\","
                + "\\\"score\\\":10,\\\"options\\\":[{\\\"id\\\":121,\\\"content\\\":\\\"4\\\",\\\"isCorrent\\\":1},"
                + "{\\\"id\\\":122,\\\"content\\\":\\\"5\\\",\\\"isCorrent\\\":0}]}]}";
        String id = AppTestSupport.call("teacher", "teach123", "/rest/message/send.json", "{\"type\":\"1018\","
                + "\"groupId\":\"100002\",\"title\":\"Quick check\",\"content\":\"" + quiz + "\"}")
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsString();

        final Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("parent", "parent123")).setup().get();
        PraxisAnswerTest.showGroup(main, "Grade 3 Class 1");
        PraxisAnswerTest.waitForText(main, "Quick check");
        ListView list = (ListView) main.findViewById(R.id.content_frame).findViewById(android.R.id.list);
        // The first row after the headers is the newest message in the feed.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        final ViewMessage message = Robolectric.buildActivity(ViewMessage.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // The action item may not exist until the message has loaded, hence the null check before
        // isShown.
        AppTestSupport.waitUntil(() -> message.findViewById(R.id.action_item) != null
                && message.findViewById(R.id.action_item).isShown());
        message.findViewById(R.id.action_item).performClick();
        Intent open = shadowOf(message).getNextStartedActivity();
        assertEquals(Example.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra("msg_id"));

        final Example example = Robolectric.buildActivity(Example.class, open).setup().get();
        // The count starts at "0 attending" and becomes "1 attending" after the first answer.
        PraxisAnswerTest.waitForText(example, "0 attending");
        tapOption(example, "7");
        // The second question is still open after the first answer; each question is answered once.
        PraxisAnswerTest.waitForText(example, "1 attending");
        tapOption(example, "4");
        // Both answers are right, so the score is 10 + 10 = 20 out of 20.
        PraxisAnswerTest.waitForText(example, "20 right out of 20");
        // The parent is the only one to answer, so each chosen option shows 100%.
        PraxisAnswerTest.waitForText(example, "7\n100%");
        PraxisAnswerTest.waitForText(example, "4\n100%");
        String mine = AppTestSupport.call("parent", "parent123", "/rest/message/detail/" + id + ".json", null)
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("content").getAsString();
        // The server's copy of the example must hold the score of 20.
        assertTrue(mine, mine.contains("\"score\":20"));
    }

    /** Taps the option row of the example that shows the text. */
    private static void tapOption(Example example, String text) {
        // Every row with the item id whose key text equals the given text is clicked; the loop
        // does not stop at the first match.
        for (View row : PraxisAnswerTest.find(example.getWindow().getDecorView(), View.class)) {
            if (row.getId() == R.id.item && row.findViewById(R.id.key) instanceof TextView
                    && text.equals(((TextView) row.findViewById(R.id.key)).getText().toString())) {
                row.performClick();
            }
        }
    }
}
