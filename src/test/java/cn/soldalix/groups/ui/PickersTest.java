/*
 * Opens four pickers straight from intents and checks what each sets as its result: a school, a
 * group, an outline item and a course unit. The categories they list are posted first through
 * post(). pick() waits for a row's text, taps the row whose key view matches it, and returns the
 * picker's result intent. The group picker works differently: it starts GroupMembers for a result,
 * and the test feeds back a made-up selection to see it passed straight on.
 */
package cn.soldalix.groups.ui;

import static cn.soldalix.groups.ui.CrmClientTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

/** Pickers that no screen opens yet, started with the extras they read; each returns the row tapped. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    private static Intent pick(final Activity picker, String text) throws Exception {
        // Each row is built from the adapter and matched on its key TextView. Rows without one are
        // skipped, and only the first match is tapped. If nothing matches, no click happens and
        // whatever result the picker already holds is returned.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(picker).contains(text));
        ListView list = (ListView) picker.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.key);
            if (row != null && text.equals(row.getText().toString())) {
                shadowOf(list).performItemClick(i);
                break;
            }
        }
        return shadowOf(picker).getResultIntent();
    }

    private static String post(String json) throws Exception {
        // Returns the id of the first item the server created, so a later post can use it as a
        // parentId.
        return AppTestSupport.call("teacher", "teach123", "/rest/category/add.json", json)
                .getAsJsonArray("items").get(0).getAsJsonObject().get("id").getAsString();
    }

    @Test
    public void aSchoolAGroupAnOutlineItemAndAUnitArePicked() throws Exception {
        post("{\"items\":[{\"name\":\"Unit 1 Reading\",\"type\":\"1047\",\"groupNumber\":\"100002\"}]}");
        // The unit posted next gets this version's id as parentId. SelectCourseUnit later receives
        // the same id as category_id, which is how it comes to list the unit.
        String version = post("{\"items\":[{\"name\":\"Grade 3 English\",\"type\":\"11\"}]}");
        post("{\"items\":[{\"name\":\"Unit 2 Animals\",\"type\":\"11\",\"parentId\":" + version + "}]}");
        final Main main = open(Main.class, AppTestSupport.login("teacher", "teach123"));
        // Waits until Main shows a title before any picker is opened.
        AppTestSupport.waitUntil(() -> ((TextView) main.findViewById(R.id.title_text_1)).length() > 0);

        Intent school = pick(open(SelectSchoolList.class, new Intent(main, SelectSchoolList.class)), "Sunshine Primary School");
        assertEquals("100001", school.getStringExtra("group_number"));

        Activity groups = open(SelectGroupToViewMembers.class, SelectGroupToViewMembers.createIntent(main));
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(groups).contains("Grade 3 Class 1"));
        ListView list = (ListView) groups.findViewById(R.id.list);
        // Offsetting by the header count makes the click land on the first data row. The group
        // number check below shows that this row is Class 1, 100002.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        ShadowActivity.IntentForResult members = shadowOf(groups).getNextStartedActivityForResult();
        assertEquals(GroupMembers.class.getName(), members.intent.getComponent().getClassName());
        assertEquals("100002", members.intent.getStringExtra("group_number"));
        Intent chosen = new Intent().putStringArrayListExtra("selected_ids", new java.util.ArrayList<>(java.util.List.of("1003")));
        // The chosen ids are fed back as GroupMembers' result, and the picker must pass on that
        // very intent as its own result.
        shadowOf(groups).receiveResult(members.intent, Activity.RESULT_OK, chosen);
        assertEquals(chosen, shadowOf(groups).getResultIntent());

        Intent outline = pick(open(SelectMessList.class, new Intent(main, SelectMessList.class)
                .putExtra("group_number", "100002").putExtra("message_type", "1047")), "Unit 1 Reading");
        assertEquals("Unit 1 Reading", outline.getStringExtra("category_name"));

        Intent unit = pick(open(SelectCourseUnit.class, new Intent(main, SelectCourseUnit.class)
                .putExtra("group_number", "100002").putExtra("category_id", version)), "Unit 2 Animals");
        assertEquals("Unit 2 Animals", unit.getStringExtra("category_name"));
    }
}
