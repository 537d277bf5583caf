/*
 * Takes a parent through ordering canteen food on OrderFood, then checks the counts shown on
 * CookBookTable. Both screens are opened from their intent builders, with Main as the context.
 * ordered() reads the parent's order detail for cookbook 5001 from the server and returns one
 * food's count, or -1 when that food is not listed. The test waits on it after each order until
 * the server has recorded it. A teacher's earlier order for the same cookbook shows that counts
 * are kept per user.
 */
package cn.soldalix.groups.ui;

import static cn.soldalix.groups.ui.CrmClientTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

/** Nothing in the app opens the canteen screens yet: they are started by their intent builders. */
@RunWith(RobolectricTestRunner.class)
public class CanteenTest {

    /**
     * A linear search of the reply's items by name. A return of -1 for a food not listed never
     * meets any of the waits below.
     */
    private static long ordered(String food) throws Exception {
        for (com.google.gson.JsonElement e : AppTestSupport.call("parent", "parent123",
                "/rest/cookbook/query/order/detail.json?cookbookId=5001", null).getAsJsonArray("items")) {
            if (food.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject().get("count").getAsLong();
            }
        }
        return -1;
    }

    @Test
    public void aParentOrdersFoodAndTheCookbookTableCountsIt() throws Exception {
        // The teacher orders two of food 5101 first, so the parent's screen showing no count
        // proves the counts belong to each user.
        AppTestSupport.call("teacher", "teach123", "/rest/cookbook/user/order.json",
                "{\"userOrder\":{\"foodId\":\"5101\",\"schoolId\":\"2001\",\"count\":2}}");
        final Main main = open(Main.class, AppTestSupport.login("parent", "parent123"));
        // The title fills once the parent's group has loaded, so the screens opened from main
        // below have a session to work with.
        AppTestSupport.waitUntil(() -> ((TextView) main.findViewById(R.id.title_text_1)).length() > 0);
        // The cookbook's details as JSON; OrderFood takes them as a string in its intent.
        JsonObject detail = AppTestSupport.call("parent", "parent123", "/rest/cookbook/detail/5001.json", null);

        // Without the order's details the screen has nothing to order on.
        assertTrue(open(OrderFood.class, OrderFood.newIntent(main, "100002", null, "Lunch this week", null)).isFinishing());

        Intent intent = OrderFood.newIntent(main, "100002", detail.toString(), "Lunch this week", "Grade 3 Class 1");
        OrderFood.putFoodAltFlag(intent, true);
        final OrderFood order = open(OrderFood.class, intent);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(order).contains("Noodle soup"));
        // The teacher's order is not the parent's: rice shows no count, and + makes it one.
        assertFalse(AppTestSupport.screenText(order).contains("x2"));
        ListView foods = (ListView) order.findViewById(R.id.list);
        // Clicking a food opens a count dialog that starts at 0. Each + adds one, and OK sends the
        // order.
        shadowOf(foods).performItemClick(0);
        Dialog rice = ShadowDialog.getLatestDialog();
        assertEquals("0", ((TextView) rice.findViewById(R.id.count)).getText().toString());
        rice.findViewById(R.id.add).performClick();
        rice.findViewById(R.id.ok).performClick();
        // One + on rice gives the parent's count of 1 on the server, apart from the teacher's 2.
        AppTestSupport.waitUntil(() -> ordered("Rice and vegetables") == 1);

        shadowOf(foods).performItemClick(1);
        Dialog count = ShadowDialog.getLatestDialog();
        assertEquals("Noodle soup", ((TextView) count.findViewById(R.id.title)).getText().toString());
        assertEquals("0", ((TextView) count.findViewById(R.id.count)).getText().toString());
        count.findViewById(R.id.add).performClick();
        count.findViewById(R.id.add).performClick();
        count.findViewById(R.id.ok).performClick();
        AppTestSupport.waitUntil(() -> ordered("Noodle soup") == 2);

        // The table lists each food with its price and the count ordered on consecutive lines, so
        // noodle soup shows 7 yuan and 2.
        final CookBookTable table = open(CookBookTable.class, CookBookTable.newIntent(main, "5001", "Lunch this week", "100002"));
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(table).contains("Noodle soup\n7 yuan\n2"));
    }
}
