/*
 * Checks that a parent who opens a published practice from the feed and submits with no answer
 * given is asked to confirm and then refused. The practice comes from
 * PraxisAnswerTest.publishPractice and the answer screen is built by Robolectric from the feed
 * intent. The refusal is checked twice: through the failure toast on screen, and through the
 * server's join count for the practice, which must stay at zero.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class PraxisChecksTest {

    @Test
    public void submittingNoAnswerIsConfirmedThenRefused() throws Exception {
        String id = PraxisAnswerTest.publishPractice();
        final PraxisAnswer screen = Robolectric.buildActivity(PraxisAnswer.class,
                PraxisAnswerTest.openFromFeed(AppTestSupport.login("parent", "parent123"), id)).setup().get();
        // The title bar's right button submits; the dialog it raises is taken as the latest one
        // Robolectric recorded.
        screen.findViewById(R.id.title_right_img_btn).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        // The OK button is found by its text, not its position in the dialog; findFirst().get()
        // throws if no button carries that text.
        PraxisAnswerTest.find(tip.getWindow().getDecorView(), Button.class).stream()
                .filter(b -> screen.getString(R.string.ok).equals(b.getText().toString())).findFirst().get().performClick();
        // waitUntil polls because the submit result comes back later than the click, and the
        // refusal is seen only through the failure toast.
        AppTestSupport.waitUntil(() -> screen.getString(R.string.action_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A refused submit leaves the answer screen open, and the teacher's query of the practice
        // still counts nobody as joined.
        assertTrue(!screen.isFinishing());
        assertEquals(0, AppTestSupport.call("teacher", "teach123", "/rest/praxis/query/" + id + ".json", null)
                .getAsJsonObject("praxis").get("joinCount").getAsInt());
    }
}
