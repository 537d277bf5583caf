/*
 * Checks, against the test server, what CookbookLogic keeps in the per-user cache for the canteen
 * menu screens. The test logs in as the parent first, because the requests after it go out under
 * that session. Each request then runs to its reply through the shared listener and await(), one
 * at a time. Kept lists are read back through CacheHelper under the key that
 * CookbookLogic.listCacheKey gives for user 1002 and a cookbook id.
 */
package cn.soldalix.groups.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.util.CacheHelper;

/** Which canteen replies are kept for the menu screens to show before they ask again. */
@RunWith(RobolectricTestRunner.class)
public class CookbookLogicRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private TransportResponse response;

    /**
     * Stores each reply where await() can see it. This field is the only state the requests share,
     * so only one request may be in flight at a time.
     */
    private final TransportResponse.ResponseListener listener = new TransportResponse.ResponseListener() {
        @Override
        public void onTransportResponse(TransportResponse r) {
            response = r;
        }
    };

    private void await() throws Exception {
        // Clearing the field after the wait makes the next await() block until the next reply,
        // instead of returning at once on the old one.
        AppTestSupport.waitUntil(() -> response != null);
        response = null;
    }

    private ResourceListResponse cachedList(String cookbookId) {
        // Read back as OrderFoodFragment and CookBookTableFragment read it.
        return CacheHelper.readCache(context, "1002", CookbookLogic.listCacheKey("1002", cookbookId),
                ResourceListResponse.class);
    }

    @Test
    public void anOrderListIsKeptOnlyWhenItsReplyHasCode1AndAnOrderKeepsNothing() throws Exception {
        AppTestSupport.startServer();
        // The login comes first: the order requests below need its session, and their lists are
        // kept under user id 1002.
        new UserManager(context).requestLogin("parent", "parent123", listener);
        await();
        CookbookLogic logic = new CookbookLogic(context);

        logic.requestOrderDetail("1002", "5001", listener);
        await();
        // The known menu 5001 comes back with code 1 and two items, and that reply is what was
        // kept.
        assertEquals(1, cachedList("5001").getCode());
        assertEquals(2, cachedList("5001").getItems().size());

        // An unknown menu is refused with code 0, which is not kept.
        logic.requestOrderDetail("1002", "5999", listener);
        await();
        assertNull(cachedList("5999"));

        // Counts the files in the user's cache directory before the order, so the equal count
        // after it shows that the order wrote no file at all.
        int kept = CacheHelper.getCacheDir(context, "1002").list().length;
        logic.requestUserOrder("1002", "{\"userOrder\":{\"foodId\":\"5101\",\"count\":2,\"schoolId\":\"2001\"}}", listener);
        await();
        assertEquals(kept, CacheHelper.getCacheDir(context, "1002").list().length);
    }
}
