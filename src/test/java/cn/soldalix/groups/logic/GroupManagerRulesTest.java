package cn.soldalix.groups.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.util.CacheHelper;

/** Where member and manager lists are kept for the member screens to read back. */
@RunWith(RobolectricTestRunner.class)
public class GroupManagerRulesTest {

    private static final String MEMBERS = "/rest/group/query/member/%1$s.json?ts=%2$d&version=n";

    private final Context context = RuntimeEnvironment.getApplication();

    private TransportResponse response;

    private final TransportResponse.ResponseListener listener = new TransportResponse.ResponseListener() {
        @Override
        public void onTransportResponse(TransportResponse r) {
            response = r;
        }
    };

    private void await() throws Exception {
        AppTestSupport.waitUntil(() -> response != null);
        response = null;
    }

    /** The cached list under a key, read back as the member screens read it. */
    private GroupResp cached(String key) {
        return CacheHelper.readCache(context, "1001", key, GroupResp.class);
    }

    @Test
    public void memberListsGoUnderTheSchoolOrGroupKeyAndAnEmptyReplyKeepsTheListBefore() throws Exception {
        AppTestSupport.startServer();
        GroupManager manager = new GroupManager(context);
        new UserManager(context).requestLogin("teacher", "teach123", listener);
        await();

        // A school's members (type "5") go under the sub-group key, any other group's under the
        // members key; the callers pass the user id first.
        manager.queryWithPath("1001", "5", "100001", MEMBERS, 0, listener);
        await();
        assertEquals(2, cached(GroupManager.smembersNewKey("1001", "100001")).getRelations().size());
        assertNull(cached(GroupManager.membersNewKey("1001", "100001")));
        manager.queryWithPath("1001", "2", "100002", MEMBERS, 0, listener);
        await();
        assertEquals(3, cached(GroupManager.membersNewKey("1001", "100002")).getRelations().size());

        // Nothing changed since the given time: the empty answer leaves the kept list as it was.
        manager.queryWithPath("1001", "2", "100002", MEMBERS, Long.MAX_VALUE / 2, listener);
        await();
        assertEquals(3, cached(GroupManager.membersNewKey("1001", "100002")).getRelations().size());

        // The managers are kept in the store as well as under their key.
        manager.queryManagers("1001", "100002", 0, listener);
        await();
        assertEquals(1, cached(GroupManager.managersKey("1001", "100002")).getRelations().size());
        Cursor c = context.getContentResolver().query(DbTables.ChatContract.CONTENT_URI, null, "userId=?",
                new String[]{"1001"}, null);
        assertEquals(1, c.getCount());
        c.close();
    }
}
