/*
 * Follows a newly registered account through the profile screens. The account first gets a name,
 * then a second user it created gets a birthday and a sex. Both users are set up through the
 * server before the first login. Main, on launch, opens the profile screen for whichever profile
 * is incomplete: first the account's own, then the child's. After each save, the profile screen
 * starts Main again. The stored values are read back from the server's "myself" query.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class SetUserInfoTest {

    @Test
    public void aNewAccountIsAskedForItsNameThenForTheChildsBirthdayAndSex() throws Exception {
        // Called without credentials to register the account by mobile number and password.
        AppTestSupport.call(null, null, "/rest/user/save.json",
                "{\"users\":[{\"mobile\":\"13900000010\",\"password\":\"pw10pw\"}]}");
        // As the new account, saves a second user with only a name. The returned id is later
        // expected as the child screen's "contact_id".
        String childId = AppTestSupport.call("13900000010", "pw10pw", "/rest/user/save.json",
                "{\"users\":[{\"name\":\"Zhou Xiaomi\"}]}").getAsJsonArray("users").get(0).getAsJsonObject()
                .get("id").getAsString();
        Main main = Robolectric.buildActivity(Main.class, AppTestSupport.login("13900000010", "pw10pw")).setup().get();
        // The account has no name yet, so the first Main sends it straight to the profile screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetUserInfo.class.getName(), intent.getComponent().getClassName());

        final SetUserInfo info = Robolectric.buildActivity(SetUserInfo.class, intent).setup().get();
        ((TextView) info.findViewById(R.id.nickname)).setText("Zhou Lan");
        info.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
        // Saving the name starts a new Main. That Main in turn opens the profile screen for the
        // child, whose sex is still missing.
        main = Robolectric.buildActivity(Main.class, shadowOf(info).getNextStartedActivity()).setup().get();
        JsonObject me = AppTestSupport.call("13900000010", "pw10pw", "/rest/user/query/myself.json", null);
        assertEquals("Zhou Lan", me.getAsJsonObject("userInfo").get("name").getAsString());

        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(childId, intent.getStringExtra("contact_id"));
        final SetUserInfo child = Robolectric.buildActivity(SetUserInfo.class, intent).setup().get();
        assertEquals("Zhou Xiaomi", ((TextView) child.findViewById(R.id.nickname)).getText().toString());
        child.findViewById(R.id.birthday_layout).performClick();
        // Opens the birthday picker and presses OK, which keeps the picker's preset date. Only the
        // presence of a birthday is checked later.
        AppTestSupport.clickText(child.findViewById(R.id.date_picker), child.getString(R.string.ok));
        // The child was created without a sex: the screen asks for it before saving.
        child.findViewById(R.id.title_right_img_btn).performClick();
        assertEquals(child.getString(R.string.please_input_sex), ShadowToast.getTextOfLatestToast());
        child.findViewById(R.id.sex_layout).performClick();
        // Picks "woman" in the sex dialog that the sex row opened.
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), child.getString(R.string.sex_woman));
        child.findViewById(R.id.title_right_img_btn).performClick();
        AppTestSupport.waitUntil(() -> shadowOf(child).peekNextStartedActivity() != null);
        Intent home = shadowOf(child).getNextStartedActivity();
        assertEquals(Main.class.getName(), home.getComponent().getClassName());
        // Both profiles are complete now: Main stays.
        assertFalse(Robolectric.buildActivity(Main.class, home).setup().get().isFinishing());
        JsonObject kid = AppTestSupport.call("13900000010", "pw10pw", "/rest/user/query/myself.json", null)
                .getAsJsonObject("userInfo").getAsJsonArray("students").get(0).getAsJsonObject();
        // After choosing "woman", the server stores sex 2 on the first student of the account.
        assertEquals(2, kid.get("sex").getAsInt());
        assertTrue(kid.has("birthday"));
    }
}
