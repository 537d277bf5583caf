package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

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
    public void timetable() throws Exception {
        AppTestSupport.call("teacher", "teach123", "/rest/category/add.json",
                "{\"items\":[{\"name\":\"Maths\",\"type\":\"2\",\"groupId\":\"2002\"}]}");
        final Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");
        main.findViewById(R.id.title_right_img_btn).performClick();
        final SearchInGroupBaseInfo info = Robolectric.buildActivity(SearchInGroupBaseInfo.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppTestSupport.clickItem(info, "Timetable");
        Intent tt = shadowOf(info).getNextStartedActivity();
        System.out.println("TT " + tt + " " + tt.getExtras());
        final GroupTimeTable table = Robolectric.buildActivity(GroupTimeTable.class, tt).setup().get();
        System.out.println("SCREEN\n" + AppTestSupport.screenText(table));
        table.findViewById(R.id.title_right_img_btn).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(table).getNextStartedActivityForResult();
        System.out.println("EDIT " + edit.intent + " " + edit.intent.getExtras());
        final GroupTimeTable editor = Robolectric.buildActivity(GroupTimeTable.class, edit.intent).setup().get();
        TableLayout t = (TableLayout) editor.findViewById(R.id.screens_groups_table);
        ((TableRow) t.getChildAt(1)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        System.out.println("PICK " + pick.intent + " " + pick.intent.getExtras());
        final SelectCourse course = Robolectric.buildActivity(SelectCourse.class, pick.intent).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(course).contains("Maths"));
        System.out.println("SCREEN\n" + AppTestSupport.screenText(course));
        AppTestSupport.clickItem(course, "Maths");
        System.out.println("RESULT " + shadowOf(course).getResultCode() + " " + shadowOf(course).getResultIntent().getExtras());
        shadowOf(editor).receiveResult(pick.intent, shadowOf(course).getResultCode(), shadowOf(course).getResultIntent());
        editor.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(() -> editor.isFinishing());
        shadowOf(table).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(table).contains("Maths"));
        System.out.println("SCREEN\n" + AppTestSupport.screenText(table));
    }
}
