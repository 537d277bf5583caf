/*
 * Checks the manager screen reached from group info. The add cell opens GroupMembers as a picker
 * that hides existing managers. The picked member's result is passed back and that member becomes
 * a manager on the server. The remove cell then shows delete buttons, and one of them removes that
 * manager after a confirmation. managerList returns the server's manager list as JSON text, so
 * membership is checked by user id.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class GroupManagersTest {

    private static String managerList() throws Exception {
        // Returns the raw JSON text so callers can search it for a quoted userId field.
        return AppTestSupport.call("teacher", "teach123", "/rest/group/query/manager/100002.json?ts=0", null).toString();
    }

    @Test
    public void adminAddsAManagerWithTheMemberPicker() throws Exception {
        final Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("teacher", "teach123")).setup().get();
        AppTestSupport.waitUntil(() -> ((TextView) main.findViewById(R.id.title_text_1)).length() > 0);
        GroupInfo info = Robolectric.buildActivity(GroupInfo.class, GroupInfo.createIntent(main, "2002", "100002"))
                .setup().get();
        info.findViewById(R.id.managers_layout).performClick();
        final GroupManagers managers = Robolectric.buildActivity(GroupManagers.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(managers).contains("Li Ming"));

        // The cell after the managers adds one: the member picker (GroupMembers in select mode).
        MemberGrid grid = (MemberGrid) managers.findViewById(R.id.grid);
        // With one manager at position 0, position 1 is the add cell.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent pick = shadowOf(managers).getNextStartedActivity();
        // With 0 as the default, a missing action_type extra fails this check.
        assertEquals(1, pick.getIntExtra("action_type", 0));
        final GroupMembers picker = Robolectric.buildActivity(GroupMembers.class, pick).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(picker).contains("Wang Fang"));
        // Existing managers must be left out of the picker.
        assertTrue(!AppTestSupport.screenText(picker).contains("Li Ming"));
        AppTestSupport.clickItem(picker, "Wang Fang");
        // A single pick finishes the picker straight away.
        assertTrue(picker.isFinishing());
        // The picker's result is handed back by hand, and the manager screen must then save the
        // new manager and show it.
        shadowOf(managers).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(managers).contains("Wang Fang"));
        assertTrue(managerList().contains("\"userId\":\"1002\""));

        // The remove cell turns on delete buttons; one takes Wang Fang off after a confirmation.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        // The delete buttons appear only after the remove cell is tapped. The button at position 1
        // belongs to the manager just added.
        AppTestSupport.waitUntil(() -> grid.getChildAt(1).findViewById(R.id.delete).isShown());
        grid.getChildAt(1).findViewById(R.id.delete).performClick();
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), managers.getString(R.string.ok));
        AppTestSupport.waitUntil(() -> !AppTestSupport.screenText(managers).contains("Wang Fang"));
        assertFalse(managerList().contains("\"userId\":\"1002\""));
    }
}
