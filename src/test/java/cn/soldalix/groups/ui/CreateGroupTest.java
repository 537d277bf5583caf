/*
 * Drives the drawer's add screen to create a plain group, an activity group and a class. The
 * `create` helper checks the empty-name error, submits the name, and returns the intent of the
 * next screen. Server queries confirm each group's stored name and type. The class continues
 * through ApplyJoinClass, where a campus is picked before submitting.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.extend.school.ui.ApplyJoinClass;
import cn.soldalix.groups.extend.school.ui.SelectCampus;
import cn.soldalix.groups.ui.view.CountEditTextView;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CreateGroupTest {

    /**
     * Opens the add screen from the drawer, then the create form behind the row of this kind
     * ("class", "activity_group", "group"), and submits the name; returns the next screen.
     */
    private static Intent create(Main main, String kind, String name) throws Exception {
        main.findViewById(R.id.screens_home_add_group).performClick();
        final AddGroup entry = Robolectric.buildActivity(AddGroup.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // Each row on the add screen is tagged with its kind, so the row is found by tag rather
        // than by label.
        entry.getWindow().getDecorView().findViewWithTag(kind).performClick();
        final CreateGroup form = Robolectric.buildActivity(CreateGroup.class,
                shadowOf(entry).getNextStartedActivity()).setup().get();
        // Submitting before typing a name must only raise the empty-name toast.
        form.findViewById(R.id.title_right_img_btn).performClick();
        assertEquals(form.getString(R.string.add_group_entry_err_empty_create_group_name),
                ShadowToast.getTextOfLatestToast());
        ((CountEditTextView) form.findViewById(R.id.edit)).getEditText().setText(name);
        form.findViewById(R.id.title_right_img_btn).performClick();
        // Polls because the next screen starts only after the server answers.
        AppTestSupport.waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        if (!"class".equals(kind)) {
            // The new group's broadcast closes the add screen.
            AppTestSupport.waitUntil(entry::isFinishing);
        }
        // Taking the intent here removes it from the form's queue of started activities.
        return shadowOf(form).getNextStartedActivity();
    }

    /**
     * Reads the group as the teacher and returns the first entry of `groups`.
     */
    private static JsonObject group(String number) throws Exception {
        return AppTestSupport.call("teacher", "teach123", "/rest/group/query/" + number + ".json", null)
                .getAsJsonArray("groups").get(0).getAsJsonObject();
    }

    @Test
    public void drawerAddOpensTheFormsForAGroupAnActivityGroupAndAClass() throws Exception {
        final Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("teacher", "teach123")).setup().get();
        // A non-empty title shows Main has loaded before the drawer is used.
        AppTestSupport.waitUntil(() -> ((TextView) main.findViewById(R.id.title_text_1)).length() > 0);

        Intent members = create(main, "group", "Chess club");
        assertEquals(AddMembers.class.getName(), members.getComponent().getClassName());
        JsonObject chess = group(members.getStringExtra("group_number"));
        assertEquals("Chess club", chess.get("name").getAsString());
        // The server stores this plain group with type "1".
        assertEquals("1", chess.get("type").getAsString());

        members = create(main, "activity_group", "Spring outing");
        JsonObject outing = group(members.getStringExtra("group_number"));
        assertEquals("Spring outing", outing.get("name").getAsString());
        // The activity group is stored with type "19".
        assertEquals("19", outing.get("type").getAsString());

        Intent apply = create(main, "class", "Grade 4 Class 1");
        assertEquals(ApplyJoinClass.class.getName(), apply.getComponent().getClassName());
        final ApplyJoinClass applyClass = Robolectric.buildActivity(ApplyJoinClass.class, apply).setup().get();
        // The rows: the class's name, then its campus.
        ((ViewGroup) applyClass.findViewById(R.id.container)).getChildAt(1).performClick();
        Intent pick = shadowOf(applyClass).getNextStartedActivity();
        final SelectCampus campus = Robolectric.buildActivity(SelectCampus.class, pick).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(campus).contains("Sunshine Primary School"));
        AppTestSupport.clickItem(campus, "Sunshine Primary School");
        // The picked campus is handed back by hand because the two screens are not linked;
        // RESULT_OK is passed directly, not taken from the picker.
        shadowOf(applyClass).receiveResult(pick, Activity.RESULT_OK, shadowOf(campus).getResultIntent());
        applyClass.findViewById(R.id.btn).performClick();
        AppTestSupport.waitUntil(applyClass::isFinishing);
        // The new class's number comes from the result intent ApplyJoinClass set before finishing.
        JsonObject made = group(shadowOf(applyClass).getResultIntent().getStringExtra("group_number"));
        assertEquals("Grade 4 Class 1", made.get("name").getAsString());
        // A class is stored with type "2" and with the chosen school's name.
        assertEquals("2", made.get("type").getAsString());
        assertEquals("Sunshine Primary School", made.get("schoolName").getAsString());
    }
}
