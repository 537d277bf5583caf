/*
 * Sets up a client over REST and then works through its screens with the CRM helpers from
 * CrmClientTest. The client is created under a CRM group and given the stage "Negotiating". The
 * info list opens more info, where an activity is added, and the contacts list, where a contact is
 * added with a job. The server's stored contact must then carry that name and job.
 */
package cn.soldalix.groups.ui;

import static cn.soldalix.groups.ui.CrmClientTest.open;
import static cn.soldalix.groups.ui.CrmClientTest.typeAndOk;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class CrmClientDetailsTest {

    /**
     * Every screen here keeps its rows in the view with id `list`, so items are tapped through it.
     */
    static ListView list(android.app.Activity screen) {
        return (ListView) screen.findViewById(R.id.list);
    }

    @Test
    public void clientStageActivitiesAndContacts() throws Exception {
        JsonObject crm = CrmClientTest.crmGroup("Beta Sales");
        // Creates the client as a child group of the CRM group, using type 16 and the CRM group's
        // id as `parentId`.
        JsonObject client = AppTestSupport.call("teacher", "teach123", "/rest/group/add.json",
                "{\"groups\":[{\"name\":\"Contoso\",\"type\":\"16\",\"parentId\":" + crm.get("id") + "}]}")
                .getAsJsonArray("groups").get(0).getAsJsonObject();
        String number = client.get("number").getAsString();
        // The stage is keyed by the client's number in `extension`; the more-info screen must
        // later show it.
        AppTestSupport.call("teacher", "teach123", "/rest/crm/modify/client.json",
                "{\"metaDatas\":[{\"metaType\":\"m_stage\",\"extension\":\"" + number + "\",\"obj\":\"Negotiating\"}]}");
        // Logs in for the screens; the REST calls above do not need it.
        AppTestSupport.login("teacher", "teach123");

        // The members screen of a client opens its info.
        final CRMClientInfo info = open(CRMClientInfo.class,
                CRMClientInfo.newIntent(RuntimeEnvironment.getApplication(), client.get("id").getAsString(), number));
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(info).contains("Contoso"));

        // Row 3 of the info list opens more info.
        shadowOf(list(info)).performItemClick(3);
        final CRMClientMoreInfo more = open(CRMClientMoreInfo.class, shadowOf(info).getNextStartedActivity());
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(more).contains("Negotiating"));

        more.findViewById(R.id.title_right_btn).performClick();
        final ClientActivityManager activities = open(ClientActivityManager.class, shadowOf(more).getNextStartedActivity());
        // The `item` view on the activities screen opens the field editor for a new activity.
        activities.findViewById(R.id.item).performClick();
        EditCustomFiled add = open(EditCustomFiled.class, shadowOf(activities).getNextStartedActivity());
        typeAndOk(add, "Site visit");
        AppTestSupport.waitUntil(add::isFinishing);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(activities).contains("Site visit"));

        // Row 2 of the same info screen opens the contact list.
        shadowOf(list(info)).performItemClick(2);
        final CRMClientContactList contacts = open(CRMClientContactList.class, shadowOf(info).getNextStartedActivity());
        contacts.findViewById(R.id.item).performClick();
        CRMEditClientContactInfoField name = open(CRMEditClientContactInfoField.class,
                shadowOf(contacts).getNextStartedActivity());
        typeAndOk(name, "Zhang Wei");
        AppTestSupport.waitUntil(name::isFinishing);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(contacts).contains("Zhang Wei"));

        shadowOf(list(contacts)).performItemClick(0);
        // Tapping the contact opens a dialog; its job option is chosen by its text.
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                info.getString(R.string.screens_course_contact_job));
        CRMEditClientContactInfoField job = open(CRMEditClientContactInfoField.class,
                shadowOf(contacts).getNextStartedActivity());
        typeAndOk(job, "Buyer");
        AppTestSupport.waitUntil(job::isFinishing);
        // `userType=5` selects the client's contacts, and the new contact is expected first.
        JsonObject contact = AppTestSupport.call("teacher", "teach123", "/rest/group/queryGroupUsers/" + number
                + ".json?userType=5", null).getAsJsonArray("relations").get(0).getAsJsonObject();
        assertEquals("Zhang Wei", contact.get("name").getAsString());
        // The job must be stored as the contact's first metadata, with type `m_job`.
        JsonObject jobMeta = contact.getAsJsonArray("metaDatas").get(0).getAsJsonObject();
        assertEquals("m_job", jobMeta.get("metaType").getAsString());
        assertEquals("Buyer", jobMeta.get("obj").getAsString());
    }
}
