/*
 * Checks where the start screen leads. With the server up and no login, Welcome starts the login
 * screen and then the user guide once 1.6 s of main-looper time pass. After a login is stored, a
 * fresh Welcome starts Main and then the guide.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import cn.soldalix.groups.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void freshInstallOpensLoginThenTheGuideAndAStoredLoginOpensMain() throws Exception {
        AppTestSupport.startServer();
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        // Moves the main looper's clock forward 1.6 s, so Welcome's delayed start runs.
        ShadowLooper.idleMainLooper(1600, java.util.concurrent.TimeUnit.MILLISECONDS);

        // The most recent start comes first: the guide opens on top of the login screen.
        Intent guide = shadowOf(welcome).getNextStartedActivity();
        assertEquals(UserGuide.class.getName(), guide.getComponent().getClassName());
        Intent login = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());

        // Stores a login before the second Welcome is built, so it takes the Main path.
        AppTestSupport.login("teacher", "teach123");
        welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        ShadowLooper.idleMainLooper(1600, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The guide, never gone through, opens again on top.
        assertEquals(UserGuide.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // The older start, under the guide, is Main in place of the login screen.
        assertEquals(Main.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
