/*
 * Drives a full sign-in and sign-out in a teacher's group, using a simulated location fix and a
 * shadowed geocoder. Sending a sign-in (type 1033) is refused until a place is chosen. A place is
 * then picked from the geocoder's list, and the sent message carries that place's name and
 * coordinates. The sign-in card leads to the places map and the sign-in history. A sign-out far
 * from the sign-in is refused, and a near one is kept as a child of the sign-in. The map then gets
 * a second mark.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcelable;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.logic.model.CompactInfoSource;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInTest.DeviceGeocoder.class)
public class SignInTest {

    /** The device's geocoder service: the addresses it knows, given to every Geocoder (Robolectric's keeps them per instance). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {

        /**
         * Static, so every Geocoder sees the same list. Addresses accumulate in the order `add` is
         * called.
         */
        private static final List<Address> ADDRESSES = new ArrayList<>();

        /**
         * Each address gets the name as its feature name and one address line, "<name>, Hangzhou",
         * plus the given coordinates.
         */
        static void add(String name, double latitude, double longitude) {
            Address address = new Address(Locale.US);
            address.setFeatureName(name);
            address.setAddressLine(0, name + ", Hangzhou");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            ADDRESSES.add(address);
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates given. It returns the first maxResults addresses in
            // insertion order, as a new list. For example, with four added and maxResults 3, it
            // returns the first three.
            return new ArrayList<>(ADDRESSES.subList(0, Math.min(maxResults, ADDRESSES.size())));
        }
    }

    @Test
    public void teacherSignsInWhereHeIsThenSeesHisSignIns() throws Exception {
        // Location access is granted before any screen asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        final Main main = AppTestSupport.openGroup("teacher", "teach123", "Grade 3 Class 1");

        // The helper returns a publish screen for message type 1033.
        final PublishMessage sign = Publishing.publish("1033");
        ((TextView) sign.findViewById(R.id.text)).setText("Arrived for the trip");
        // No fix yet: the sign-in waits for one.
        sign.findViewById(R.id.title_right_img_btn).performClick();
        // No fix has been simulated yet, so no place can be chosen and sending only shows the
        // select-address toast.
        assertEquals(sign.getString(R.string.please_select_sign_address), ShadowToast.getTextOfLatestToast());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2741);
        here.setLongitude(120.1551);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        // The two places are added only after the fix. The nearby list reads them when it is
        // opened below.
        DeviceGeocoder.add("West Lake", 30.2590, 120.1480);
        DeviceGeocoder.add("Broken Bridge", 30.2630, 120.1520);

        // The places around the fix, from the geocoder; the one tapped is where the sign-in is sent from.
        sign.findViewById(R.id.sign_address_item).performClick();
        final BaseSearchLocation nearby = Publishing.next(sign);
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(nearby).contains("Broken Bridge"));
        // A row shows the feature name, then the address line built in `add`.
        assertTrue(AppTestSupport.listText(nearby).contains("West Lake\nWest Lake, Hangzhou\n"));
        AppTestSupport.clickItem(nearby, "Broken Bridge");
        Publishing.back(sign, nearby);
        assertEquals("Broken Bridge", ((TextView) sign.findViewById(R.id.address_value)).getText().toString());
        // The send button takes one press a second.
        final long later = System.currentTimeMillis() + 1000;
        AppTestSupport.waitUntil(() -> System.currentTimeMillis() > later);
        sign.findViewById(R.id.title_right_img_btn).performClick();
        // Exactly one 1033 message reaches the server, read back through `Publishing.sent`.
        AppTestSupport.waitUntil(() -> Publishing.sent("1033").size() == 1);
        JsonObject sent = Publishing.sent("1033").get(0).getAsJsonObject();
        JsonObject place = sent.getAsJsonArray("positions").get(0).getAsJsonObject();
        assertEquals("Broken Bridge", place.get("name").getAsString());
        // The sent position uses the tapped place's coordinates (30.2630, 120.1520), not the fix's
        // (30.2741, 120.1551). The tolerance is 0.0001.
        assertEquals(30.2630, place.get("latitude").getAsDouble(), 0.0001);
        assertEquals(120.1520, place.get("longitude").getAsDouble(), 0.0001);

        // The card opens the places signed at; from there the history of the sign-ins.
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(main).contains("Arrived for the trip"));
        AppTestSupport.clickItem(main, "Arrived for the trip");
        final ViewLocations places = Publishing.next(main);
        // Its caption tells when and where the sign-in was made.
        String caption = AppTestSupport.screenText(places);
        // `(?s)` lets `.*` cross lines. One whole line must read "In at", then a time with
        // minutes, then ", Broken Bridge".
        assertTrue(caption, caption.matches("(?s).*\nIn at [^\n]*\\d:\\d\\d[^\n]*, Broken Bridge\n.*"));
        places.findViewById(R.id.title_right_btn).performClick();
        final SignInHistory history = Publishing.next(places);
        final ListView signIns = (ListView) history.findViewById(R.id.list);
        // The row count must equal the list's headers plus one, that is, exactly one sign-in row.
        AppTestSupport.waitUntil(() -> signIns.getAdapter() != null
                && signIns.getAdapter().getCount() == signIns.getHeaderViewsCount() + 1);
        // The history shows the server's createTime of the sent sign-in.
        assertTrue(AppTestSupport.listText(history).contains(sent.get("createTime").getAsString()));


        // The card's "Sign out" opens the message, whose own "Sign out" asks where; a place more
        // than 500 from the sign-in's is refused and nothing is sent.
        DeviceGeocoder.add("Staff room", 30.2632, 120.1521);
        // "Far gate" is about 4.1 km north and 4.6 km east of Broken Bridge, roughly 6 km away.
        // "Staff room" is about 24 m from it.
        DeviceGeocoder.add("Far gate", 30.3000, 120.2000);
        AppTestSupport.clickText(main.getWindow().getDecorView(), main.getString(R.string.sign_out));
        final ViewMessage view = Publishing.next(main);
        AppTestSupport.clickText(view.getWindow().getDecorView(), view.getString(R.string.sign_out));
        final BaseSearchLocation far = Publishing.next(view);
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(far).contains("Far gate"));
        AppTestSupport.clickItem(far, "Far gate");
        Publishing.back(view, far);
        assertEquals(view.getString(R.string.sign_out_fail_toast), ShadowToast.getTextOfLatestToast());
        // The refused sign-out added no child to the sign-in.
        assertEquals(0, Publishing.sent("1033").get(0).getAsJsonObject().get("childCount").getAsInt());
        // Signing out a few metres away is kept under the sign-in, whose map then shows it.
        AppTestSupport.clickText(view.getWindow().getDecorView(), view.getString(R.string.sign_out));
        final BaseSearchLocation near = Publishing.next(view);
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(near).contains("Staff room"));
        AppTestSupport.clickItem(near, "Staff room");
        Publishing.back(view, near);
        // The wait lasts until the latest dialog is no longer showing.
        AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, Publishing.sent("1033").size());
        // Still only one top-level 1033 message, now with one child: the sign-out.
        assertEquals(1, Publishing.sent("1033").get(0).getAsJsonObject().get("childCount").getAsInt());
        final ListView feed = (ListView) main.findViewById(R.id.content_frame).findViewById(android.R.id.list);
        // The first feed item after the headers is the sign-in. Its locations grow to two once the
        // sign-out arrives.
        AppTestSupport.waitUntil(() -> ((CompactInfoSource) feed.getAdapter().getItem(feed.getHeaderViewsCount()))
                .getLocations().size() == 2);
        AppTestSupport.clickItem(main, "Arrived for the trip");
        Parcelable[] marks = Publishing.next(main).getIntent().getParcelableArrayExtra("locations");
        assertEquals(2, marks.length);
        String out = ((cn.soldalix.groups.logic.model.Location) marks[1]).getAddress();
        // Mark 1 is the sign-out. Its address reads "Out at", then a time, then ", Staff room".
        assertTrue(out, out.matches("Out at [^\n]*\\d:\\d\\d[^\n]*, Staff room"));
    }
}
