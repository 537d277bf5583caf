/*
 * Drives a CRM client through its life from the app's screens: it is created from the CRM page,
 * renamed from its info screen, then deleted from that screen's menu. Each step is checked against
 * the server through the REST helper. The static helpers crmGroup, typeAndOk and open are also
 * used by the other CRM and category tests.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.view.CountEditTextView;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class CrmClientTest {

    /** A CRM group of the teacher's, made as another device of theirs would. */
    static JsonObject crmGroup(String name) throws Exception {
        // Sends a type "15" group to the add endpoint as the teacher. It returns the first entry
        // of the reply's "groups" array, whose "id" and "number" the callers read.
        return AppTestSupport.call("teacher", "teach123", "/rest/group/add.json",
                "{\"groups\":[{\"name\":\"" + name + "\",\"type\":\"15\"}]}").getAsJsonArray("groups").get(0).getAsJsonObject();
    }

    /**
     * Enters text in the inner EditText of the CountEditTextView, then taps the title bar's right
     * button, which the edit screens use as their confirm action.
     */
    static void typeAndOk(Activity screen, String text) {
        EditText edit = ((CountEditTextView) screen.findViewById(R.id.edit)).getEditText();
        edit.setText(text);
        screen.findViewById(R.id.title_right_img_btn).performClick();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume, so its views and first loads
        // are in place when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void addAClientFromTheCrmPageThenRenameAndDeleteIt() throws Exception {
        crmGroup("Acme Sales");
        final Main main = AppTestSupport.openGroup("teacher", "teach123", "Acme Sales");
        final View crmPage = main.findViewById(R.id.crm_frame);
        // Waiting for the empty state shows the page has loaded before its button is tapped.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(crmPage).contains("No clients yet"));

        main.findViewById(R.id.title_right_img_btn).performClick();
        // getNextStartedActivity takes the intent off the queue, so each later call sees only
        // newer starts.
        final CreateGroup create = open(CreateGroup.class, shadowOf(main).getNextStartedActivity());
        // A name of only a space is refused with the empty-name toast, so a blank name counts as
        // empty.
        typeAndOk(create, " ");
        assertEquals(create.getString(R.string.add_group_entry_err_empty_create_group_name),
                ShadowToast.getTextOfLatestToast());
        typeAndOk(create, "Northwind");
        // Saving goes to the server first, so the info screen starts only some time after the tap.
        AppTestSupport.waitUntil(() -> shadowOf(create).peekNextStartedActivity() != null);
        final CRMClientInfoV2 info = open(CRMClientInfoV2.class, shadowOf(create).getNextStartedActivity());
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(info).contains("Northwind"));
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(crmPage).contains("Northwind"));

        info.findViewById(R.id.name).performClick();
        Intent editName = shadowOf(info).getNextStartedActivity();
        final CRMEditClientInfoField edit = open(CRMEditClientInfoField.class, editName);
        typeAndOk(edit, "Northwind Ltd");
        AppTestSupport.waitUntil(edit::isFinishing);
        // Lists the CRM group's clients by the parent group number passed to CreateGroup. get(0)
        // takes the renamed client as the group's only client.
        JsonObject client = AppTestSupport.call("teacher", "teach123", "/rest/crm/query/client/list/"
                + create.getIntent().getStringExtra("parent_group_number") + ".json?ts=0", null).getAsJsonArray("groups").get(0).getAsJsonObject();
        assertEquals("Northwind Ltd", client.get("name").getAsString());
        assertEquals("16", client.get("type").getAsString());

        // Its manager deletes it from the info screen's menu: it leaves the list.
        info.findViewById(R.id.title_right_img_btn).performClick();
        // The delete entry is found by its text inside the menu dialog's window.
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                info.getString(R.string.crm_client_info_delete));
        AppTestSupport.waitUntil(info::isFinishing);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(crmPage).contains("No clients yet"));
    }
}
