/*
 * Walks the class home opened from the feed's title button. Its header shows the class name and
 * number, and its chat, avatar and add-members entries start Chat, GroupInfo and GroupMembers,
 * with the group number passed to GroupMembers. The same intent, pointed at SearchInGroup, checks
 * that screen's per-role counts and its name search. The tall screen qualifier gives the lists
 * room to lay out their rows.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class GroupHomeTest {

    @Test
    public void titleButtonOpensTheGroupHomeWithHeaderChatAndApps() throws Exception {
        final Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("teacher", "teach123"))
                .setup().get();
        final TextView title = (TextView) main.findViewById(R.id.title_text_1);
        // The title stays empty until the groups have loaded; clicking a list item before then
        // could miss it.
        AppTestSupport.waitUntil(() -> title.getText().length() > 0);
        AppTestSupport.clickItem(main, "Grade 3 Class 1");
        // No wait is needed here, because selecting the class sets the title during the click.
        assertEquals("Grade 3 Class 1", title.getText().toString());
        main.findViewById(R.id.title_right_img_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchInGroupBaseInfo.class.getName(), intent.getComponent().getClassName());

        SearchInGroupBaseInfo home = Robolectric.buildActivity(SearchInGroupBaseInfo.class, intent).setup().get();
        String text = AppTestSupport.screenText(home);
        // The name and the number must sit on consecutive lines of the header text.
        assertTrue(text, text.contains("Grade 3 Class 1\n100002\n"));

        home.findViewById(R.id.chat_item).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());

        home.findViewById(R.id.user_avatar).performClick();
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals(GroupInfo.class.getName(), info.getComponent().getClassName());

        AppTestSupport.clickItem(home, home.getString(R.string.main_right_menu_act_add_members));
        Intent members = shadowOf(home).getNextStartedActivity();
        assertEquals(GroupMembers.class.getName(), members.getComponent().getClassName());
        // The member list gets the group number through this extra.
        assertEquals("100002", members.getStringExtra("group_number"));

        // SearchInGroup, the older group home that nothing opens now, takes the same extras.
        intent.setClass(home, SearchInGroup.class);
        // After setClass the intent keeps every extra the home received; only the target component
        // changes.
        final SearchInGroup search = Robolectric.buildActivity(SearchInGroup.class, intent).setup().get();
        // The counts: a class counts its staff apart from parents and students.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(search).contains("Wang Xiaoyu")
                && AppTestSupport.screenText(search).contains("1 teachers 1 parents 1 students"));

        EditText box = (EditText) search.findViewById(R.id.text);
        box.setText("Wang");
        // The search is triggered through the keyboard's search action.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Both matching members must be listed in this order, and the teacher who does not match
        // must be left out.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(search).contains("Wang Fang\nWang Xiaoyu\n"));
        assertFalse(AppTestSupport.screenText(search).contains("Li Ming"));
    }
}
