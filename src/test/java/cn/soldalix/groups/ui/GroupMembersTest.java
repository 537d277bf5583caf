/*
 * Checks the member list an admin opens from the class home. It loads the members with per-role
 * counts, filters them by typed text, adds a person through AddMembers and DirectAddPerson, and
 * removes that person through RemoveGroupMembers. It also lists the members who have never signed
 * in. After each change, members() checks the server's list, and the screen is polled until it
 * shows the change, because results arrive after the actions that cause them.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class GroupMembersTest {

    private static String members() throws Exception {
        // Returns the raw JSON text of the server's member list, so callers can search it for a
        // quoted name field.
        return AppTestSupport.call("teacher", "teach123", "/rest/group/query/member/100002.json?ts=0", null).toString();
    }

    @Test
    public void adminListsSearchesAddsAndRemovesMembers() throws Exception {
        final Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("teacher", "teach123")).setup().get();
        AppTestSupport.waitUntil(() -> ((TextView) main.findViewById(R.id.title_text_1)).length() > 0);
        SearchInGroupBaseInfo home = Robolectric.buildActivity(SearchInGroupBaseInfo.class,
                SearchInGroupBaseInfo.createIntent(main, "2002", "100002", "Grade 3 Class 1", "2")).setup().get();
        AppTestSupport.clickItem(home, home.getString(R.string.main_right_menu_act_add_members));
        final GroupMembers list = Robolectric.buildActivity(GroupMembers.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(list).contains("Wang Xiaoyu")
                && AppTestSupport.screenText(list).contains("1 teachers 1 parents 1 students"));
        // A member row without subjects shows no made-up words.
        assertEquals("", PublicAccountMessageTest.placeholders(list.findViewById(R.id.list)));

        EditText search = ((SearchBar) list.findViewById(R.id.search_bar)).getEditText();
        // The lowercase query must still match a capitalised name, so the filter ignores case; the
        // teacher's row drops out.
        search.setText("xiao");
        AppTestSupport.waitUntil(() -> !AppTestSupport.screenText(list).contains("Li Ming"));
        assertTrue(AppTestSupport.screenText(list).contains("Wang Xiaoyu"));
        // Clearing the text must bring back the full list.
        search.setText("");
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(list).contains("Li Ming"));

        // Add: the entry screen, then a person typed in directly.
        AppTestSupport.clickText(list.getWindow().getDecorView(), list.getString(R.string.group_members_add_members));
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        final AddMembers add = Robolectric.buildActivity(AddMembers.class, addIntent).setup().get();
        AppTestSupport.clickText(add.getWindow().getDecorView(), add.getString(R.string.direct_add_group_member_title));
        Intent directIntent = shadowOf(add).getNextStartedActivity();
        final DirectAddPerson direct = Robolectric.buildActivity(DirectAddPerson.class, directIntent).setup().get();
        // The first child of the root holds one person's fields: the name first, then the phone
        // number.
        ViewGroup person = (ViewGroup) ((ViewGroup) direct.findViewById(R.id.root_view)).getChildAt(0);
        ((EditText) person.getChildAt(0)).setText("Zhou Lei");
        ((EditText) person.getChildAt(1)).setText("13800000009");
        direct.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(direct::isFinishing);
        assertTrue(members().contains("\"name\":\"Zhou Lei\""));
        // AddMembers is handed DirectAddPerson's result by hand and must then finish, which leaves
        // the member list on top.
        shadowOf(add).receiveResult(directIntent, Activity.RESULT_OK, shadowOf(direct).getResultIntent());
        assertTrue(add.isFinishing());
        // The new row must show the name and the phone number on consecutive lines.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(list).contains("Zhou Lei\n13800000009\n"));

        // Remove: pick the new member, confirm.
        AppTestSupport.clickText(list.getWindow().getDecorView(), list.getString(R.string.group_members_remove_members));
        final RemoveGroupMembers remove = Robolectric.buildActivity(RemoveGroupMembers.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(remove).contains("Zhou Lei"));
        AppTestSupport.clickItem(remove, "Zhou Lei");
        // The title button submits the choice, and a confirmation dialog follows.
        remove.findViewById(R.id.title_right_btn).performClick();
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), remove.getString(R.string.ok));
        AppTestSupport.waitUntil(remove::isFinishing);
        assertFalse(members().contains("\"name\":\"Zhou Lei\""));
        AppTestSupport.waitUntil(() -> !AppTestSupport.screenText(list).contains("Zhou Lei"));

        // The members who never signed in: the parent and the child.
        AppTestSupport.clickText(list.getWindow().getDecorView(), "2 not active yet");
        final GroupUnActiveMember inactive = Robolectric.buildActivity(GroupUnActiveMember.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(inactive).contains("Wang Fang"));
        String text = AppTestSupport.screenText(inactive);
        // The teacher, who has signed in, must not be listed.
        assertTrue(text, text.contains("Wang Xiaoyu") && !text.contains("Li Ming"));
    }
}
