/*
 * Adds a category from the client category picker of group 100002 through the EditCategory screen.
 * It checks that a blank name is refused, that the picker lists the new name once the editor's
 * result reaches it, and that the server keeps the name for that group only.
 */
package cn.soldalix.groups.ui;

import static cn.soldalix.groups.ui.CrmClientTest.open;
import static cn.soldalix.groups.ui.CrmClientTest.typeAndOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class EditCategoryTest {

    @Test
    public void aCategoryAddedFromAPickerIsListedThereAndKeptForTheGroup() throws Exception {
        AppTestSupport.login("teacher", "teach123");
        final SelectCrmClientCategory picker = open(SelectCrmClientCategory.class, SelectCrmClientCategory.createIntent(
                RuntimeEnvironment.getApplication(), "100002", null, null));

        picker.findViewById(R.id.title_right_img_btn).performClick();
        final EditCategory edit = open(EditCategory.class, shadowOf(picker).getNextStartedActivity());
        // Two spaces are refused with a toast and the editor stays open, so blank names never
        // reach the server.
        typeAndOk(edit, "  ");
        assertEquals(edit.getString(R.string.edit_approval_category_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        typeAndOk(edit, "Key account");
        AppTestSupport.waitUntil(edit::isFinishing);
        // Robolectric does not hand an activity's result back on its own, so the editor's result
        // intent is delivered to the picker for the request it started.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(picker).contains("Key account"));

        JsonArray items = AppTestSupport.call("teacher", "teach123", "/rest/category/query/21.json?ts=0&groupId=100002", null)
                .getAsJsonArray("items");
        // The category just added is expected as the last item of the group's type "21" list.
        JsonObject added = items.get(items.size() - 1).getAsJsonObject();
        assertEquals("Key account", added.get("name").getAsString());
        assertEquals("21", added.get("type").getAsString());
        // Group 100003 has no type "21" categories, so the new one is kept for group 100002 alone.
        assertEquals(0, AppTestSupport.call("teacher", "teach123", "/rest/category/query/21.json?ts=0&groupId=100003", null)
                .getAsJsonArray("items").size());
    }
}
