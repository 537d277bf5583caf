/*
 * Checks that a course a teacher puts in a timetable cell reaches the class. A category named
 * Maths is first added through the server. The UI then goes from Main to the group's home and to
 * the timetable. From there a second GroupTimeTable is started for result as the editor, and
 * SelectCourse is opened for one cell. Each child's result code and intent are passed to its
 * parent's shadow with receiveResult. The cell is then checked both on screen and from the server,
 * read as the parent.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

    @Test
    public void aManagerPutsACourseInACellAndTheClassSeesIt() throws Exception {
        AppTestSupport.call("teacher", "teach123", "/rest/category/add.json",
                "{\"items\":[{\"name\":\"Maths\",\"type\":\"2\",\"groupId\":\"2002\"}]}");
        Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");
        main.findViewById(R.id.title_right_img_btn).performClick();
        Activity home = Robolectric.buildActivity(SearchInGroupBaseInfo.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppTestSupport.clickItem(home, "Timetable");
        final Activity table = Robolectric.buildActivity(GroupTimeTable.class, shadowOf(home).getNextStartedActivity())
                .setup().get();

        table.findViewById(R.id.title_right_img_btn).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(table).getNextStartedActivityForResult();
        // The editor is the same activity class, built from the intent the viewer started for a
        // result.
        final Activity editor = Robolectric.buildActivity(GroupTimeTable.class, edit.intent).setup().get();
        TableLayout cells = (TableLayout) editor.findViewById(R.id.screens_groups_table);
        // Monday, first lesson.
        ((TableRow) cells.getChildAt(1)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        final Activity courses = Robolectric.buildActivity(SelectCourse.class, pick.intent).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(courses).contains("Maths"));
        AppTestSupport.clickItem(courses, "Maths");
        // Hands the picker's result code and intent to the editor, as if the picker had returned
        // to it. Without this the editor would never learn the chosen course.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(courses).getResultCode(), shadowOf(courses).getResultIntent());
        editor.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(() -> editor.isFinishing());

        // Same hand-back one level up, so the viewing table reloads with the saved cell.
        shadowOf(table).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        TableLayout shown = (TableLayout) table.findViewById(R.id.screens_groups_table);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(table).contains("Maths"));
        // Row 1, column 1 is the cell clicked in the editor, so the course must show at that exact
        // position.
        assertEquals("Maths", ((android.widget.TextView) ((TableRow) shown.getChildAt(1)).getChildAt(1)).getText().toString());
        // Reading as the parent shows the class sees the change, not only the teacher who made it.
        JsonObject cell = AppTestSupport.call("parent", "parent123", "/rest/category/query/timetable.json?ts=0&groupId=2002",
                null).getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("Maths", cell.get("name").getAsString());
        assertEquals(1, cell.get("id").getAsInt());
        assertEquals(1, cell.get("parentId").getAsInt());
    }
}
