/*
 * A parent hands in a recitation. The teacher posts a 1059 task; the parent opens it from the
 * feed, and the action item opens ReciteMessageDetail. A temporary file is passed straight to the
 * fragment's onRecordFinished, in place of a recording, and the hand-in is submitted. The server
 * must then hold a 1060 message with audio media under the task, and the screen must go on to the
 * handed-in list. action waits until the action item is visible and clickable.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.groups.ui.fragment.ReciteDetailFragment;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class RecitationTest {

    private static View action(ViewMessage message) throws Exception {
        final View action = message.findViewById(R.id.action_item);
        AppTestSupport.waitUntil(() -> action.getVisibility() == View.VISIBLE && action.hasOnClickListeners());
        return action;
    }

    @Test
    public void aParentHandsInARecitationWhichTheHandedInListShows() throws Exception {
        String id = AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1059\",\"groupId\":\"100002\",\"content\":\"Recite the poem\"}")
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsString();
        ViewMessage message = FeedSteps.openNewest("parent", "parent123", "Recite the poem");
        action(message).performClick();
        final ReciteMessageDetail recite = Publishing.next(message);

        // The recorder hands over its file when the hold on the record button ends.
        File take = File.createTempFile("take", ".amr");
        // The file holds a few bytes starting with the text #!AMR; the upload only needs a file at
        // this path.
        Files.write(take.toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        ReciteDetailFragment fragment = (ReciteDetailFragment) recite.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        // The fragment receives the path as if a recording had just ended.
        fragment.onRecordFinished(null, take.getPath(), 3000, false);
        recite.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(recite::isFinishing);
        // Searching by parentId finds the hand-in that belongs to the task.
        JsonObject handedIn = AppTestSupport.call("teacher", "teach123", "/rest/message/search.json",
                "{\"groupId\":\"100002\",\"parentId\":\"" + id + "\"}").getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals("1060", handedIn.get("type").getAsString());
        assertEquals("audio", handedIn.getAsJsonArray("medias").get(0).getAsJsonObject().get("type").getAsString());
        // After submitting, the detail screen started the handed-in list, which names the parent.
        final ReciteMessage handedInList = Publishing.next(recite);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(handedInList).contains("Wang Fang"));
    }
}
