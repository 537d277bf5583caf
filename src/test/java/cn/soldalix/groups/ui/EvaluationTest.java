/*
 * Follows a parent through the evaluation screens after the teacher praises a student. Starting
 * from the group, the test goes through the group info screen to the evaluations tab and waits for
 * its loading dialogs to close. It then opens the medal screen from a student result row, and
 * exchanges points for the first prize. Last, it checks the exchange record and the points left on
 * the server. Each next screen is built from the intent the previous one started. praiseStudent is
 * shared with the other evaluation tests.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

    /** The teacher praises the student of Class 1 for being helpful, naming her as the app does. */
    static void praiseStudent() throws Exception {
        // Sends a type "1005" message naming the child with an at tag in its content, under
        // category "7401", "Helpful", with the child as its only receiver.
        AppTestSupport.call("teacher", "teach123", "/rest/message/send.json", "{\"type\":\"1005\",\"groupId\":\"100002\","
                + "\"content\":\"<at id=\\\"1003\\\">@Wang Xiaoyu</at> \\nHelped a classmate\",\"categoryId\":\"7401\",\"categoryName\":\"Helpful\","
                + "\"toUsers\":[{\"userId\":\"1003\"}]}");
    }

    @Test
    public void parentSeesTheChildsMedalsOnTheEvaluationsPageAndExchangesPoints() throws Exception {
        praiseStudent();
        Main main = AppTestSupport.openGroup("parent", "parent123", "Grade 3 Class 1");
        main.findViewById(R.id.title_right_img_btn).performClick();
        SearchInGroupBaseInfo home = Robolectric.buildActivity(SearchInGroupBaseInfo.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Dialogs already showing are counted first, so the wait below compares against this
        // number and not against zero.
        final long shown = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
        AppTestSupport.clickItem(home, "Evaluations");
        final EvaluateResultTab page = Robolectric.buildActivity(EvaluateResultTab.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        PraxisAnswerTest.waitForText(page, "Helpful");
        // Its pages' loading dialogs close once their results are in.
        AppTestSupport.waitUntil(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count() == shown);

        // The result screen is built for contact "1002", yet its exchange button below must pass
        // contact "1003" on.
        final StudentEvaluateResult result = Robolectric.buildActivity(StudentEvaluateResult.class,
                StudentEvaluateResult.newIntent(RuntimeEnvironment.getApplication(), "1002", "Wang Fang", "2002", "100002",
                        "Grade 3 Class 1")).setup().get();
        // tapRow returns the intent that tapping the "Helpful" row started.
        Intent medals = PublishPracticeTest.tapRow(result, "Helpful");
        assertEquals(MedalCollege.class.getName(), medals.getComponent().getClassName());
        MedalCollege medal = Robolectric.buildActivity(MedalCollege.class, medals).setup().get();
        PraxisAnswerTest.waitForText(medal, "Helped a classmate");

        // The first shown button with the evaluate_covert id is tapped; a hidden view with the
        // same id is skipped.
        PraxisAnswerTest.find(result.getWindow().getDecorView(), Button.class).stream()
                .filter(b -> b.getId() == R.id.evaluate_covert && b.isShown()).findFirst().get().performClick();
        Intent convert = shadowOf(result).getNextStartedActivity();
        assertEquals("1003", convert.getStringExtra("contact_id"));
        final EvaluateConvert points = Robolectric.buildActivity(EvaluateConvert.class, convert).setup().get();
        PraxisAnswerTest.waitForText(points, "Story book");
        GridView prizes = (GridView) points.findViewById(R.id.grid);
        shadowOf(prizes).performItemClick(0);
        points.findViewById(R.id.confirm).performClick();
        // The exchange goes to the server first, so the record screen starts only after its reply.
        AppTestSupport.waitUntil(() -> shadowOf(points).peekNextStartedActivity() != null);
        Intent records = shadowOf(points).getNextStartedActivity();
        assertEquals(ExchangeRecord.class.getName(), records.getComponent().getClassName());
        ExchangeRecord record = Robolectric.buildActivity(ExchangeRecord.class, records).setup().get();
        PraxisAnswerTest.waitForText(record, "Story book");
        JsonObject left = AppTestSupport.call("parent", "parent123", "/rest/prize/query/list/100002.json?contactId=1003", null);
        // After exchanging the first prize, the server must report no points left for the child.
        assertEquals(0, left.get("residueScore").getAsInt());
    }
}
