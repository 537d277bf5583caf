/*
 * Checks the contract publish screen, type "1037". Sending without a contract name shows a toast.
 * The amount field drops the decimal point when typed key by key. The sent message carries the
 * content and a msgJson string with the name, money and start date. PublishContract is then opened
 * with its factory intent, and its screen text is checked for the category and two field labels.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.PublishContract;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class ContractTest {

    @Test
    public void aContractNeedsANameAndIsPublishedWithItsAmountAndDatesAndTheCrmFormOpens() throws Exception {
        AppTestSupport.login("teacher", "teach123");
        PublishMessage screen = Publishing.publish("1037");
        ((TextView) screen.findViewById(R.id.text)).setText("Morning and evening routes");
        screen.findViewById(R.id.title_right_img_btn).performClick();
        assertEquals(screen.getString(R.string.compact_name_empty_toast), ShadowToast.getTextOfLatestToast());

        ((TextView) screen.findViewById(R.id.compact_name)).setText("Bus service 2024");
        // The amount is typed key by key; the field takes whole amounts, so the decimal point is refused.
        TextView money = (TextView) screen.findViewById(R.id.compact_money);
        for (char c : "980.50".toCharArray()) {
            // Appending one character at a time runs the field's input checks on each key, as
            // typing does. So "980.50" ends up as "98050".
            money.getEditableText().append(c);
        }
        assertEquals("98050", money.getText().toString());
        Thread.sleep(1100); // the send button takes one tap a second
        // The start date is read as shown before sending, so the check below needs no fixed date.
        String start = ((TextView) screen.findViewById(R.id.start_time_item).findViewById(R.id.value)).getText().toString();
        screen.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(() -> Publishing.sent("1037").size() == 1);
        JsonObject m = Publishing.sent("1037").get(0).getAsJsonObject();
        assertEquals("Morning and evening routes", m.get("content").getAsString());
        JsonObject contract = JsonParser.parseString(m.get("msgJson").getAsString()).getAsJsonObject();
        assertEquals("Bus service 2024", contract.get("name").getAsString());
        // The stored money is the whole number left after the point was dropped, 98050.
        assertEquals(98050, contract.get("money").getAsInt());
        assertEquals(start, contract.get("startDate").getAsString());

        // The CRM contract form (nothing in the app opens it yet) shows its category and fields.
        PublishContract crm = Robolectric.buildActivity(PublishContract.class, PublishContract.newIntent(screen,
                "2002", "100002", "Grade 3 Class 1", null, "9001", "Sales contracts")).setup().get();
        String form = AppTestSupport.screenText(crm);
        // The screen text is the failure message, so a failing run shows what the form did
        // display.
        assertTrue(form, form.contains("Sales contracts") && form.contains(crm.getString(R.string.publish_contract_client))
                && form.contains(crm.getString(R.string.publish_contract_amount)));
    }
}
