/*
 * A class teacher rates a recitation. The teacher posts a 1059 task; the parent posts a 1060
 * hand-in with an audio file and the task id as parentId. The teacher opens the task, then the
 * handed-in list, then the hand-in, and rates it four stars. The hand-in is then opened again to
 * check the stored rating. open finds a row by rendering the list's own row views and returns the
 * screen the tap starts.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class RecitationRatingTest {

    /** Taps the row of the screen's list that shows the text; returns the screen it opens. */
    private static <T extends Activity> T open(final Activity screen, final String text) throws Exception {
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(screen).contains(text));
        ListView list = PraxisAnswerTest.find(screen.getWindow().getDecorView(), ListView.class).get(0);
        int row = 0;
        // Rows are rendered through the adapter rather than read from children, so row is an
        // adapter position; the loop relies on the earlier wait having found the text.
        while (!AppTestSupport.screenText(list.getAdapter().getView(row, null, list)).contains(text)) {
            row++;
        }
        shadowOf(list).performItemClick(row);
        return Publishing.next(screen);
    }

    @Test
    public void theClassTeacherOpensTheHandedInRecitationsAndRatesOne() throws Exception {
        String id = AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1059\",\"groupId\":\"100002\",\"content\":\"Recite the song\"}")
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsString();
        AppTestSupport.call("parent", "parent123", "/rest/message/send.json", "{\"type\":\"1060\",\"groupId\":\"100002\","
                + "\"parentId\":\"" + id + "\",\"content\":\"Xiaoyu sings\",\"medias\":[{\"type\":\"audio\",\"fileName\":\"take.amr\"}]}");
        Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");
        ViewMessage recitation = open(main, "Recite the song");
        final View action = recitation.findViewById(R.id.action_item);
        AppTestSupport.waitUntil(() -> action.getVisibility() == View.VISIBLE && action.hasOnClickListeners());
        // The action item opens the handed-in list, a ReciteMessage.
        action.performClick();
        final ReciteMessage handedIn = Publishing.next(recitation);
        // The list's card of the parent's recitation offers the teacher to evaluate it, as its view does.
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(handedIn).contains(
                "take.amr\n" + handedIn.getString(R.string.evaluate) + "\n"));
        final ViewMessage sung = open(handedIn, "Xiaoyu sings");
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(sung).contains(sung.getString(R.string.evaluate)));

        // Four stars: the submission closes its progress, and opened again it shows them, rated.
        AppTestSupport.clickText(sung.getWindow().getDecorView(), sung.getString(R.string.evaluate));
        // Evaluate opens a dialog holding the rating bar.
        Dialog stars = ShadowDialog.getLatestDialog();
        ((RatingBar) stars.findViewById(R.id.rating_bar)).setRating(4);
        stars.findViewById(R.id.ok).performClick();
        // After OK the latest dialog is a progress dialog; waiting until it differs from the stars
        // dialog and is hidden means the rating was sent.
        final Dialog progress = ShadowDialog.getLatestDialog();
        AppTestSupport.waitUntil(() -> progress != stars && !progress.isShowing());
        // The hand-in is reopened from the same list, so the new screen loads the saved rating.
        final ViewMessage rated = open(handedIn, "Xiaoyu sings");
        AppTestSupport.waitUntil(() -> ((RatingBar) rated.findViewById(R.id.rating_bar)).getRating() == 4f);
        // A rated hand-in no longer offers evaluation.
        assertFalse(AppTestSupport.screenText(rated).contains(rated.getString(R.string.evaluate)));
    }
}
