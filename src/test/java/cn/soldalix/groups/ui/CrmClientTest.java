package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.view.CountEditTextView;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class CrmClientTest {

    /** A CRM group of the teacher's, made as another device of theirs would. */
    static JsonObject crmGroup(String name) throws Exception {
        return AppTestSupport.call("teacher", "teach123", "/rest/group/add.json",
                "{\"groups\":[{\"name\":\"" + name + "\",\"type\":\"15\"}]}").getAsJsonArray("groups").get(0).getAsJsonObject();
    }

    static void typeAndOk(Activity screen, String text) {
        EditText edit = ((CountEditTextView) screen.findViewById(R.id.edit)).getEditText();
        edit.setText(text);
        screen.findViewById(R.id.title_right_img_btn).performClick();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks a group in Main's drawer, as HomeTest does. */
    static void pickGroup(final Main main, String name) throws Exception {
        main.findViewById(R.id.title_left_img_btn).performClick();
        final DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        AppTestSupport.waitUntil(() -> {
            drawer.computeScroll();
            return main.isDrawerOpened() && AppTestSupport.screenText(main).contains(name);
        });
        ListView groups = (ListView) main.findViewById(R.id.left_menu).findViewById(R.id.list);
        for (int i = 0; i < groups.getCount(); i++) {
            TextView title = (TextView) groups.getAdapter().getView(i, null, groups).findViewById(R.id.title);
            if (title != null && name.equals(title.getText().toString())) {
                shadowOf(groups).performItemClick(i);
            }
        }
    }

    @Test
    public void addAClientFromTheCrmPageThenRenameAndDeleteIt() throws Exception {
        crmGroup("Acme Sales");
        final Main main = open(Main.class, AppTestSupport.login("teacher", "teach123"));
        pickGroup(main, "Acme Sales");
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(main).contains("No clients yet"));

        main.findViewById(R.id.title_right_img_btn).performClick();
        final CreateGroup create = open(CreateGroup.class, shadowOf(main).getNextStartedActivity());
        typeAndOk(create, " ");
        assertEquals(create.getString(R.string.add_group_entry_err_empty_create_group_name),
                ShadowToast.getTextOfLatestToast());
        typeAndOk(create, "Northwind");
        AppTestSupport.waitUntil(() -> shadowOf(create).peekNextStartedActivity() != null);
        final CRMClientInfoV2 info = open(CRMClientInfoV2.class, shadowOf(create).getNextStartedActivity());
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(info).contains("Northwind"));
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(main).contains("Northwind"));

        info.findViewById(R.id.name).performClick();
        Intent editName = shadowOf(info).getNextStartedActivity();
        final CRMEditClientInfoField edit = open(CRMEditClientInfoField.class, editName);
        typeAndOk(edit, "Northwind Ltd");
        AppTestSupport.waitUntil(edit::isFinishing);
        JsonObject client = AppTestSupport.call("teacher", "teach123", "/rest/crm/query/client/list/"
                + create.getIntent().getStringExtra("parent_group_number") + ".json?ts=0", null).getAsJsonArray("groups").get(0).getAsJsonObject();
        assertEquals("Northwind Ltd", client.get("name").getAsString());
        assertEquals("16", client.get("type").getAsString());

        // Its manager deletes it from the info screen's menu: it leaves the list.
        info.findViewById(R.id.title_right_img_btn).performClick();
        CrmClientDetailsTest.tapSheet(info.getString(R.string.crm_client_info_delete));
        AppTestSupport.waitUntil(info::isFinishing);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(main).contains("No clients yet"));
    }
}
