package cn.soldalix.groups.logic.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.ParseError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.LoginData;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;

/** How a reply, an HTTP error, a reply that is no JSON and a refusal reach a request's listener. */
@RunWith(RobolectricTestRunner.class)
public class TransportRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static final class Last implements TransportResponse.ResponseListener {
        TransportResponse response;

        @Override
        public void onTransportResponse(TransportResponse r) {
            response = r;
        }

        TransportResponse await() throws Exception {
            AppTestSupport.waitUntil(() -> response != null);
            return response;
        }
    }

    @Test
    public void errorsRefusalsAndRepliesReachTheListenerWithTheRequestsHeader() throws Exception {
        AppTestSupport.startServer();

        // No session yet: the server answers 401, which arrives as an error with the header.
        Last refused = new Last();
        new GroupManager(context).queryManagers("1001", "100002", 0, refused);
        TransportResponse r = refused.await();
        assertNull(r.getData());
        assertEquals(401, r.getError().networkResponse.statusCode);
        assertEquals(264, r.getHeader().getCode());

        // A wrong password is signed and sent, and the refusal comes back as a reply with code 0.
        Last wrong = new Last();
        new UserManager(context).requestLogin("teacher", "teach124", wrong);
        r = wrong.await();
        assertNull(r.getError());
        assertEquals(0, ((LoginData) r.getData()).getResultCode());
        assertEquals(0, r.getStatus());
        assertNull(UserInfo.getInstance().getTokenId());

        // A forced password change ("u") is answered with code 1 but the login is not kept.
        Last forced = new Last();
        new UserManager(context).requestLogin("newteacher", "first123", forced);
        r = forced.await();
        assertEquals(1, ((LoginData) r.getData()).getResultCode());
        assertEquals(0, r.getStatus());
        assertNull(UserInfo.getInstance().getTokenId());

        // The Date and HMAC-SHA1 Authorization of the right password open a session that later
        // requests carry.
        Last right = new Last();
        new UserManager(context).requestLogin("teacher", "teach123", right);
        assertEquals(1, right.await().getStatus());
        assertEquals("1001", UserInfo.getInstance().getUserId());
        Last managers = new Last();
        new GroupManager(context).queryManagers("1001", "100002", 0, managers);
        assertEquals(1, ((GroupResp) managers.await().getData()).getResultCode());

        // A page that is no JSON ends the request with a parse error; the header still carries
        // what was asked.
        Last html = new Last();
        new GroupManager(context).queryWithPath("1001", null, "100002", "/register.html?n=%1$s&ts=%2$d", 0, html);
        r = html.await();
        assertNull(r.getData());
        assertTrue(r.getError() instanceof ParseError);
        assertEquals("100002", ((GroupManager.GroupRef) r.getHeader().getExtra()).getGroupNumber());
    }
}
