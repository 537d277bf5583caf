/*
 * Exercises the settings screen from a logged-in teacher's Main, in order. It switches off sound
 * and vibration, checks for updates and clears cached files. It also reorders groups by dragging,
 * edits the user's name and logs out. A cards row pointing at an old cache file is inserted
 * beforehand, so clearing data has something to delete. Each step waits on its own sign of
 * completion before the next one starts. Logout has to come last because it sends the screen to
 * Login.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.ui.view.CountEditTextView;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Presses OK in the most recently shown dialog. Clearing data and logging out both ask for
     * confirmation this way.
     */
    private static void confirm(Settings settings) {
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.ok));
    }

    @Test
    public void soundVibrateUpdatesOldFilesGroupOrderAndLogout() throws Exception {
        // The new group gives the teacher a second group to reorder. The order screen waits for
        // exactly two rows.
        AppTestSupport.call("teacher", "teach123", "/rest/group/add.json",
                "{\"groups\":[{\"name\":\"Grade 3 Class 3\",\"type\":\"2\"}]}");
        Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("teacher", "teach123")).setup().get();
        final String me = UserInfo.getInstance().getUserId();
        // A file kept from a message of two months ago.
        File old = new File(main.getCacheDir(), "old.jpg");
        try (FileOutputStream out = new FileOutputStream(old)) {
            // 2048 zero bytes, so the file has a size for the cache to count.
            out.write(new byte[2048]);
        }
        ContentValues row = new ContentValues();
        row.put("userId", me);
        row.put("msgId", "1");
        row.put("lUri", old.getPath());
        // The row is dated 60 days back: 60L × 24 × 3600 × 1000 = 5,184,000,000 ms. That is above
        // the int range, so the first factor is a long.
        row.put("cTime", System.currentTimeMillis() - 60L * 24 * 3600 * 1000);
        // The row is tied to the current user and points its local uri at the file, which is how
        // clearing data can find the file.
        main.getContentResolver().insert(DbTables.CardsProvider.CONTENT_URI, row);

        main.findViewById(R.id.setting_item).performClick();
        final Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity())
                .setup().get();

        ((CheckBox) settings.findViewById(R.id.chk_is_sound_on)).setChecked(false);
        ((CheckBox) settings.findViewById(R.id.chk_is_vibrate_on)).setChecked(false);
        // Unchecking the boxes must already have stored both preferences as off for this user.
        assertFalse(UserPrefs.isSoundOn(settings, me) || UserPrefs.isVibrateOn(settings, me));

        settings.findViewById(R.id.check_update_layout).performClick();
        // The update check answers asynchronously, so the test waits for any toast before
        // comparing its text.
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(settings.getString(R.string.settings_no_version_update), ShadowToast.getTextOfLatestToast());

        final TextView cacheSize = (TextView) settings.findViewById(R.id.clear_data);
        // The cache size text is filled in asynchronously. Clearing starts only once it has been
        // shown.
        AppTestSupport.waitUntil(() -> cacheSize.length() > 0);
        settings.findViewById(R.id.clear_data_layout).performClick();
        confirm(settings);
        AppTestSupport.waitUntil(() -> !old.exists());

        settings.findViewById(R.id.group_manger_layout).performClick();
        final GroupManagerDrag order = Robolectric.buildActivity(GroupManagerDrag.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) order.findViewById(R.id.list);
        AppTestSupport.waitUntil(() -> list.getChildCount() == 2);
        // A long press on the second group, then the finger moves up onto the first.
        View second = list.getChildAt(1);
        String moved = ((TextView) second.findViewById(android.R.id.text1)).getText().toString();
        // Long-pressing row 1 starts the drag. A move and then a release 5 px below the top of row
        // 0 drop the row there.
        list.getOnItemLongClickListener().onItemLongClick(list, second, 1, 1);
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, list.getChildAt(0).getTop() + 5, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, list.getChildAt(0).getTop() + 5, 0));
        order.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(order::isFinishing);
        JsonArray groups = AppTestSupport.call("teacher", "teach123", "/rest/group/query/user/1001.json", null)
                .getAsJsonArray("groups");
        // -1 stays if the moved group is not in the server's list, so the check below then fails.
        int sort = -1;
        for (int i = 0; i < groups.size(); i++) {
            if (moved.equals(groups.get(i).getAsJsonObject().get("name").getAsString())) {
                sort = groups.get(i).getAsJsonObject().get("sort").getAsInt();
            }
        }
        // The dragged group now has sort 1, so it sits first.
        assertEquals(1, sort);

        // The name row opens the name editor; the saved name shows in its place.
        settings.findViewById(R.id.user_name).performClick();
        Intent nameIntent = shadowOf(settings).getNextStartedActivity();
        final EditUserName name = Robolectric.buildActivity(EditUserName.class, nameIntent).setup().get();
        ((CountEditTextView) name.findViewById(R.id.edit)).getEditText().setText("Li Ming Sr");
        name.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(name::isFinishing);
        // Robolectric does not deliver activity results by itself. The editor's result code and
        // intent are fed back to settings by hand.
        shadowOf(settings).receiveResult(nameIntent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals("Li Ming Sr", ((TextView) settings.findViewById(R.id.name)).getText().toString());

        settings.findViewById(R.id.logout).performClick();
        confirm(settings);
        AppTestSupport.waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // Logging out must also clear the stored login, not only open the Login screen.
        assertFalse(DbSqlUtils.LoginChecker.isLoggedIn(settings));
    }
}
