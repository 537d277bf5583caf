/*
 * Checks that a teacher who is not a school administrator cannot rate a class. The rating dialog
 * is filled and confirmed, which must end in a failure toast. The head's query must then show a
 * total of "0.0" for that class today.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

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
public class ClassRatingChecksTest {

    @Test
    public void aTeacherWhoIsNoSchoolAdministratorCannotRate() throws Exception {
        AppTestSupport.login("teacher", "teach123");
        final ClassRating rating = Robolectric.buildActivity(ClassRating.class,
                ClassRating.newIntent(RuntimeEnvironment.getApplication(), "2003", "Grade 3 Class 2", "rank")).setup().get();
        PublishPracticeTest.tapRow(rating, "Discipline");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.fine).performClick();
        dialog.findViewById(R.id.ok).performClick();
        // The failure toast may appear only after the server answers, so the test polls for it.
        AppTestSupport.waitUntil(() -> rating.getString(R.string.action_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Read as the head, who may rate, so a zero total shows the refused rating was not stored.
        assertEquals("0.0", AppTestSupport.call("head", "head123", "/rest/rating/class/2003/today.json", null)
                .get("total").getAsString());
    }
}
