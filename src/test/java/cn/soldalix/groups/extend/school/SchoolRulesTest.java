package cn.soldalix.groups.extend.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.extend.school.ui.AddClass;
import cn.soldalix.groups.extend.school.ui.ApplyJoinClass;
import cn.soldalix.groups.extend.school.ui.ClassInfo;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.hn.yhqjyj.R;

/** Finding, creating and joining classes; what a refused or empty reply shows. */
@RunWith(RobolectricTestRunner.class)
public class SchoolRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Types the text in the search field and taps the title bar's right button, which starts the
     * search.
     */
    private static void search(AddClass add, String text) {
        ((TextView) add.findViewById(R.id.edit)).setText(text);
        add.findViewById(R.id.title_right_img_btn).performClick();
    }

    /**
     * Runs the main looper until the latest toast shows the string resource. An earlier toast with
     * the same text would satisfy it at once, so the toasts are reset before each use.
     */
    private static void waitForToast(int id) throws Exception {
        AppTestSupport.waitUntil(() -> RuntimeEnvironment.getApplication().getString(id)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void classesAreFoundJoinedAndRefused() throws Exception {
        AppTestSupport.login("parent", "parent123");
        final AddClass add = Robolectric.buildActivity(AddClass.class, AddClass.createIntent(context)).setup().get();
        final ListView list = (ListView) add.findViewById(R.id.list);
        search(add, " ");
        // The hint toast is asserted without waiting on the looper, so a blank query is refused
        // synchronously.
        assertEquals(add.getString(R.string.screens_groups_add_class_hint), ShadowToast.getTextOfLatestToast());

        search(add, "Class");
        AppTestSupport.waitUntil(() -> list.getCount() == 2);
        String rows = AppTestSupport.listText(add);
        // Each row shows the class name on one line and its school on the next.
        assertTrue(rows, rows.contains("Grade 3 Class 2\nSunshine Primary School"));
        AppTestSupport.clickItem(add, "Grade 3 Class 2");
        Intent open = shadowOf(add).getNextStartedActivity();
        search(add, "Class 9");
        AppTestSupport.waitUntil(() -> list.getCount() == 0);
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());

        // The accepted application closes the class and then the search with the class.
        final ClassInfo info = Robolectric.buildActivity(ClassInfo.class, open).setup().get();
        info.findViewById(R.id.btn).performClick();
        AppTestSupport.waitUntil(info::isFinishing);
        assertEquals(add.getString(R.string.screens_groups_apply_sent), ShadowToast.getTextOfLatestToast());
        shadowOf(add).receiveResult(open, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        assertTrue(add.isFinishing());
        assertEquals("100003", shadowOf(add).getResultIntent().getStringExtra("group_number"));
        // The joined group is stored under userId 1002, the id this test expects for the parent
        // account.
        Cursor c = context.getContentResolver().query(DbTables.GroupContract.CONTENT_URI, null,
                "userId=? AND number=?", new String[]{"1002", "100003"}, null);
        assertEquals(1, c.getCount());
        c.close();

        // Creating a class with no campus, or applying to a class the server no longer has, is refused.
        ShadowToast.reset();
        ApplyJoinClass create = Robolectric.buildActivity(ApplyJoinClass.class,
                ApplyJoinClass.newIntent(context, "Grade 4 Class 9", null)).setup().get();
        create.findViewById(R.id.btn).performClick();
        waitForToast(R.string.action_failed);
        assertFalse(create.isFinishing());

        ShadowToast.reset();
        GroupInfo2 gone = GroupInfo2.parse("{\"id\":9999,\"number\":\"999999\",\"name\":\"Grade 9 Class 9\"}");
        ClassInfo goneInfo = Robolectric.buildActivity(ClassInfo.class, ClassInfo.createIntent(context, gone))
                .setup().get();
        goneInfo.findViewById(R.id.btn).performClick();
        waitForToast(R.string.action_failed);
        assertFalse(goneInfo.isFinishing());

    }
}
