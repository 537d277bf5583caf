/*
 * Covers grading a homework message. The teacher sends homework to group 100002 through the API,
 * opens it from the feed, picks Marks out of 100 and types a mark, then checks that HomeworkScore
 * shows it as stars. A second pass clicks the same action view of the still-open message, switches
 * to Grades, picks Excellent for the student from a sheet and expects five stars. The message id
 * from the send reply keys both HomeworkScore screens.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class HomeworkGradeTest {

    /**
     * Depth-first search that returns the first EditText in the tree, the given view included, or
     * null when there is none. Applied to the whole list, it finds the first row with a mark to
     * type.
     */
    private static EditText editOf(View row) {
        if (row instanceof EditText) {
            return (EditText) row;
        }
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                EditText found = editOf(((ViewGroup) row).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theTeacherEntersMarksTheScoresListThemAndGradesModeOffersTheOtherGrades() throws Exception {
        // The id of the first message in the send reply identifies this homework for HomeworkScore
        // later.
        String id = AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"groupId\":\"100002\",\"content\":\"Finish exercise 5\"}")
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsString();
        final ViewMessage message = FeedSteps.openNewest("teacher", "teach123", "Finish exercise 5");
        final View action = message.findViewById(R.id.action_item);
        // The wait also covers the click listener, which may be attached only after the message
        // has loaded.
        AppTestSupport.waitUntil(() -> action != null && action.getVisibility() == View.VISIBLE && action.hasOnClickListeners());
        action.performClick();
        final PublishHomeWorkGrade grading = Publishing.next(message);

        // With no grading chosen yet, the choice opens first.
        final SelectGradeType models = Publishing.next(grading);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(models).contains("Marks out of 100"));
        AppTestSupport.clickItem(models, "Marks out of 100");
        Publishing.back(grading, models);
        final ListView rows = (ListView) grading.findViewById(R.id.list);
        // Wang Xiaoyu, the class's one student, has the only row with a mark to type.
        AppTestSupport.waitUntil(() -> editOf(rows) != null && editOf(rows).getVisibility() == View.VISIBLE);
        // The typed mark 4 is expected to reappear below as a rating of exactly 4.
        editOf(rows).setText("4");
        grading.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(grading::isFinishing);

        final HomeworkScore scores = Robolectric.buildActivity(HomeworkScore.class,
                HomeworkScore.newIntent(RuntimeEnvironment.getApplication(), id)).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(scores).contains("Wang Xiaoyu"));
        // Only the first rating_bar in the list is read, which is the single student's row.
        RatingBar stars = (RatingBar) scores.findViewById(R.id.list).findViewById(R.id.rating_bar);
        assertEquals(4f, stars.getRating(), 0f);

        // Graded again in grades mode: a tap on the student offers the other grades in a sheet.
        action.performClick();
        final PublishHomeWorkGrade regrading = Publishing.next(message);
        // A grading is already chosen this time, so the choice does not open by itself and is
        // opened by its label text.
        AppTestSupport.clickText(regrading.getWindow().getDecorView(), regrading.getString(R.string.grade_select_model));
        final SelectGradeType schemes = Publishing.next(regrading);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(schemes).contains("Grades"));
        AppTestSupport.clickItem(schemes, "Grades");
        Publishing.back(regrading, schemes);
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(regrading).contains("Good"));
        // Clicking the student's row shows a dialog sheet, and Excellent is clicked inside the
        // latest dialog.
        AppTestSupport.clickItem(regrading, "Wang Xiaoyu");
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Excellent");
        // The list text must hold the student's name and Excellent next to each other, each ended
        // by a newline, so the pick shows on that row.
        assertTrue(AppTestSupport.listText(regrading), AppTestSupport.listText(regrading).contains("Wang Xiaoyu\nExcellent\n"));
        regrading.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(regrading::isFinishing);

        // The scores show the grade given as its stars: Excellent is five.
        final HomeworkScore graded = Robolectric.buildActivity(HomeworkScore.class,
                HomeworkScore.newIntent(RuntimeEnvironment.getApplication(), id)).setup().get();
        // Polls until the rating reads exactly 5.
        AppTestSupport.waitUntil(() -> ((RatingBar) graded.findViewById(R.id.list).findViewById(R.id.rating_bar))
                .getRating() == 5f);
    }
}
