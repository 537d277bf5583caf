/*
 * Checks that a published practice can be found through two paths. One runs from the resource
 * summary tabs down to the chapter screen. The other runs from the version summary through the
 * unit tabs down to the chapter screen. Each step taps a row, checks which screen the tap started,
 * and builds that screen from the returned intent.
 */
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
public class ChapterSummaryTest {

    @Test
    public void practicesAreCollectedByChapterAndByVersion() throws Exception {
        // Runs before login; both chapter screens below wait for the text "Addition practice".
        PraxisAnswerTest.publishPractice();
        AppTestSupport.login("parent", "parent123");
        // Takes the same five arguments as the version summary below, so both paths start from the
        // same class context.
        ResourceSummaryTab tabs = Robolectric.buildActivity(ResourceSummaryTab.class, ResourceSummaryTab.buildIntent(
                RuntimeEnvironment.getApplication(), "2002", "100002", "Grade 3 Class 1", "2", "1047")).setup().get();
        // `tapRow` returns the intent the tap started, which lets the test check the target before
        // building it.
        Intent chapter = PublishPracticeTest.tapRow(tabs, "Unit 1 Addition");
        assertEquals(ChapterSummary.class.getName(), chapter.getComponent().getClassName());
        ChapterSummary messages = Robolectric.buildActivity(ChapterSummary.class, chapter).setup().get();
        PraxisAnswerTest.waitForText(messages, "Addition practice");

        ResourceVersionSummary versions = Robolectric.buildActivity(ResourceVersionSummary.class,
                ResourceVersionSummary.buildIntent(RuntimeEnvironment.getApplication(), "2002", "100002",
                        "Grade 3 Class 1", "2", "1047")).setup().get();
        // The version row leads to unit tabs rather than directly to a chapter, which adds one
        // step to this path.
        Intent units = PublishPracticeTest.tapRow(versions, "Spring edition");
        assertEquals(ChapterSummaryMainTab.class.getName(), units.getComponent().getClassName());
        ChapterSummaryMainTab unitTabs = Robolectric.buildActivity(ChapterSummaryMainTab.class, units).setup().get();
        Intent unit = PublishPracticeTest.tapRow(unitTabs, "Unit 1 Addition");
        ChapterSummary unitMessages = Robolectric.buildActivity(ChapterSummary.class, unit).setup().get();
        PraxisAnswerTest.waitForText(unitMessages, "Addition practice");
    }
}
