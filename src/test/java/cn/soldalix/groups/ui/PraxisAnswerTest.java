/*
 * Follows a practice from publication to its ranking. The teacher sends it through the REST API,
 * and the parent opens it from Main's feed and answers it. The result, ranking and single-student
 * detail screens are then each built from the intent the previous screen started. The
 * package-visible static helpers cover sending the practice, opening it from the feed, switching
 * Main's group through the drawer, waiting for text and finding views; PersonCardTest calls find
 * from here.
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
public class PraxisAnswerTest {

    /** Sends, as the teacher, a practice of the seeded questions to Class 1; returns its id. */
    static String publishPractice() throws Exception {
        // msgJson travels as a string inside the request's JSON. Each Java \\\" becomes \" in the
        // text, which the outer JSON reads as a quote inside that string.
        String data = "{\\\"gradeId\\\":7001,\\\"subjectId\\\":7002,\\\"versionId\\\":7003,"
                + "\\\"questions\\\":[{\\\"id\\\":7101},{\\\"id\\\":7102}]}";
        // Returns the id of the first message in the send reply.
        return AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1047\",\"groupId\":\"100002\",\"title\":\"Addition practice\",\"msgJson\":\"" + data + "\"}")
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsString();
    }

    /** Opens the practice's card from the feed of Main and taps its action, as the signed-in user. */
    static Intent openFromFeed(Intent mainIntent, String id) throws Exception {
        // Main is built from the caller's intent, so the signed-in user is whoever that intent
        // carries. The click on the first data row past the headers must open this practice, and
        // the msg_id check confirms it.
        final Main main = Robolectric.buildActivity(Main.class, mainIntent).setup().get();
        showGroup(main, "Grade 3 Class 1");
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(main).contains("Addition practice"));
        ListView list = (ListView) main.findViewById(R.id.content_frame).findViewById(android.R.id.list);
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(id, view.getStringExtra("msg_id"));
        final ViewMessage message = Robolectric.buildActivity(ViewMessage.class, view).setup().get();
        // The action item is polled for both existence and visibility, because findViewById can
        // return null or a hidden view until the message is shown.
        AppTestSupport.waitUntil(() -> message.findViewById(R.id.action_item) != null
                && message.findViewById(R.id.action_item).isShown());
        message.findViewById(R.id.action_item).performClick();
        return shadowOf(message).getNextStartedActivity();
    }

    /** Shows the group of the given name in Main, picking it in the drawer when another one is shown. */
    static void showGroup(final Main main, String name) throws Exception {
        // Returns at once if the title already names the group. Otherwise it opens the drawer and
        // steps its slide by hand until Main reports it open, then taps the row whose title
        // matches; if no row matches, the test fails.
        final TextView title = (TextView) main.findViewById(R.id.title_text_1);
        AppTestSupport.waitUntil(() -> title.getText().length() > 0);
        if (name.equals(title.getText().toString())) {
            return;
        }
        main.findViewById(R.id.title_left_img_btn).performClick();
        final DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        AppTestSupport.waitUntil(() -> {
            drawer.computeScroll();
            return main.isDrawerOpened();
        });
        ListView groups = (ListView) main.findViewById(R.id.left_menu).findViewById(R.id.list);
        for (int i = 0; i < groups.getCount(); i++) {
            TextView row = (TextView) groups.getAdapter().getView(i, null, groups).findViewById(R.id.title);
            if (row != null && name.equals(row.getText().toString())) {
                shadowOf(groups).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no group " + name);
    }

    /** Waits until the screen shows the text; a timeout reports what it shows. */
    static void waitForText(final Activity activity, final String text) throws Exception {
        // A timeout from waitUntil is caught and rethrown with the screen's full text, so the
        // failure shows what was shown instead.
        try {
            AppTestSupport.waitUntil(() -> AppTestSupport.screenText(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not in:\n" + AppTestSupport.screenText(activity));
        }
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        // Walks depth first and collects every view of the type: the root first, then each child's
        // subtree in child order. So get(0) is the first match in that order.
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The row of the option with the given text (its view is selected when the option is chosen). */
    static View option(Activity activity, String content) {
        View row = optionOrNull(activity, content);
        if (row == null) {
            throw new AssertionError("no option " + content);
        }
        return row;
    }

    static View optionOrNull(Activity activity, String content) {
        // Looks for a shown option row whose value text equals the content exactly; rows that are
        // not shown are skipped, and no match gives null.
        for (View v : find(activity.getWindow().getDecorView(), View.class)) {
            if (v.getId() == R.id.option_webview_item && v.isShown() && content.equals(
                    ((TextView) v.findViewById(R.id.praxis_option_value)).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void parentAnswersThePracticeAndSeesResultAndRanking() throws Exception {
        String id = publishPractice();
        Intent answer = openFromFeed(AppTestSupport.login("parent", "parent123"), id);
        assertEquals(PraxisAnswer.class.getName(), answer.getComponent().getClassName());

        final PraxisAnswer screen = Robolectric.buildActivity(PraxisAnswer.class, answer).setup().get();
        // Picks option 5 and types 16 into the first EditText on the screen before sending.
        option(screen, "5").findViewById(R.id.option_item_selected).performClick();
        find(screen.getWindow().getDecorView(), EditText.class).get(0).setText("16");
        screen.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(PraxisAnswerResult.class.getName(), result.getComponent().getClassName());

        // Read back as the teacher: one participant, and proportion 100 for the option at index 1
        // of the first question, the option the test expects the parent picked.
        JsonObject sent = AppTestSupport.call("teacher", "teach123", "/rest/praxis/query/" + id + ".json", null)
                .getAsJsonObject("praxis");
        assertEquals(1, sent.get("joinCount").getAsInt());
        assertEquals(100, sent.getAsJsonArray("questions").get(0).getAsJsonObject().getAsJsonArray("options")
                .get(1).getAsJsonObject().get("proportion").getAsInt());

        final PraxisAnswerResult shown = Robolectric.buildActivity(PraxisAnswerResult.class, result).setup().get();
        // The lookup is repeated on each poll because the row may not exist yet, and it must be
        // selected once it does.
        AppTestSupport.waitUntil(() -> optionOrNull(shown, "5") != null && optionOrNull(shown, "5").isSelected());
        shown.findViewById(R.id.title_right_btn).performClick();
        Intent rank = shadowOf(shown).getNextStartedActivity();
        assertEquals(PraxisRank.class.getName(), rank.getComponent().getClassName());

        final PraxisRank ranking = Robolectric.buildActivity(PraxisRank.class, rank).setup().get();
        // The ranking must list Wang Fang with the text 1/2 beneath her name.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(ranking).contains("Wang Fang\n1/2"));
        ListView rows = (ListView) ranking.findViewById(R.id.list);
        // The first data row past the headers must open the detail for contact 1002, the parent.
        shadowOf(rows).performItemClick(rows.getHeaderViewsCount());
        Intent detail = shadowOf(ranking).getNextStartedActivity();
        assertEquals(SingleStudentPraxisDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("contact_id"));
        final SingleStudentPraxisDetail single = Robolectric.buildActivity(SingleStudentPraxisDetail.class, detail)
                .setup().get();
        // The detail shows the typed 16 and has option 5 selected again.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(single).contains("16"));
        assertTrue(option(single, "5").isSelected());
    }
}
