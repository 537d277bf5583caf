/*
 * Publishes one lesson to the class group and one to a course group that the parent then joins.
 * Both lessons are published under the same unit category. The parent must then reach the lessons
 * several ways: through the course tabs and lesson info, the notice list, the catalog, and the
 * class home's subject, version and unit screens. The test also checks that reopening the unit
 * list does not repeat the unit after the server answers.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    @Test
    public void aCategorysCoursesShowInItsTabsNoticesCatalogAndTheClassHome() throws Exception {
        // Type 1012 with a `categoryId` files the lesson under unit 7004 in the class group.
        AppTestSupport.call("teacher", "teach123", "/rest/message/send.json", "{\"type\":\"1012\",\"groupId\":\"100002\","
                + "\"title\":\"Lesson 1: Number bonds\",\"content\":\"Pairs that make ten\",\"categoryId\":\"7004\","
                + "\"categoryName\":\"Unit 1 Addition\"}");
        // The parent follows the course "Spring edition" (a course group, its number the edition's id),
        // where the teacher published a lesson under the unit.
        AppTestSupport.call("parent", "parent123", "/rest/group/apply/joinClass.json", "{\"relations\":[{\"groupId\":\"7003\"}]}");
        // Sent to the course group after the parent has joined, and under the same unit, so the
        // unit screen later finds it.
        AppTestSupport.call("teacher", "teach123", "/rest/message/send.json", "{\"type\":\"1012\",\"groupId\":\"7003\","
                + "\"title\":\"Lesson 2: Doubles\",\"content\":\"Double each number\",\"categoryId\":\"7004\"}");
        // Main is kept for the later visit to the class home.
        Main main = AppTestSupport.openGroup("parent", "parent123", "Grade 3 Class 1");
        CourseMainTab tabs = Robolectric.buildActivity(CourseMainTab.class,
                CourseMainTab.newIntent(RuntimeEnvironment.getApplication(), "7004", "Unit 1 Addition")).setup().get();
        Intent open = PublishPracticeTest.tapRow(tabs, "Lesson 1: Number bonds");
        assertEquals(CourseInfo.class.getName(), open.getComponent().getClassName());
        final CourseInfo info = Robolectric.buildActivity(CourseInfo.class, open).setup().get();
        PraxisAnswerTest.waitForText(info, "Lesson 1: Number bonds");
        // The list must show the title, a name line and the content, each ending in a newline.
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(info).contains("Lesson 1: Number bonds\nLi Ming\nPairs that make ten\n"));

        CollegeCourseList notices = Robolectric.buildActivity(CollegeCourseList.class,
                CollegeCourseList.newIntent(RuntimeEnvironment.getApplication(), "Unit 1 Addition", "7004")).setup().get();
        PraxisAnswerTest.waitForText(notices, "Lesson 1: Number bonds");

        CourseCollegeCatalog catalog = Robolectric.buildActivity(CourseCollegeCatalog.class,
                CourseCollegeCatalog.newIntent(RuntimeEnvironment.getApplication(), "7004", "Unit 1 Addition")).setup().get();
        // A catalog row must open the college course info rather than CourseInfo.
        Intent course = PublishPracticeTest.tapRow(catalog, "Lesson 1: Number bonds");
        assertEquals(CollegeCourseInfo.class.getName(), course.getComponent().getClassName());

        // The class's home opens its courses by subject, version and unit.
        main.findViewById(R.id.title_right_img_btn).performClick();
        Activity home = Robolectric.buildActivity(SearchInGroupBaseInfo.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        AppTestSupport.clickItem(home, "Courses");
        // `Publishing.next` gives the subjects screen started by the "Courses" item.
        CourseVersionSummary subjects = Publishing.next(home);
        CourseCategorySummary versions = Robolectric.buildActivity(CourseCategorySummary.class,
                PublishPracticeTest.tapRow(subjects, "Maths")).setup().get();
        MergeCourseUnit units = Robolectric.buildActivity(MergeCourseUnit.class,
                PublishPracticeTest.tapRow(versions, "Spring edition")).setup().get();
        PraxisAnswerTest.waitForText(units, "Unit 1 Addition");
        // The title button on the unit screen must start the course score screen.
        units.findViewById(R.id.title_right_btn).performClick();
        assertEquals(CollegeCourseScore.class.getName(), shadowOf(units).getNextStartedActivity().getComponent().getClassName());
        // A unit lists what was published under it in the course.
        AppTestSupport.clickItem(units, "Unit 1 Addition");
        SearchMessage unit = Publishing.next(units);
        PraxisAnswerTest.waitForText(unit, "Double each number");
        // A lesson opens as the message, read from the unit's list.
        AppTestSupport.clickItem(unit, "Double each number");
        ViewMessage lesson = Publishing.next(unit);
        // The lesson screen must stay open after it loads.
        assertFalse(lesson.isFinishing());
        assertTrue(AppTestSupport.screenText(lesson).contains("Double each number"));
        // The next visit shows each unit once.
        MergeCourseUnit again = Robolectric.buildActivity(MergeCourseUnit.class,
                PublishPracticeTest.tapRow(versions, "Spring edition")).setup().get();
        PraxisAnswerTest.waitForText(again, "Unit 1 Addition");
        // The fixed one-second wait makes the check below run after a late server refresh, not
        // only on the first list.
        final long later = System.currentTimeMillis() + 1000; // the server's answer comes after the kept list
        AppTestSupport.waitUntil(() -> System.currentTimeMillis() > later);
        String shown = AppTestSupport.listText(again);
        // Equal first and last positions mean the unit appears exactly once, since the wait above
        // already proved it is present.
        assertEquals(shown, shown.indexOf("Unit 1 Addition"), shown.lastIndexOf("Unit 1 Addition"));
    }
}
