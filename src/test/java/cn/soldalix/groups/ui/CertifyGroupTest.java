/*
 * Follows a class manager asking a school to certify a new class group. The teacher first creates
 * Grade 4 Class 9 through the REST API. The test then goes from Main to the group's home, its info
 * screen, the school search and the found school, building each screen from the intent the one
 * before it started. Results between these screens are handed back by hand with receiveResult. At
 * the end the server must show the group's authStatus as 1.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class CertifyGroupTest {

    /**
     * Waits until the activity has started the given screen for a result, then takes that start
     * off the queue. Its intent builds the next screen, and it is also the request the result is
     * matched with when handed back.
     */
    private static ShadowActivity.IntentForResult started(final Activity from, final Class<?> screen) throws Exception {
        AppTestSupport.waitUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null
                && screen.getName().equals(shadowOf(from).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        return shadowOf(from).getNextStartedActivityForResult();
    }

    @Test
    public void aClassManagerFindsTheSchoolByNumberAndAsksItToCertifyTheClass() throws Exception {
        AppTestSupport.call("teacher", "teach123", "/rest/group/add.json",
                "{\"groups\":[{\"name\":\"Grade 4 Class 9\",\"type\":\"2\"}]}");
        Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 4 Class 9");
        main.findViewById(R.id.title_right_img_btn).performClick();
        Activity home = Robolectric.buildActivity(SearchInGroupBaseInfo.class, started(main, SearchInGroupBaseInfo.class).intent)
                .setup().get();
        home.findViewById(R.id.user_avatar).performClick();
        final Activity info = Robolectric.buildActivity(GroupInfo.class, started(home, GroupInfo.class).intent).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(info).contains("Certify with a school"));

        AppTestSupport.clickText(info.getWindow().getDecorView(), "Certify with a school");
        ShadowActivity.IntentForResult auth = started(info, SearchGroupAuth.class);
        final Activity search = Robolectric.buildActivity(SearchGroupAuth.class, auth.intent).setup().get();
        // Searching with the field empty only shows the search tip and starts nothing.
        search.findViewById(R.id.img_btn).performClick();
        assertEquals(search.getString(R.string.search_school_tip), ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.text)).setText("100001");
        // Searching by the school's number 100001 opens the found school's info screen.
        search.findViewById(R.id.img_btn).performClick();
        ShadowActivity.IntentForResult found = started(search, SearchGroupInfo.class);
        final Activity school = Robolectric.buildActivity(SearchGroupInfo.class, found.intent).setup().get();
        assertTrue(AppTestSupport.screenText(school).contains("Sunshine Primary School\n"));
        // Asking for certification finishes the school screen once the request is done, with its
        // progress dialog closed as the next check requires.
        school.findViewById(R.id.auth_item).performClick();
        AppTestSupport.waitUntil(() -> school.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The school's result goes back to the search screen, which then finishes with a result of
        // its own for the info screen.
        shadowOf(search).receiveResult(found.intent, shadowOf(school).getResultCode(), shadowOf(school).getResultIntent());
        assertTrue(search.isFinishing());
        shadowOf(info).receiveResult(auth.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(info).contains(info.getString(R.string.auth_wait_title)));

        // Reads group 100004 back from the server as the teacher; its authStatus must now be 1.
        JsonObject group = AppTestSupport.call("teacher", "teach123", "/rest/group/query/100004.json", null)
                .getAsJsonArray("groups").get(0).getAsJsonObject();
        assertEquals("1", group.get("authStatus").getAsString());
    }
}
