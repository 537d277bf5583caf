/*
 * Drives a password reset from the login screen: the forget link must start ForgetPwd, and filling
 * it with a mobile number, code and a matching new password twice must land on Main. The server
 * must then accept the new password for the teacher account.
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
public class ForgetPwdTest {

    @Test
    public void theMobilesCodeSetsANewPasswordAndLogsIn() throws Exception {
        AppTestSupport.startServer();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.forget_pwd).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPwd.class.getName(), intent.getComponent().getClassName());

        final ForgetPwd reset = Robolectric.buildActivity(ForgetPwd.class, intent).setup().get();
        RegisterTest.fill(reset, "13800000001", "1234", "crayon22", "crayon22");
        // The reset runs in the background, so the test polls until an activity is queued; reading
        // it at once could get null.
        AppTestSupport.waitUntil(() -> shadowOf(reset).peekNextStartedActivity() != null);
        assertEquals(Main.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        // Calling the server as the teacher with the new password proves the reset changed that
        // account's password.
        assertEquals("Li Ming", AppTestSupport.call("teacher", "crayon22", "/rest/user/query/myself.json", null)
                .getAsJsonObject("userInfo").get("name").getAsString());
    }
}
