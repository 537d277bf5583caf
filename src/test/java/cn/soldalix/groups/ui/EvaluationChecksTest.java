/*
 * Checks the refusal paths of the evaluation screens after one praise. As the parent, pressing
 * confirm with no prize picked gives a toast. A prize the points do not cover fails and leaves no
 * exchange record. A medal screen for a category with no medals shows its empty view.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class EvaluationChecksTest {

    @Test
    public void anExchangeNeedsAPrizeAndEnoughPointsAndNoMedalShowsTheEmptyView() throws Exception {
        EvaluationTest.praiseStudent();
        AppTestSupport.login("parent", "parent123");
        final EvaluateConvert points = Robolectric.buildActivity(EvaluateConvert.class, EvaluateConvert.newIntent(
                RuntimeEnvironment.getApplication(), "1003", "Wang Xiaoyu", "2002", "100002")).setup().get();
        PraxisAnswerTest.waitForText(points, "Football");
        // Confirming before any prize is tapped gives the pick-a-prize toast.
        points.findViewById(R.id.confirm).performClick();
        assertEquals(points.getString(R.string.please_select_exchange_prize_toast), ShadowToast.getTextOfLatestToast());
        // The prize at position 1 costs more than the points the praise gave, so the exchange ends
        // with the failure toast.
        shadowOf((GridView) points.findViewById(R.id.grid)).performItemClick(1);
        points.findViewById(R.id.confirm).performClick();
        AppTestSupport.waitUntil(() -> points.getString(R.string.action_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, AppTestSupport.call("parent", "parent123", "/rest/prize/query/record/100002.json?contactId=1003", null)
                .getAsJsonArray("items").size());

        // Category "7499" has no praise for the child, so only the empty view can become visible.
        final MedalCollege none = Robolectric.buildActivity(MedalCollege.class, MedalCollege.newIntent(
                RuntimeEnvironment.getApplication(), "7499", "Kind", "100002")).setup().get();
        final View empty = none.findViewById(R.id.empty_view);
        AppTestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
    }
}
