/*
 * Opens EvaluationWall and SingleStudentEvaluateResult straight from one set of student extras,
 * since no screen of the app starts them. Each screen's buttons must start the next screen. The
 * wall's button opens the exchange for the same contact. The detail page loads the server's
 * evaluation summary for the group and the contact, and its button opens a message search.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

/** EvaluationWall and SingleStudentEvaluateResult: no screen of the app starts them, so they start here by intent. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationWallTest {

    @Test
    public void theWallOpensTheExchangeAndTheDetailShowsTheStudentsPraise() throws Exception {
        EvaluationTest.praiseStudent();
        final Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("parent", "parent123")).setup().get();
        PraxisAnswerTest.showGroup(main, "Grade 3 Class 1");
        // Both screens take these same extras; each gets its own copy with setClass, so the shared
        // intent is never changed.
        Intent student = new Intent().putExtra("contact_id", "1003").putExtra("sub_title", "Wang Xiaoyu")
                .putExtra("group_id", "2002").putExtra("group_number", "100002");

        EvaluationWall wall = Robolectric.buildActivity(EvaluationWall.class,
                new Intent(student).setClass(main, EvaluationWall.class)).setup().get();
        wall.findViewById(R.id.evaluate_covert).performClick();
        Intent convert = shadowOf(wall).getNextStartedActivity();
        assertEquals(EvaluateConvert.class.getName(), convert.getComponent().getClassName());
        assertEquals("1003", convert.getStringExtra("contact_id"));

        SingleStudentEvaluateResult detail = Robolectric.buildActivity(SingleStudentEvaluateResult.class,
                new Intent(student).setClass(main, SingleStudentEvaluateResult.class)).setup().get();
        // The WebView is the first child of the webview container, and its last loaded URL names
        // the group and the contact.
        String page = shadowOf((WebView) ((ViewGroup) detail.findViewById(R.id.webview)).getChildAt(0)).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/rest/evaluation/summary/100002/1003"));
        detail.findViewById(R.id.evaluate_list).performClick();
        Intent praise = shadowOf(detail).getNextStartedActivity();
        assertEquals(SearchMessage.class.getName(), praise.getComponent().getClassName());
    }
}
