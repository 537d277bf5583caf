package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    @Test
    public void aCategorysCoursesShowInItsTabsNoticesAndCatalog() throws Exception {
        AppTestSupport.call("teacher", "teach123", "/rest/message/send.json", "{\"type\":\"1012\",\"groupId\":\"100002\","
                + "\"title\":\"Lesson 1: Number bonds\",\"content\":\"Pairs that make ten\",\"categoryId\":\"7004\","
                + "\"categoryName\":\"Unit 1 Addition\"}");
        AppTestSupport.login("parent", "parent123");
        CourseMainTab tabs = Robolectric.buildActivity(CourseMainTab.class,
                CourseMainTab.newIntent(RuntimeEnvironment.getApplication(), "7004", "Unit 1 Addition")).setup().get();
        Intent open = PublishPracticeTest.tapRow(tabs, "Lesson 1: Number bonds");
        assertEquals(CourseInfo.class.getName(), open.getComponent().getClassName());
        CourseInfo info = Robolectric.buildActivity(CourseInfo.class, open).setup().get();
        PraxisAnswerTest.waitForText(info, "Lesson 1: Number bonds");

        CollegeCourseList notices = Robolectric.buildActivity(CollegeCourseList.class,
                CollegeCourseList.newIntent(RuntimeEnvironment.getApplication(), "Unit 1 Addition", "7004")).setup().get();
        PraxisAnswerTest.waitForText(notices, "Lesson 1: Number bonds");

        CourseCollegeCatalog catalog = Robolectric.buildActivity(CourseCollegeCatalog.class,
                CourseCollegeCatalog.newIntent(RuntimeEnvironment.getApplication(), "7004", "Unit 1 Addition")).setup().get();
        Intent course = PublishPracticeTest.tapRow(catalog, "Lesson 1: Number bonds");
        assertEquals(CollegeCourseInfo.class.getName(), course.getComponent().getClassName());
    }
}
