/*
 * Walks a teacher through adding a resource to a chapter's library and then checks that the server
 * stored it. The library for chapter 7004 is opened, and its title button opens the publish
 * screen. There, sending is first refused until a resource type is chosen from the type list. The
 * result of each finished screen is handed back to the screen that opened it. The test ends by
 * reading the chapter's list straight from the server.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class ResourceLibraryTest {

    @Test
    public void teacherAddsAResourceToTheChapterAndSeesItInTheLibrary() throws Exception {
        AppTestSupport.login("teacher", "teach123");
        // The chapter id "7004" and the range "6" given here are the same values the server query
        // at the end filters on. That makes the newest entry in that query the resource added
        // through this screen.
        Intent chapter = ResourceLibMessage.buildIntent(RuntimeEnvironment.getApplication(), "7004", "Unit 1 Addition", "6");
        ResourceLibMessage.putGroupNumber(chapter, "100002");
        final ResourceLibMessage library = Robolectric.buildActivity(ResourceLibMessage.class, chapter).setup().get();
        library.findViewById(R.id.title_right_img_btn).performClick();
        Intent add = shadowOf(library).getNextStartedActivity();
        assertEquals(PublishResourceMessage.class.getName(), add.getComponent().getClassName());

        PublishResourceMessage publish = Robolectric.buildActivity(PublishResourceMessage.class, add).setup().get();
        ((TextView) publish.findViewById(R.id.text)).setText("Counting cards for unit 1");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        // The press happens before any type is chosen, so the publish screen only shows the type
        // hint toast and stays open.
        assertEquals(publish.getString(R.string.resource_type_hint), ShadowToast.getTextOfLatestToast());
        publish.findViewById(R.id.chapter_item).performClick();
        Intent types = shadowOf(publish).getNextStartedActivity();
        assertEquals(SelectResourceType.class.getName(), types.getComponent().getClassName());
        SelectResourceType type = Robolectric.buildActivity(SelectResourceType.class, types).setup().get();
        PublishPracticeTest.tapRow(type, "Courseware");
        PublishPracticeTest.handBack(type, publish, types);
        PraxisAnswerTest.waitForText(publish, "Courseware");
        Thread.sleep(1000); // sending is taken once a second
        publish.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(publish::isFinishing);
        // The finished publish screen, the library that started it and the intent it was started
        // with go to the helper together, so the library receives the publish result.
        PublishPracticeTest.handBack(publish, library, add);
        PraxisAnswerTest.waitForText(library, "Counting cards for unit 1");

        // Asks the server directly, as the same teacher, for the chapter's "down" list in range
        // "6". It takes the first message and expects the text typed above.
        JsonObject mine = AppTestSupport.call("teacher", "teach123", "/rest/resource/query/list.json",
                "{\"chapterId\":7004,\"type\":\"down\",\"range\":\"6\"}").getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals("Counting cards for unit 1", mine.get("content").getAsString());
    }
}
