/*
 * Publishes a message in a group from the teacher's publish menu using every extra the screen
 * offers. A picture and a file come back as the pickers' results, a mention is picked from the
 * members list and a topic from the topics list, and the visibility is limited to the teacher. The
 * topic exists because a message tagged Trip is sent through the server first. The sent message is
 * then read from the server and its content, mention, tag, privacy flag and attachments are
 * checked, and a parent's search of the group's messages finds only the earlier one.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.logic.list.FileChoice;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class PublishMessageTest {

    @Test
    public void teacherPublishesAMessageWithAPictureAFileAMentionAndATopicForHisEyesOnly() throws Exception {
        // The tagged message sent first gives the topic list a Trip entry to pick, and gives the
        // parent's search one visible message.
        AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"groupId\":\"100002\",\"content\":\"Trip on Friday\",\"tagging\":[\"Trip\"]}");
        Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");
        main.findViewById(R.id.screens_home_publish).performClick();
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(main).contains("Homework"));
        AppTestSupport.clickItem(main, "Homework");
        final PublishMessage screen = Publishing.next(main);
        ((TextView) screen.findViewById(R.id.text)).setText("Read chapter two ");

        // The gallery hands back the picture chosen.
        File picture = new File(screen.getCacheDir(), "page.png");
        // A small file is written so the picked path exists on disk.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        screen.findViewById(R.id.pick_image).performClick();
        // The pick button only records an intent for SelectImages; the result with selected_paths
        // returns the file as the chosen one.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectImages.class.getName(), pick.getComponent().getClassName());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("selected_paths", new String[]{picture.getPath()}));

        // So does the file chooser.
        File notes = new File(screen.getCacheDir(), "notes.txt");
        // The text file gives the attachment a real length for setSize.
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("Chapter two".getBytes("UTF-8"));
        }
        screen.findViewById(R.id.file).performClick();
        pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(FileChooseMainTab.class.getName(), pick.getComponent().getClassName());
        // The chooser's answer is a ChooseResult holding one item, serialised with toJson and
        // passed under the text extra.
        FileChoice.ChooseFileItem file = new FileChoice.ChooseFileItem();
        file.setName("notes.txt");
        file.setPath(notes.getPath());
        file.setSize(String.valueOf(notes.length()));
        FileChoice.ChooseResult chosen = new FileChoice.ChooseResult();
        chosen.setFiles(new java.util.ArrayList<>(java.util.Collections.singletonList(file)));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("text", chosen.toJson()));

        screen.findViewById(R.id.at).performClick();
        // The at button opens GroupMembers; its right title button confirms the picked member, and
        // Publishing.back then hands that choice to the publish screen.
        final GroupMembers members = Publishing.next(screen);
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(members).contains("Wang Fang"));
        AppTestSupport.clickItem(members, "Wang Fang");
        members.findViewById(R.id.title_right_img_btn).performClick();
        Publishing.back(screen, members);

        screen.findViewById(R.id.tag).performClick();
        final SelectTopic topics = Publishing.next(screen);
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(topics).contains("Trip"));
        AppTestSupport.clickItem(topics, "Trip");
        Publishing.back(screen, topics);

        // The visibility screen is set to Only me and confirmed, after which the publish screen
        // tells that only the teacher can see the message.
        screen.findViewById(R.id.visual_range).performClick();
        final MessageVisualRange range = Publishing.next(screen);
        AppTestSupport.clickItem(range, "Only me");
        range.findViewById(R.id.title_right_img_btn).performClick();
        Publishing.back(screen, range);
        assertTrue(AppTestSupport.screenText(screen).contains("Only you can see it"));

        screen.findViewById(R.id.title_right_img_btn).performClick();
        // Two messages of type 1002 are expected, the one sent at the start and this one, and
        // index 0 holds the new one.
        AppTestSupport.waitUntil(() -> Publishing.sent("1002").size() == 2);
        JsonObject sent = Publishing.sent("1002").get(0).getAsJsonObject();
        // The content is built as the mention in an at tag carrying the member id 1002, then the
        // topic between hashes, then the typed text with its trailing space gone.
        assertEquals("<at id=\"1002\">@Wang Fang</at> #Trip# Read chapter two", sent.get("content").getAsString());
        assertEquals("1002", sent.getAsJsonArray("notify").get(0).getAsString());
        assertEquals("Trip", sent.getAsJsonArray("tagging").get(0).getAsString());
        // isPrivate 1 comes from the Only me choice.
        assertEquals("1", sent.get("isPrivate").getAsString());
        // Attachments are listed in the order they were added: the picture first, then the file.
        assertEquals("page.png", sent.getAsJsonArray("medias").get(0).getAsJsonObject().get("fileName").getAsString());
        assertEquals("notes.txt", sent.getAsJsonArray("medias").get(1).getAsJsonObject().get("fileName").getAsString());
        // The screen is expected to have finished once the server holds the message.
        AppTestSupport.waitUntil(screen::isFinishing);

        // Only the teacher sees it: the parent's feed is given the earlier message alone.
        JsonArray feed = AppTestSupport.call("parent", "parent123", "/rest/message/search.json",
                "{\"groupId\":\"100002\",\"type\":\"1002\"}").getAsJsonArray("messages");
        // The private message is left out of the parent's search, so only the earlier one remains.
        assertEquals(1, feed.size());
        assertEquals("Trip on Friday", feed.get(0).getAsJsonObject().get("content").getAsString());
    }
}
