/*
 * Checks a parent's vote on a teacher's poll. The poll is sent through the server, the parent
 * opens it in the app and taps an option, and the poll is read back as each user to see the vote
 * counted. poll parses the JSON string held in the message's extension field. find walks the view
 * tree depth first for a TextView whose text matches exactly.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class VotePollTest {

    @Test
    public void parentVotesOnTheTeachersPoll() throws Exception {
        // The teacher's poll, as the poll screen sends it (see PollTest).
        JsonObject body = new JsonObject();
        body.addProperty("type", "1007");
        body.addProperty("groupId", "100002");
        // The questions travel as a JSON string in extensionType, not as a nested object.
        body.addProperty("extensionType", "{\"questions\":[{\"title\":\"Where should the class trip go?\","
                + "\"options\":[{\"content\":\"The zoo\"},{\"content\":\"The science museum\"}]}]}");
        // The sent message's id is kept so both users can later fetch the same poll's detail.
        final String id = AppTestSupport.call("teacher", "teach123", "/rest/message/send.json", body.toString())
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsString();
        Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("parent", "parent123")).setup().get();
        final ViewMessage view = ReadMessageAsSenderTest.openMessage(main, "The science museum");
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(view).contains("The science museum"));
        View museum = find(view.getWindow().getDecorView(), "The science museum");
        // Climbs from the matched text to its ancestor with id R.id.item; the click is made on
        // that row, not on the text view.
        while (museum.getId() != R.id.item) {
            museum = (View) museum.getParent();
        }
        museum.performClick();
        // joinFlag in the parent's own copy turns true once the vote is stored.
        AppTestSupport.waitUntil(() -> poll(id, "parent", "parent123").get("joinFlag").getAsBoolean());
        JsonObject results = poll(id, "teacher", "teach123");
        assertEquals(1, results.get("joinCount").getAsInt());
        // Index 1 is the second option, the science museum.
        JsonObject chosen = results.getAsJsonArray("questions").get(0).getAsJsonObject().getAsJsonArray("options")
                .get(1).getAsJsonObject();
        assertEquals("The science museum", chosen.get("content").getAsString());
        // One vote out of one participant gives that option a proportion of 100.
        assertEquals(100, chosen.get("proportion").getAsInt());
    }

    /** The poll as the user's card shows it: its questions, the share of each option and whether he voted. */
    private static JsonObject poll(String id, String account, String password) throws Exception {
        JsonObject m = AppTestSupport.call(account, password, "/rest/message/detail/" + id + ".json", null)
                .getAsJsonArray("messages").get(0).getAsJsonObject();
        return JsonParser.parseString(m.get("extension").getAsString()).getAsJsonObject();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing in this subtree matches, so the caller's loop moves on to the next
        // sibling.
        return null;
    }
}
