/*
 * Drives a teacher through setting practice homework in the app and then checks the stored message
 * from a parent's account. The flow goes from the group's publish menu to a source dialog, then a
 * three-level course picker (grade, subject, edition), a chapter tab screen and a question list,
 * and back to the publishing screen. Each picker is built by hand from the intent the previous
 * screen started. Results are passed back innermost first with handBack, so each caller receives
 * its child's result before it finishes and hands its own result on. tapRow and handBack are
 * static helpers for this walk.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class PublishPracticeTest {

    /** Taps the row (of a list shown on the screen) whose text is the given one; returns the intent started. */
    static Intent tapRow(final Activity activity, final String text) throws Exception {
        // Waits for the text first, so the list has its rows before the scan starts.
        PraxisAnswerTest.waitForText(activity, text);
        // Only lists that are shown are searched, since a hidden list could hold a row with the
        // same text.
        for (ListView list : PraxisAnswerTest.find(activity.getWindow().getDecorView(), ListView.class)) {
            if (list.isShown()) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    // i counts visible children, but performItemClick takes an adapter position,
                    // so the click uses getFirstVisiblePosition() + i; with first visible 5 and
                    // child 2 it clicks position 7.
                    if (AppTestSupport.screenText(activity).contains(text)
                            && PraxisAnswerTest.find(list.getChildAt(i), android.widget.TextView.class).stream()
                            .anyMatch(t -> text.equals(t.getText().toString()))) {
                        shadowOf(list).performItemClick(list.getFirstVisiblePosition() + i);
                        // Returns the next started intent, which is null when the tap finishes the
                        // screen instead of opening another, as with the edition row, whose result
                        // is ignored.
                        return shadowOf(activity).getNextStartedActivity();
                    }
                }
            }
        }
        // Reached when no shown list has a child whose TextView reads exactly the text.
        throw new AssertionError("no row " + text);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void handBack(Activity from, Activity to, Intent started) {
        // The child must already be finishing; its result code and result intent are then
        // delivered to the caller as the reply to the intent that started it.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void teacherSetsPracticeHomeworkFromACourseChapterAndQuestion() throws Exception {
        final Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");
        main.findViewById(R.id.screens_home_publish).performClick();
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(main).contains("Set homework"));
        AppTestSupport.clickItem(main, "Set homework");
        final PublishMessage chooser = Publishing.next(main);
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(chooser).contains("Practice"));
        AppTestSupport.clickItem(chooser, "Practice");
        PublishMessage screen = Publishing.next(chooser);
        // Choosing the course source in the dialog makes the practice screen start the grade
        // picker checked below.
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "From a course");

        Intent grades = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectExampleCourse.class.getName(), grades.getComponent().getClassName());
        // The same SelectExampleCourse class serves every level; the intent each tap returns
        // decides what the next instance lists.
        SelectExampleCourse grade = Robolectric.buildActivity(SelectExampleCourse.class, grades).setup().get();
        Intent subjects = tapRow(grade, "Grade 3");
        SelectExampleCourse subject = Robolectric.buildActivity(SelectExampleCourse.class, subjects).setup().get();
        Intent versions = tapRow(subject, "Maths");
        SelectExampleCourse version = Robolectric.buildActivity(SelectExampleCourse.class, versions).setup().get();
        tapRow(version, "Spring edition");
        // Order matters: edition to subject, subject to grade, grade to publishing screen, each
        // using the intent that started the child.
        handBack(version, subject, versions);
        handBack(subject, grade, subjects);
        handBack(grade, screen, grades);

        // Once the course result arrives, the publishing screen starts the chapter tabs.
        Intent chapters = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResourceMainTab.class.getName(), chapters.getComponent().getClassName());
        ResourceMainTab tabs = Robolectric.buildActivity(ResourceMainTab.class, chapters).setup().get();
        Intent questions = tapRow(tabs, "Unit 1 Addition");
        assertEquals(SelectPraxisList.class.getName(), questions.getComponent().getClassName());
        SelectPraxisList pick = Robolectric.buildActivity(SelectPraxisList.class, questions).setup().get();
        final ListView list = (ListView) pick.findViewById(R.id.pull_list).findViewById(android.R.id.list);
        // Waits for at least one data row beyond header and footer views; the next line taps the
        // first child after the headers.
        AppTestSupport.waitUntil(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.praxis_item_view).performClick();
        // The title-bar button confirms the picked question.
        pick.findViewById(R.id.title_right_btn).performClick();
        handBack(pick, tabs, questions);
        handBack(tabs, screen, chapters);

        final PublishMessage publishing = screen;
        // "1 selected" on the publishing screen shows that the question came back through both
        // hand-backs.
        PraxisAnswerTest.waitForText(publishing, "1 selected");
        screen.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(publishing::isFinishing);

        // Searches type 1047 in group 100002 as the parent and takes the first message returned.
        JsonObject sent = AppTestSupport.call("parent", "parent123", "/rest/message/search.json",
                "{\"groupId\":\"100002\",\"type\":\"1047\"}").getAsJsonArray("messages").get(0).getAsJsonObject();
        String data = sent.get("msgJson").getAsString();
        // The stored JSON must hold the question text and the grade name, and must not contain the
        // text isCorrent anywhere.
        assertTrue(data, data.contains("2 + 3 = ?") && data.contains("\"gradeName\":\"Grade 3\"") && !data.contains("isCorrent"));
    }
}
