package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void teacherSignsInWhereHeIsThenSeesHisSignIns() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        final Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");

        final PublishMessage sign = Publishing.publish("1033");
        ((TextView) sign.findViewById(R.id.text)).setText("Arrived for the trip");
        // No fix yet: the sign-in waits for one.
        sign.findViewById(R.id.title_right_img_btn).performClick();
        assertEquals(sign.getString(R.string.please_select_sign_address), ShadowToast.getTextOfLatestToast());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2741);
        here.setLongitude(120.1551);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        // The fix is looked up, and the send button takes one press a second.
        final long later = System.currentTimeMillis() + 1000;
        AppTestSupport.waitUntil(() -> System.currentTimeMillis() > later);
        sign.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(() -> Publishing.sent("1033").size() == 1);
        JsonObject sent = Publishing.sent("1033").get(0).getAsJsonObject();
        JsonObject place = sent.getAsJsonArray("positions").get(0).getAsJsonObject();
        assertEquals(30.2741, place.get("latitude").getAsDouble(), 0.0001);
        assertEquals(120.1551, place.get("longitude").getAsDouble(), 0.0001);

        // The card opens the places signed at; from there the history of the sign-ins.
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(main).contains("Arrived for the trip"));
        AppTestSupport.clickItem(main, "Arrived for the trip");
        final ViewLocations places = Publishing.next(main);
        places.findViewById(R.id.title_right_btn).performClick();
        final SignInHistory history = Publishing.next(places);
        final ListView signIns = (ListView) history.findViewById(R.id.list);
        AppTestSupport.waitUntil(() -> signIns.getAdapter() != null
                && signIns.getAdapter().getCount() == signIns.getHeaderViewsCount() + 1);
        assertTrue(AppTestSupport.listText(history).contains(sent.get("createTime").getAsString()));
    }
}
