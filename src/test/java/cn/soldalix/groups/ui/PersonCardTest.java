/*
 * Works through the screens around a person's card in a group: renaming a member from the member
 * list, editing the class teacher's subjects, opening the user's space, and two screens built
 * straight from hand-made intents. Each step drives the UI, then checks the result on screen and,
 * where it is stored, through the REST API queried as the parent. Every screen is built from the
 * intent the previous click started, so each step depends on the click just before it. The helpers
 * share that pattern: save drives an editor to completion, and subjects and ticked read back the
 * server's list and the picker's ticks.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.groups.ui.view.CountEditTextView;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class PersonCardTest {

    /** Types the text into an editor screen and saves it; waits until the editor closes. */
    private static Activity save(Class<? extends Activity> editor, Intent intent, String text) throws Exception {
        final Activity edit = Robolectric.buildActivity(editor, intent).setup().get();
        ((CountEditTextView) edit.findViewById(R.id.edit)).getEditText().setText(text);
        // The title's right button saves on these editors, and waiting for isFinishing confirms
        // the save went through. The finished activity is returned so a caller can hand it on, as
        // the Publishing.back call below does.
        edit.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(() -> edit.isFinishing());
        return edit;
    }

    /** The subjects the server keeps for the class teacher, as the member list gives them. */
    private static String subjects() throws Exception {
        // Joins the obj of each metaDatas entry of user 1001's relation, each with a trailing
        // space, in the server's order. For example, with Science and Art saved this gives
        // "Science Art ", the format the assertions use.
        StringBuilder names = new StringBuilder();
        for (JsonElement m : AppTestSupport.call("parent", "parent123", "/rest/group/query/member/100002.json", null)
                .getAsJsonArray("relations")) {
            JsonObject relation = m.getAsJsonObject();
            // A relation without metaDatas adds nothing, so a teacher with no subjects yields an
            // empty string.
            if ("1001".equals(relation.get("userId").getAsString()) && relation.has("metaDatas")) {
                for (JsonElement course : relation.getAsJsonArray("metaDatas")) {
                    // Entries whose status is d are left out, so a removed subject does not count
                    // even while the reply still carries it.
                    if (!"d".equals(course.getAsJsonObject().get("status").getAsString())) {
                        names.append(course.getAsJsonObject().get("obj").getAsString()).append(' ');
                    }
                }
            }
        }
        return names.toString();
    }

    /** The ticked rows of a picker's list, each followed by a space. */
    private static String ticked(Activity picker) {
        StringBuilder names = new StringBuilder();
        // Takes the first ListView under the decor view and builds every row fresh from the
        // adapter, so rows that are off screen are read too. Only CheckedTextView rows that report
        // themselves checked are kept.
        ListView list = PraxisAnswerTest.find(picker.getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof CheckedTextView && ((CheckedTextView) row).isChecked()) {
                names.append(((CheckedTextView) row).getText()).append(' ');
            }
        }
        return names.toString();
    }

    /** Opens the subjects taught from the user's card, ticks or unticks the subject and saves. */
    private static Activity toggleSubject(Activity mine, String subject) throws Exception {
        // Opens the subject picker from the card and taps one subject, but does not save. The
        // picker is returned so the caller can press its save button. The wait is needed because
        // the subjects appear only once the list has filled.
        AppTestSupport.clickText(mine.getWindow().getDecorView(), "Subject taught");
        final Activity courses = Robolectric.buildActivity(EditTeacherCourse.class, shadowOf(mine).getNextStartedActivity())
                .setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(courses).contains(subject));
        AppTestSupport.clickItem(courses, subject);
        return courses;
    }

    @Test
    public void aManagerRenamesAMemberSetsOwnSubjectsAndPositionAndOpensOwnSpace() throws Exception {
        // The teacher's post gives the user's space, opened near the end, something to show.
        AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"groupId\":\"100002\",\"content\":\"Library books are due\"}");
        // Three subjects of type 2 in group 2002, which become the choices the subject picker
        // offers.
        AppTestSupport.call("teacher", "teach123", "/rest/category/add.json", "{\"items\":[{\"name\":\"Science\",\"type\":\"2\","
                + "\"groupId\":\"2002\"},{\"name\":\"Art\",\"type\":\"2\",\"groupId\":\"2002\"},{\"name\":\"PE\",\"type\":\"2\","
                + "\"groupId\":\"2002\"}]}");
        Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");
        // The right title button on Main starts the group's home, SearchInGroupBaseInfo.
        main.findViewById(R.id.title_right_img_btn).performClick();
        final Activity home = Robolectric.buildActivity(SearchInGroupBaseInfo.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // A member's card, from the member list: a parent with her child.
        AppTestSupport.clickItem(home, "Add members");
        final Activity members = Robolectric.buildActivity(GroupMembers.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(members).contains("Wang Fang"));
        AppTestSupport.clickItem(members, "Wang Fang");
        final Activity card = Robolectric.buildActivity(PersonInfo.class, shadowOf(members).getNextStartedActivity())
                .setup().get();
        // The card lists the child under Student, which confirms that the parent's card was
        // opened.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(card).contains("Student\nWang Xiaoyu"));
        card.findViewById(R.id.nick_name_layout).performClick();
        save(EditGroupNickName.class, shadowOf(card).getNextStartedActivity(), "Mrs Wang");
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(card).contains("Name in group\nMrs Wang"));
        // The server must agree with the card: in the member list read as the parent, user 1002's
        // relation carries the new name.
        String name = null;
        for (JsonElement m : AppTestSupport.call("parent", "parent123", "/rest/group/query/member/100002.json", null)
                .getAsJsonArray("relations")) {
            JsonObject relation = m.getAsJsonObject();
            if ("1002".equals(relation.get("userId").getAsString())) {
                name = relation.get("name").getAsString();
            }
        }
        assertEquals("Mrs Wang", name);

        // The class teacher's own card, from "My info in this group" on the group's home: the subjects taught.
        home.findViewById(R.id.person_info_edit).performClick();
        final Activity mine = Robolectric.buildActivity(UserInfoInGroup.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        // Science and Art are ticked in one visit and saved. The card then joins them with a
        // comma, and the server holds the same two.
        final Activity courses = toggleSubject(mine, "Science");
        AppTestSupport.clickItem(courses, "Art");
        courses.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(courses::isFinishing);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(mine).contains("Subject taught\nScience,Art"));
        assertEquals("Science Art ", subjects());
        // Opened again, the subjects taught are ticked: PE ticked as well is added alone, Art unticked removed alone.
        final Activity more = toggleSubject(mine, "PE");
        assertEquals("Science Art PE ", ticked(more));
        more.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(mine).contains("Subject taught\nScience,Art,PE"));
        assertEquals("Science Art PE ", subjects());
        // Tapping Art a second time unticks it, leaving Science and PE both on the card and on the
        // server.
        final Activity fewer = toggleSubject(mine, "Art");
        fewer.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(mine).contains("Subject taught\nScience,PE"));
        assertEquals("Science PE ", subjects());

        // The user's space: what they posted in the group; its title button opens the card.
        AppTestSupport.clickItem(home, "Mine");
        final Activity space = Robolectric.buildActivity(PersonSpace.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        // The space shows the post sent at the start, with its sender Li Ming.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(space).contains("Library books are due"));
        assertTrue(AppTestSupport.screenText(space).contains("Li Ming\n"));
        space.findViewById(R.id.title_right_img_btn).performClick();
        // The space's title button must start PersonInfo for the user's own id, 1001.
        Intent back = shadowOf(space).getNextStartedActivity();
        assertEquals(PersonInfo.class.getName(), back.getComponent().getClassName());
        assertEquals("1001", back.getStringExtra("contact_id"));

        // Started by no screen of the app: the user's info in a group, and the name given to a person.
        Intent myInfo = new Intent(main, SetMyInfoInGroup.class).putExtra("group_id", "2002")
                .putExtra("group_number", "100002");
        final Activity set = Robolectric.buildActivity(SetMyInfoInGroup.class, myInfo).setup().get();
        AppTestSupport.clickText(set.getWindow().getDecorView(), "Position");
        // Peek, rather than get, leaves the editor's intent queued for save to build it. The
        // finished editor is then given to Publishing.back, after which the screen must list the
        // new position under the name.
        Publishing.back(set, save(EditGroupJob.class, shadowOf(set).peekNextStartedActivity(), "Head teacher"));
        assertTrue(AppTestSupport.screenText(set).contains("Name in group\nLi Ming\nPosition\nHead teacher\n"));
        // The memo name for user 1002 is checked on a freshly built PersonMemoInfo, so it must
        // have been stored and not only shown on the first screen.
        Activity memo = Robolectric.buildActivity(PersonMemoInfo.class, PersonMemoInfo.newIntent(main, "1002")).setup().get();
        AppTestSupport.clickText(memo.getWindow().getDecorView(), memo.getString(R.string.screens_groups_memo_name));
        save(EditSingleText.class, shadowOf(memo).getNextStartedActivity(), "Xiaoyu's mum");
        final Activity again = Robolectric.buildActivity(PersonMemoInfo.class, PersonMemoInfo.newIntent(main, "1002"))
                .setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(again).contains("Xiaoyu's mum"));
    }
}
