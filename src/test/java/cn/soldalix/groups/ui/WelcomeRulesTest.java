package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.hn.yhqjyj.R;

/** The start screen: it waits for the installed version's start-up work, and shows a cover in its time. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeRulesTest {

    private static void storedVersionCode(int code) {
        RuntimeEnvironment.getApplication().getSharedPreferences("default_v2", Context.MODE_MULTI_PROCESS).edit()
                .putInt("curr_version_code", code).commit();
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aCoverShowsInItsTimeAndAnOlderStoredVersionHoldsTheLaunchForUpToFiveRetries() {
        // A cached cover replaces the logo only between its start and end.
        long now = System.currentTimeMillis();
        String open = DateUtils.format(new Date(now - 3600000L));
        String close = DateUtils.format(new Date(now + 3600000L));
        cover(open, close);
        Welcome shown = Robolectric.buildActivity(Welcome.class).setup().get();
        assertEquals(View.GONE, shown.findViewById(R.id.logo).getVisibility());

        cover(DateUtils.format(new Date(now - 7200000L)), open);
        Welcome over = Robolectric.buildActivity(Welcome.class).setup().get();
        assertEquals(View.VISIBLE, over.findViewById(R.id.logo).getVisibility());

        // Only the launch finishes Welcome. The stored code catches up while it waits: the next
        // retry launches.
        storedVersionCode(0);
        Welcome caughtUp = Robolectric.buildActivity(Welcome.class).setup().get();
        idle(1600);
        assertFalse(caughtUp.isFinishing());
        storedVersionCode(1);
        idle(1500);
        assertTrue(caughtUp.isFinishing());

        // Never caught up: the launch comes after five retries, 1.5 s apart.
        storedVersionCode(0);
        Welcome stale = Robolectric.buildActivity(Welcome.class).setup().get();
        idle(1500 + 5 * 1500 - 100);
        assertFalse(stale.isFinishing());
        idle(200);
        assertTrue(stale.isFinishing());
    }

    private static void cover(String start, String end) {
        CacheHelper.saveCache(RuntimeEnvironment.getApplication(), "welcomeCoverFile", "welcomeCoverFile",
                JsonParser.parseString("{\"code\":1,\"items\":[{\"fileName\":\"spring\",\"startTime\":\"" + start
                        + "\",\"endTime\":\"" + end + "\"}]}"));
    }
}
