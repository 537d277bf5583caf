/*
 * Exercises the home screen's left drawer as the teacher. The title first shows the school, and
 * the open drawer lists the groups. Picking Grade 3 Class 1 changes the title and closes the
 * drawer, and the bell then starts NotifyList. Opening and closing are driven by calling
 * computeScroll inside the waits.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void drawerListsTheGroupsAndShowsThePickedOneThenItsNotices() throws Exception {
        final Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("teacher", "teach123"))
                .setup().get();
        final TextView title = (TextView) main.findViewById(R.id.title_text_1);
        // Schools (type "5") are listed first, so the school is shown at the start.
        AppTestSupport.waitUntil(() -> "Sunshine Primary School".equals(title.getText().toString()));

        main.findViewById(R.id.title_left_img_btn).performClick();
        // No frames are drawn here: the test steps the drawer's slide as drawing would.
        final DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Each poll advances the drawer's slide by one step before reading isDrawerOpened, so the
        // wait ends once the slide has finished.
        AppTestSupport.waitUntil(() -> {
            drawerLayout.computeScroll();
            return main.isDrawerOpened();
        });
        String drawer = AppTestSupport.screenText(main);
        assertTrue(drawer, drawer.contains("Sunshine Primary School") && drawer.contains("Li Ming"));

        ListView groups = (ListView) main.findViewById(R.id.left_menu).findViewById(R.id.list);
        // Rows are built through the adapter instead of read from children, so groups scrolled off
        // screen are found too; a matching row is clicked by its position.
        for (int i = 0; i < groups.getCount(); i++) {
            View row = groups.getAdapter().getView(i, null, groups);
            TextView name = (TextView) row.findViewById(R.id.title);
            if (name != null && "Grade 3 Class 1".equals(name.getText().toString())) {
                shadowOf(groups).performItemClick(i);
            }
        }
        // The title is checked straight after the click with no wait, so it must change in the
        // same call.
        assertEquals("Grade 3 Class 1", title.getText().toString());
        // Picking a group closes the drawer, and the close is stepped the same way as the opening.
        AppTestSupport.waitUntil(() -> {
            drawerLayout.computeScroll();
            return !main.isDrawerOpened();
        });

        // The bell (shown by no branch of Main today) opens the group's notices.
        main.findViewById(R.id.title_notify).performClick();
        Intent notices = shadowOf(main).getNextStartedActivity();
        assertEquals(NotifyList.class.getName(), notices.getComponent().getClassName());
    }
}
