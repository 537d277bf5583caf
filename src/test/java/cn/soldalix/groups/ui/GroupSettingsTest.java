/*
 * Drives the class settings screens end to end as the teacher account against the test server, and
 * checks each change both on screen and in the group record the server returns. The path goes Main
 * to GroupInfo to GroupSwitch, where Homework is turned off, then to GroupAppDrag, where Praise is
 * dragged to the top and saved. It then opens the class home and MemberPermissionManager, where
 * chat is turned off. The helpers query group 100002 afresh on every call, so the waits poll the
 * server's current state rather than a copy read once.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class GroupSettingsTest {

    /**
     * Fetches the full record of group 100002 as the teacher on each call; setting and
     * homeworkStatus read its metaDatas and appRelations arrays.
     */
    private static JsonObject group() throws Exception {
        return AppTestSupport.call("teacher", "teach123", "/rest/group/query/100002.json", null);
    }

    /** The value of the class's setting with this key on the server, or null. */
    private static String setting(String key) throws Exception {
        // Scans metaDatas in order and returns the first entry whose key matches; entries without
        // a key are skipped before get is called on them.
        for (JsonElement e : group().getAsJsonArray("metaDatas")) {
            JsonObject m = e.getAsJsonObject();
            if (m.has("key") && key.equals(m.get("key").getAsString())) {
                return m.get("obj").getAsString();
            }
        }
        return null;
    }

    /** The status of the class's Homework app on the server: "1" on, "2" off. */
    private static String homeworkStatus() throws Exception {
        // Returns the status of the first appRelations entry named Homework, or null when no entry
        // has that name.
        for (JsonElement e : group().getAsJsonArray("appRelations")) {
            JsonObject a = e.getAsJsonObject();
            if ("Homework".equals(a.get("name").getAsString())) {
                return a.get("status").getAsString();
            }
        }
        return null;
    }

    /** The switch on the app row of Homework. */
    private static CheckBox homeworkSwitch(GroupSwitch settings) {
        // Only rows the ListView currently holds as children are searched, so the Homework row
        // must be laid out; the tall screen set by the class's Config qualifier keeps more rows
        // laid out at once.
        ListView list = (ListView) settings.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.text);
            if (text != null && "Homework".equals(text.getText().toString())) {
                return (CheckBox) list.getChildAt(i).findViewById(R.id.switch_on);
            }
        }
        // Throwing AssertionError turns a missing row into a test failure instead of returning
        // null for the caller to use.
        throw new AssertionError("no Homework row");
    }

    @Test
    public void adminSwitchesAnAppOffKeepsTheOrderAndClosesChat() throws Exception {
        // Main is built from the teacher's login intent, and the wait for title text holds off the
        // later screens until the home screen has filled in its title.
        final Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("teacher", "teach123")).setup().get();
        AppTestSupport.waitUntil(() -> ((TextView) main.findViewById(R.id.title_text_1)).length() > 0);
        // Every screen of the class below is opened with the same pair, 2002 and 100002.
        GroupInfo info = Robolectric.buildActivity(GroupInfo.class, GroupInfo.createIntent(main, "2002", "100002"))
                .setup().get();
        info.findViewById(R.id.title_right_btn).performClick();
        // Robolectric does not launch started activities, so the intent started by GroupInfo's
        // title button is taken from its shadow and built by hand; GroupAppDrag is opened the same
        // way below.
        final GroupSwitch settings = Robolectric.buildActivity(GroupSwitch.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(settings).contains("Homework"));
        // Homework starts switched on, so the click below turns it off.
        assertTrue(homeworkSwitch(settings).isChecked());

        AppTestSupport.clickItem(settings, "Homework");
        // The server's status 2 means off, as homeworkStatus reads it; the server is waited on
        // first, then the row's switch, which may change only after the reply arrives.
        AppTestSupport.waitUntil(() -> "2".equals(homeworkStatus()));
        AppTestSupport.waitUntil(() -> !homeworkSwitch(settings).isChecked());

        // The title button orders the apps: Praise dragged to the top; OK sends them in the shown order.
        settings.findViewById(R.id.title_right_btn).performClick();
        final GroupAppDrag order = Robolectric.buildActivity(GroupAppDrag.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertTrue(AppTestSupport.screenText(order).contains("Homework"));
        ListView apps = (ListView) order.findViewById(R.id.list);
        int praise = 0;
        // Finds the adapter position of Praise; the loop has no upper bound and relies on Praise
        // being in the list.
        while (!"Praise".equals(apps.getAdapter().getItem(praise))) {
            praise++;
        }
        // The long click starts the drag on Praise's row; both the position and the id are passed
        // as praise.
        apps.getOnItemLongClickListener().onItemLongClick(apps, apps.getChildAt(praise), praise, praise);
        View top = apps.getChildAt(0);
        // A move and then an up one pixel inside the top child drop Praise at position 0, so
        // Homework, first before the drag as the assertion below expects, becomes second.
        apps.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, top.getLeft() + 1, top.getTop() + 1, 0));
        apps.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, top.getLeft() + 1, top.getTop() + 1, 0));
        assertTrue(AppTestSupport.listText(order).startsWith("Praise\nHomework\n"));
        order.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(order::isFinishing);
        // On the server, the app with sort 1 must be Praise; get on the empty Optional would throw
        // if no app had sort 1.
        assertEquals("Praise", group().getAsJsonArray("appRelations").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(a -> a.get("sort").getAsInt() == 1).findFirst().get().get("name").getAsString());
        // A freshly built class home lists Praise before Set homework, so the new order also
        // reaches that screen.
        final SearchInGroupBaseInfo home = Robolectric.buildActivity(SearchInGroupBaseInfo.class,
                SearchInGroupBaseInfo.createIntent(main, "2002", "100002", "Grade 3 Class 1", "2")).setup().get();
        String shown = AppTestSupport.listText(home);
        assertTrue(shown, shown.indexOf("Praise\n") < shown.indexOf("Set homework\n"));

        // Member permissions, opened as the school screen opens it but for the class: chat off.
        final MemberPermissionManager permissions = Robolectric.buildActivity(MemberPermissionManager.class,
                MemberPermissionManager.newIntent(main, "2002", "100002", "Grade 3 Class 1", "2")).setup().get();
        // Tapping the chat row opens a dialog, and the choice is clicked in the latest dialog's
        // decor view because dialogs sit outside the activity's view tree.
        AppTestSupport.clickItem(permissions, permissions.getString(R.string.member_permission_chat));
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                permissions.getString(R.string.member_permission_un_arrow));
        // The server keeps the setting m_group_chat_on as the string false.
        AppTestSupport.waitUntil(() -> "false".equals(setting("m_group_chat_on")));
        String chatOff = permissions.getString(R.string.member_permission_chat) + "\n"
                + permissions.getString(R.string.member_permission_un_arrow) + "\n";
        // The local database flag is checked for user 1001 and group 100002, so the change must
        // reach the device's store as well as the server.
        AppTestSupport.waitUntil(() -> DbSqlUtils.ExtraValue.isGroupChatDisabled(main, "1001", "100002"));
        assertTrue(AppTestSupport.screenText(permissions).contains(chatOff));
        // The switches screen, opened again, reads the setting the group now has.
        final GroupSwitch again = Robolectric.buildActivity(GroupSwitch.class,
                GroupSwitch.createIntent(main, "2002", "100002", "Grade 3 Class 1", "2")).setup().get();
        assertTrue(AppTestSupport.screenText(again).contains(chatOff));
    }
}
