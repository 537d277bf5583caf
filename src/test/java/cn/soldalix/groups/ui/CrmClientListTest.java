/*
 * Checks that clients already under a CRM group before login show once on each client screen after
 * the CRM page's first sync. The clients are made through the REST helper. The group is then
 * opened, and the test waits for the sync's time stamp in the user's preferences. Only after that
 * does it open the full client list and the picker, and count exact lines of their text.
 */
package cn.soldalix.groups.ui;

import static cn.soldalix.groups.ui.CrmClientTest.open;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class CrmClientListTest {

    /**
     * Counts whole lines equal to the given line, so a line reading "Contoso Ltd" is not counted
     * for "Contoso". For example, "Contoso\n2 clients\nContoso" with "Contoso" gives 2.
     */
    private static long lines(String text, String line) {
        return Arrays.stream(text.split("\n")).filter(line::equals).count();
    }

    @Test
    public void clientsThatExistAtLoginAreListedOnceAfterTheCrmPageSyncsThem() throws Exception {
        JsonObject crm = CrmClientTest.crmGroup("Delta Sales");
        // Each client is added under the CRM group by its parentId, with type "16", the type the
        // client-creation test expects a client to have.
        for (String name : new String[]{"Contoso", "Fabrikam"}) {
            AppTestSupport.call("teacher", "teach123", "/rest/group/add.json",
                    "{\"groups\":[{\"name\":\"" + name + "\",\"type\":\"16\",\"parentId\":" + crm.get("id") + "}]}");
        }
        final Main main = AppTestSupport.openGroup("teacher", "teach123", "Delta Sales");
        final String id = crm.get("id").getAsString(), number = crm.get("number").getAsString();
        // The CRM page's first sync of the clients is done when it keeps its time stamp.
        AppTestSupport.waitUntil(() -> UserPrefs.getPrefs(main, UserInfo.getInstance().getUserId())
                .getLong("ts_" + number, 0) > 0);

        final CRMClientList list = open(CRMClientList.class,
                CRMClientList.newIntentWithAppName(main, id, number, "Delta Sales", "Clients"));
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(list).contains("Fabrikam"));
        final CRMClientList picker = open(CRMClientList.class, CRMClientList.newIntent(main, id, number, "Delta Sales"));
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(picker).contains("Fabrikam"));
        // The list's text is read again only after the picker has loaded, so a duplicate row from
        // a later load of the list would be counted here.
        String shown = AppTestSupport.screenText(list);
        assertEquals(shown, 1, lines(shown, "Contoso"));
        // The count line must appear once and read "2 clients", matching the two clients added
        // above.
        assertEquals(shown, 1, lines(shown, "2 clients"));
        assertEquals(1, lines(AppTestSupport.listText(picker), "Contoso"));
    }
}
