/*
 * Follows a class manager from the class home into class group info, where a sub-group named
 * "Reading group" is created. A student is then added to that sub-group through the member grid,
 * and the server must report two members. Screens started for a result are built separately, so
 * each result is passed back by hand with `receiveResult`. The waits on screen text cover the
 * server's reply after each step.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.view.CountEditTextView;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class ClassGroupsTest {

    @Test
    public void aManagerMakesASubGroupOfTheClassAndAddsAStudent() throws Exception {
        // `openGroup` logs in and returns Main already showing this class.
        Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");
        // The title-bar button on Main opens the class home.
        main.findViewById(R.id.title_right_img_btn).performClick();
        Activity home = Robolectric.buildActivity(SearchInGroupBaseInfo.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppTestSupport.clickItem(home, "Add members");
        final Activity members = Robolectric.buildActivity(GroupMembers.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        AppTestSupport.clickText(members.getWindow().getDecorView(), "Class group info");
        final Activity list = Robolectric.buildActivity(ClassGroupList.class, shadowOf(members).getNextStartedActivity())
                .setup().get();

        list.findViewById(R.id.title_right_img_btn).performClick();
        // The screen is started for a result, so the request intent is kept and used later to
        // deliver the answer.
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        final Activity adder = Robolectric.buildActivity(AddClassGroup.class, add.intent).setup().get();
        ((CountEditTextView) adder.findViewById(R.id.edit)).getEditText().setText("Reading group");
        adder.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(() -> adder.isFinishing());
        // Robolectric does not link activities built one by one, so the adder's result code and
        // intent are handed back to the list here; without this, the list would never refresh.
        shadowOf(list).receiveResult(add.intent, shadowOf(adder).getResultCode(), shadowOf(adder).getResultIntent());
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(list).contains("Reading group"));

        AppTestSupport.clickItem(list, "Reading group");
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        final Activity subGroup = Robolectric.buildActivity(ClassGroupMember.class, open.intent).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(subGroup).contains("Li Ming"));
        // The cell after the members adds students of the class.
        GridView grid = (GridView) subGroup.findViewById(R.id.grid);
        // With one member, Li Ming, in cell 0, position 1 is the add cell that opens the student
        // picker.
        grid.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(subGroup).getNextStartedActivityForResult();
        final Activity students = Robolectric.buildActivity(SelectStudentMember.class, pick.intent).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(students).contains("Wang Xiaoyu"));
        String shown = AppTestSupport.listText(students);
        // The picker must not offer "Wang Fang"; the whole list text is used as the failure
        // message.
        assertFalse(shown, shown.contains("Wang Fang"));
        AppTestSupport.clickItem(students, "Wang Xiaoyu");
        students.findViewById(R.id.title_right_img_btn).performClick();
        // Tapping the title button with one student chosen must close the picker.
        AppTestSupport.waitUntil(() -> students.isFinishing());
        shadowOf(subGroup).receiveResult(pick.intent, shadowOf(students).getResultCode(), shadowOf(students).getResultIntent());
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(subGroup).contains("Wang Xiaoyu"));

        // The sub-group's number comes from the extra of the intent that opened it.
        String number = open.intent.getStringExtra("group_number");
        JsonArray relations = AppTestSupport.call("teacher", "teach123", "/rest/group/query/member/" + number + ".json", null)
                .getAsJsonArray("relations");
        // Two relations means Li Ming plus the added Wang Xiaoyu.
        assertEquals(2, relations.size());
    }
}
