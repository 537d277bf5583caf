/*
 * Checks that the tour link on Login, used without signing in, starts OVStart, and that the tour
 * shows the school together with a notice the teacher sent to group 100001 through the server API.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class GuestTourTest {

    @Test
    public void theTourLinkShowsTheOpenGroupsAndTheirMessagesWithoutAnAccount() throws Exception {
        // The notice is sent before Login is built, so it already exists when the tour loads.
        AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"groupId\":\"100001\",\"content\":\"Open day on Friday\"}");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.tour).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(OVStart.class.getName(), intent.getComponent().getClassName());

        final OVStart tour = Robolectric.buildActivity(OVStart.class, intent).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(tour).contains("Sunshine Primary School")
                && AppTestSupport.screenText(tour).contains("Open day on Friday"));
    }
}
