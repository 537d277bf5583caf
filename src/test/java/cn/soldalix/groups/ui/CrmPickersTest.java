/*
 * Starts the client screens that no other screen opens, each by its own intent builder, against
 * data prepared over REST. Before logging in, the test puts onto a client a stage, a message and a
 * category. It also puts a category on group 100002. It then checks the message list, the client
 * category picker, and the plain category picker. For the two pickers it checks what they return
 * to their caller, and for the client picker also what the server keeps.
 */
package cn.soldalix.groups.ui;

import static cn.soldalix.groups.ui.CrmClientTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

/** The client screens nothing opens yet, started by their intent builders. */
@RunWith(RobolectricTestRunner.class)
public class CrmPickersTest {

    @Test
    public void aClientsMessagesCategoryAndACourseCategoryPick() throws Exception {
        JsonObject crm = CrmClientTest.crmGroup("Gamma Sales");
        JsonObject client = AppTestSupport.call("teacher", "teach123", "/rest/group/add.json",
                "{\"groups\":[{\"name\":\"Fabrikam\",\"type\":\"16\",\"parentId\":" + crm.get("id") + "}]}")
                .getAsJsonArray("groups").get(0).getAsJsonObject();
        final String number = client.get("number").getAsString();
        // Sets the client's stage as m_stage metadata keyed by the client's number, which the
        // message list shows beside its messages.
        AppTestSupport.call("teacher", "teach123", "/rest/crm/modify/client.json",
                "{\"metaDatas\":[{\"metaType\":\"m_stage\",\"extension\":\"" + number + "\",\"obj\":\"First contact\"}]}");
        AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"groupId\":\"" + number + "\",\"content\":\"Met their buyer\"}");
        // The type "21" category belongs to the client, while the type "2" category below belongs
        // to group 100002, which the plain picker lists.
        AppTestSupport.call("teacher", "teach123", "/rest/category/add.json",
                "{\"items\":[{\"name\":\"Key account\",\"type\":\"21\",\"groupNumber\":\"" + number + "\"}]}");
        AppTestSupport.call("teacher", "teach123", "/rest/category/add.json",
                "{\"items\":[{\"name\":\"Reading\",\"type\":\"2\",\"groupNumber\":\"100002\"}]}");
        final Main main = open(Main.class, AppTestSupport.login("teacher", "teach123"));
        // A filled title shows that Main has finished its first load after login.
        AppTestSupport.waitUntil(() -> ((android.widget.TextView) main.findViewById(R.id.title_text_1)).length() > 0);

        // The client's messages under its stage.
        final CRMClientMessageList messages = open(CRMClientMessageList.class, CRMClientMessageList.newIntent(main,
                client.get("id").getAsString(), number, "Fabrikam", "16"));
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(messages).contains("Met their buyer"));
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(messages).contains("First contact"));

        // The client's category, picked from its categories, is kept on the server.
        final SelectCrmClientCategory category = open(SelectCrmClientCategory.class,
                SelectCrmClientCategory.createIntent(main, number, null, null));
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(category).contains("Key account"));
        shadowOf((ListView) category.findViewById(R.id.list)).performItemClick(0);
        AppTestSupport.waitUntil(category::isFinishing);
        assertEquals("Key account", shadowOf(category).getResultIntent().getStringExtra("category_name"));
        // Index 1 expects the category entry to come after the stage entry set earlier in the
        // client's metadata.
        JsonObject meta = AppTestSupport.call("teacher", "teach123", "/rest/crm/query/client/" + number + ".json", null)
                .getAsJsonArray("metaDatas").get(1).getAsJsonObject();
        assertEquals("m_category", meta.get("key").getAsString());
        assertEquals("Key account", meta.get("obj").getAsString());

        // The plain picker returns the category tapped.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SelectClientList.class)
                .putExtra("group_number", "100002");
        final Activity picker = open(SelectClientList.class, pick);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(picker).contains("Reading"));
        shadowOf((ListView) picker.findViewById(R.id.list)).performItemClick(0);
        // The result is read straight after the tap, so the picker sets it at once, without a
        // server call to wait for.
        assertEquals("Reading", shadowOf(picker).getResultIntent().getStringExtra("category_name"));
    }
}
