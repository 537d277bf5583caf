/*
 * Follows a parent answering picture-and-text homework, msgType 1067, in group 100002. The teacher
 * posts it through the API, and the parent opens it from the feed, is refused an empty answer,
 * then sends text with one picture. The teacher's search by parentId confirms the reply's text and
 * photo. The screen the answer screen starts next lists the parent among those who handed in.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class ImgTextHomeworkTest {

    @Test
    public void aParentAnswersWithTextAndAPicture() throws Exception {
        String id = AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"msgType\":\"1067\",\"groupId\":\"100002\",\"content\":\"Draw your family\"}")
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsString();
        ViewMessage message = FeedSteps.openNewest("parent", "parent123", "Draw your family");
        final View action = message.findViewById(R.id.action_item);
        AppTestSupport.waitUntil(() -> action.getVisibility() == View.VISIBLE && action.hasOnClickListeners());
        action.performClick();
        final ImgTextHomeworkMessageDetail answer = Publishing.next(message);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(answer).contains("Draw your family"));

        answer.findViewById(R.id.title_right_img_btn).performClick();
        // Sending with nothing entered shows the empty-answer toast and leaves the screen open for
        // input.
        AppTestSupport.waitUntil(() -> answer.getString(R.string.screens_msg_img_text_homework_empty)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        ((TextView) answer.findViewById(R.id.edit)).setText("Mum, dad and me");
        answer.findViewById(R.id.pick_image).performClick();
        // The picture picker returns the chosen files' paths.
        File picture = File.createTempFile("family", ".jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        Intent picker = shadowOf(answer).getNextStartedActivity();
        assertEquals(SelectImages.class.getName(), picker.getComponent().getClassName());
        // Robolectric does not run SelectImages, so its result is delivered straight to the answer
        // screen with RESULT_OK.
        shadowOf(answer).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("selected_paths", new String[]{picture.getPath()}));
        answer.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(answer::isFinishing);

        // Replies are found by parentId set to the homework id, and the first is taken because
        // only one reply is sent here.
        JsonObject handedIn = AppTestSupport.call("teacher", "teach123", "/rest/message/search.json",
                "{\"groupId\":\"100002\",\"parentId\":\"" + id + "\"}").getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals("Mum, dad and me", handedIn.get("content").getAsString());
        JsonObject photo = handedIn.getAsJsonArray("medias").get(0).getAsJsonObject();
        assertEquals("photo", photo.get("type").getAsString());
        // The photo's fileId must contain the server's download path, which shows the picture
        // reached the server.
        assertTrue(photo.get("fileId").getAsString(), photo.get("fileId").getAsString().contains("/rest/file/download/"));
        // After sending, the answer screen starts ReciteMessage, which must list the parent
        // account's name.
        final ReciteMessage handedInList = Publishing.next(answer);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(handedInList).contains("Wang Fang"));
    }
}
