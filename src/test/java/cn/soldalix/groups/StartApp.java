package cn.soldalix.groups;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.soldalix.groups.ui.Welcome;

/**
 * The start (README): opens the launcher activity under Robolectric with the manifest's application,
 * against the server named by -Dgroups.server (or an in-process stand-in), follows the screens it
 * opens and prints the one it reaches with what it shows. Run only on request (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("server: " + AppTestSupport.startServer());
        System.out.println("application: " + org.robolectric.RuntimeEnvironment.getApplication().getClass().getName());
        Activity screen = Robolectric.buildActivity(Welcome.class).setup().get();
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        // Welcome opens the next screen, then the user guide on top of it: the first start is the one
        // the app lands on.
        Intent next = null;
        for (Intent i = shadowOf(screen).getNextStartedActivity(); i != null; i = shadowOf(screen).getNextStartedActivity()) {
            next = i;
        }
        if (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        System.out.println("screen: " + screen.getClass().getName());
        System.out.println("shows:\n" + AppTestSupport.screenText(screen));
    }
}
