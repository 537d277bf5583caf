/*
 * Walks a teacher through changing the avatar, the name and the mobile number on the profile
 * screen, which is reached from the main screen's user area. Each child screen is built by
 * Robolectric from the intent the previous screen asked for, and its result is handed back by hand
 * with receiveResult. So the steps run in the same order each time: click, take the next started
 * intent, build or answer it, act, and return the result. Every change is checked on screen and
 * through the server's myself query. The drawer header is checked after the main screen is paused
 * and resumed, and the mobile change ends with the login screen being started.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.view.CountEditTextView;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Starts the screen the intent names, lets the test act on it and hands its result back. */
    private static Activity open(Activity from, Intent intent) throws Exception {
        // The class comes from the intent's component name, so the intent must be explicit;
        // asSubclass throws ClassCastException when the named class is not an activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start and resume and makes it visible, so the
        // returned screen is ready for clicks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void theAvatarTheNameAndTheMobileAreChangedFromTheProfile() throws Exception {
        ActivityController<Main> home = Robolectric.buildActivity(Main.class, AppTestSupport.login("teacher", "teach123"));
        Main main = home.setup().get();
        main.findViewById(R.id.user_info_layout).performClick();
        // The click on the user area only records an intent; the profile screen is built from it
        // here.
        final UserBaseInfo profile = (UserBaseInfo) open(main, shadowOf(main).getNextStartedActivity());
        String shown = AppTestSupport.screenText(profile);
        // The screen text is passed as the failure message, so a failed check shows what the
        // screen did contain.
        assertTrue(shown, shown.contains("Li Ming") && shown.contains("13800000001"));

        // Storage is reported as mounted before the avatar is tapped; the camera option then names
        // an output file that the test fills in.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        profile.findViewById(R.id.user_avatar).performClick();
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                profile.getString(R.string.capture_image));
        Intent camera = shadowOf(profile).getNextStartedActivity();
        // The camera intent names its output file in MediaStore.EXTRA_OUTPUT; the test takes the
        // camera's place by writing an 8 by 8 JPEG there.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A RESULT_OK with no data is returned for the camera, since the photo is already in the
        // output file; the crop screen that follows is answered the same way.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        // The crop screen writes over the photo; here it keeps it as it is.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, null);
        // The upload is seen only through the server, whose user record gains an avatar field.
        AppTestSupport.waitUntil(() -> AppTestSupport.call("teacher", "teach123", "/rest/user/query/myself.json", null)
                .getAsJsonObject("userInfo").has("avatar"));

        profile.findViewById(R.id.user_name).performClick();
        Intent nameIntent = shadowOf(profile).getNextStartedActivity();
        final Activity name = open(profile, nameIntent);
        ((CountEditTextView) name.findViewById(R.id.edit)).getEditText().setText("Li Ming Jr");
        // The right title button saves the new name and finishes the edit screen.
        name.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(name::isFinishing);
        // The edit screen's own result code and intent are passed on, so the profile receives
        // exactly what that screen returned.
        shadowOf(profile).receiveResult(nameIntent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals("Li Ming Jr", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals("Li Ming Jr", AppTestSupport.call("teacher", "teach123", "/rest/user/query/myself.json", null)
                .getAsJsonObject("userInfo").get("name").getAsString());
        // Back in the drawer, its header shows the new name and the new avatar.
        home.pause().resume();
        // The left title button opens the drawer, which is read only after the pause and resume
        // above.
        main.findViewById(R.id.title_left_img_btn).performClick();
        final ImageView logo = (ImageView) main.findViewById(R.id.logo);
        // The logo becomes a RoundedBitmapDrawable once the uploaded avatar has loaded, so the
        // drawable's type shows that the picture arrived.
        AppTestSupport.waitUntil(() -> logo.getDrawable() instanceof RoundedBitmapDrawable);
        assertEquals("Li Ming Jr", ((TextView) main.findViewById(R.id.user_name)).getText().toString());

        profile.findViewById(R.id.user_mobile).performClick();
        Intent mobileIntent = shadowOf(profile).getNextStartedActivity();
        final Activity mobile = open(profile, mobileIntent);
        ((TextView) mobile.findViewById(R.id.text)).setText("13700000001");
        ((TextView) mobile.findViewById(R.id.screens_home_code)).setText("1234");
        // The new number goes in text and the code in screens_home_code before the right title
        // button sends both.
        mobile.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(mobile::isFinishing);
        shadowOf(profile).receiveResult(mobileIntent, shadowOf(mobile).getResultCode(), shadowOf(mobile).getResultIntent());
        assertEquals("13700000001", AppTestSupport.call("teacher", "teach123", "/rest/user/query/myself.json", null)
                .getAsJsonObject("userInfo").get("mobile").getAsString());
        // A new mobile is a new login: the session ends and the login screen opens.
        AppTestSupport.waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        // peekNextStartedActivity above waits without taking the intent; this call takes it and
        // checks that it opens Login.
        assertEquals(Login.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
