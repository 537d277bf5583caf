/*
 * Checks that a student's medals can be reached from the class member list. A praise is created
 * first, so the student has a medal. The path runs from the group's title button through "Add
 * members", the student's card and its "Medals" entry. Each screen is built from the intent the
 * previous one started.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class StudentMedalsTest {

    @Test
    public void theTeacherOpensTheMedalsOfAStudentFromTheStudentsCard() throws Exception {
        // Creates the praise that the medal screen later lists as "Helped a classmate".
        EvaluationTest.praiseStudent();
        Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");
        main.findViewById(R.id.title_right_img_btn).performClick();
        Activity home = Robolectric.buildActivity(SearchInGroupBaseInfo.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        AppTestSupport.clickItem(home, "Add members");
        final Activity members = Robolectric.buildActivity(GroupMembers.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(members).contains("Wang Xiaoyu"));
        AppTestSupport.clickItem(members, "Wang Xiaoyu");
        Activity card = Robolectric.buildActivity(PersonInfo.class, shadowOf(members).getNextStartedActivity())
                .setup().get();
        AppTestSupport.clickText(card.getWindow().getDecorView(), "Medals");
        MedalCollege medals = Robolectric.buildActivity(MedalCollege.class, shadowOf(card).getNextStartedActivity())
                .setup().get();
        PraxisAnswerTest.waitForText(medals, "Helped a classmate");
        // The medal is named by what was praised, not by the praise's mention of the student.
        assertFalse(AppTestSupport.screenText(medals), AppTestSupport.screenText(medals).contains("<at"));
        // With one medal listed, the empty view must be hidden.
        assertEquals(View.GONE, medals.findViewById(R.id.empty_view).getVisibility());
    }
}
