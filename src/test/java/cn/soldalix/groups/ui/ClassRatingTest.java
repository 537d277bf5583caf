/*
 * Follows the head rating one item for one class and checks the result on three screens. The
 * rating screen must show the new score. The class list must update its row. The per-item ranking
 * must list both classes. The server's daily total for that class must match the displayed score.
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
public class ClassRatingTest {

    @Test
    public void headRatesAClassItemAndTheSchoolListsTheScores() throws Exception {
        AppTestSupport.login("head", "head123");
        final ClassRatingMain classes = Robolectric.buildActivity(ClassRatingMain.class,
                ClassRatingMain.newIntent(RuntimeEnvironment.getApplication(), "2001", "100001")).setup().get();
        // Tapping the class row must open ClassRating, built next from the returned intent.
        Intent open = PublishPracticeTest.tapRow(classes, "Grade 3 Class 1");
        assertEquals(ClassRating.class.getName(), open.getComponent().getClassName());

        final ClassRating rating = Robolectric.buildActivity(ClassRating.class, open).setup().get();
        PublishPracticeTest.tapRow(rating, "Hygiene");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.excellent).performClick();
        dialog.findViewById(R.id.ok).performClick();
        // Choosing excellent gives a total of 4.0, first shown on the rating screen.
        PraxisAnswerTest.waitForText(rating, "4.0");
        // The row for "Grade 3 Class 1" was opened for class 2002, so that class's total is
        // queried.
        assertEquals("4.0", AppTestSupport.call("head", "head123", "/rest/rating/class/2002/today.json", null)
                .get("total").getAsString());
        // The class list shows the name and score on separate lines, so the row must update after
        // the rating.
        PraxisAnswerTest.waitForText(classes, "Grade 3 Class 1\n4.0");

        classes.findViewById(R.id.title_right_btn).performClick();
        Intent items = shadowOf(classes).getNextStartedActivity();
        final ClassItemRating itemList = Robolectric.buildActivity(ClassItemRating.class, items).setup().get();
        Intent byItem = PublishPracticeTest.tapRow(itemList, "Discipline");
        assertEquals(ClassCategoryRating.class.getName(), byItem.getComponent().getClassName());
        final ClassCategoryRating perClass = Robolectric.buildActivity(ClassCategoryRating.class, byItem).setup().get();
        // Both classes must appear under Discipline, whether or not they were rated.
        PraxisAnswerTest.waitForText(perClass, "Grade 3 Class 1");
        PraxisAnswerTest.waitForText(perClass, "Grade 3 Class 2");
    }
}
