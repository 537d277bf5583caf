/*
 * As the school head, publishes from the school-level publish screen twice: a 1016 notice aimed at
 * one class, then a 1011 post into a column. Server searches then check which groups received
 * each. publish builds PublishMessage straight from buildIntentWithType with the school's values
 * rather than navigating to it, and search wraps the message search call.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class PublishSchoolNoticeTest {

    /** The publish screen of a type as the school's app grid opens it for the school. */
    private static PublishMessage publish(String type) {
        // The group value 100001 passed here is the same group searched at the end for the column
        // post.
        return Robolectric.buildActivity(PublishMessage.class, PublishMessage.buildIntentWithType(
                RuntimeEnvironment.getApplication(), "2001", "100001", "Sunshine Primary School", "4", type))
                .setup().get();
    }

    private static JsonArray search(String account, String password, String query) throws Exception {
        return AppTestSupport.call(account, password, "/rest/message/search.json", query).getAsJsonArray("messages");
    }

    @Test
    public void headSendsANoticeToOneClassAndWritesInAColumn() throws Exception {
        // Logging in comes before any publish screen is built, so its requests run as the head.
        AppTestSupport.login("head", "head123");
        final PublishMessage notice = publish("1016");
        // On a 1016 screen the item row opens the class picker.
        notice.findViewById(R.id.item).performClick();
        final SelectNoticeGroup classes = Publishing.next(notice);
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(classes).contains("Grade 3 Class 2"));
        // Every class is picked at first.
        AppTestSupport.clickText(classes.getWindow().getDecorView(), "Deselect all");
        AppTestSupport.clickItem(classes, "Grade 3 Class 1");
        classes.findViewById(R.id.title_right_img_btn).performClick();
        // back delivers the picker's result to the notice screen.
        Publishing.back(notice, classes);
        // "1 groups" shows that only the single class picked after deselecting all was kept.
        assertEquals("1 groups", ((TextView) notice.findViewById(R.id.value)).getText().toString());
        ((TextView) notice.findViewById(R.id.title)).setText("Sports day");
        ((TextView) notice.findViewById(R.id.text)).setText("Sports day is on Friday");
        notice.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(notice::isFinishing);
        // The parents of that class find it with their class's messages; the other class does not.
        AppTestSupport.waitUntil(() -> search("parent", "parent123", "{\"groupId\":\"100002\",\"type\":\"1016\"}").size() == 1);
        // Group 100003, searched as another user, has no 1016 message at all.
        assertEquals(0, search("newteacher", "first123", "{\"groupId\":\"100003\",\"type\":\"1016\"}").size());

        // On a 1011 screen the same item row opens a column picker instead.
        final PublishMessage column = publish("1011");
        column.findViewById(R.id.item).performClick();
        final SelectColumn columns = Publishing.next(column);
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(columns).contains("School news"));
        AppTestSupport.clickItem(columns, "School news");
        Publishing.back(column, columns);
        ((TextView) column.findViewById(R.id.title)).setText("New library");
        ((TextView) column.findViewById(R.id.text)).setText("The library opens next week");
        column.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(column::isFinishing);
        AppTestSupport.waitUntil(() -> search("head", "head123", "{\"groupId\":\"100001\",\"type\":\"1011\"}").size() == 1);
        JsonObject written = search("head", "head123", "{\"groupId\":\"100001\",\"type\":\"1011\"}").get(0).getAsJsonObject();
        // The post is filed under categoryId 8101, the category the "School news" pick gives it.
        assertEquals(8101, written.get("categoryId").getAsInt());
    }
}
