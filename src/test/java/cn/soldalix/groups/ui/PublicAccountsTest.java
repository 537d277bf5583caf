/*
 * Follows a parent from the subscriptions list through searching for a public account, following
 * it, opening its details and its messages, and finally paging the search results. The account and
 * one message are created through the server first, and subscribed polls the server's search for
 * the account's isSubscribe flag. The subscriptions list and the search screen stay built for the
 * whole test, so later steps read their refreshed lists. The last step adds nineteen more
 * accounts, so that a search fills a first page of twenty and a forced scroll to the end asks for
 * a second, empty page.
 */
package cn.soldalix.groups.ui;

import static cn.soldalix.groups.ui.CrmClientTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class PublicAccountsTest {

    /**
     * Takes the first hit of a server search for Library, which is the account made in the test
     * while it is the only match; a flag of 1 counts as followed.
     */
    private static boolean subscribed() throws Exception {
        JsonObject found = AppTestSupport.call("parent", "parent123", "/rest/subscriber/search.json?key=Library", null)
                .getAsJsonArray("list").get(0).getAsJsonObject();
        return found.get("isSubscribe").getAsInt() == 1;
    }

    @Test
    public void findFollowAndReadAPublicAccount() throws Exception {
        String number = AppTestSupport.call("head", "head123", "/rest/group/add.json",
                "{\"groups\":[{\"name\":\"City Library\",\"type\":\"10\",\"isOpen\":\"1\",\"description\":\"News of the library\"}]}")
                .getAsJsonArray("groups").get(0).getAsJsonObject().get("number").getAsString();
        AppTestSupport.call("head", "head123", "/rest/message/send.json",
                "{\"type\":\"1002\",\"groupId\":\"" + number + "\",\"content\":\"Closed on Monday\"}");
        open(Main.class, AppTestSupport.login("parent", "parent123"));

        final SubscriberList accounts = open(SubscriberList.class, SubscriberList.newIntent(RuntimeEnvironment.getApplication()));
        accounts.findViewById(R.id.title_right_img_btn).performClick();
        final SearchSubscriber search = open(SearchSubscriber.class, shadowOf(accounts).getNextStartedActivity());
        // The empty view is kept so that both the no-match search and the final paging step can
        // check it.
        final View empty = search.findViewById(R.id.empty_view);
        ((SearchBar) search.findViewById(R.id.search_bar)).getEditText().setText("Museum");
        // A search with no match must show the empty view and drop the list's earlier content; the
        // condition waits for both.
        AppTestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE
                && !AppTestSupport.screenText(search).contains("Sunshine Primary School"));
        ((SearchBar) search.findViewById(R.id.search_bar)).getEditText().setText("Library");
        // The account is recognised by its description among the results for Library.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(search).contains("News of the library"));
        // The results ListView sits inside the swipe refresh view, and its data rows start after
        // the header views.
        final ListView results = (ListView) ((MGSwipeRefreshListView) search.findViewById(R.id.pull_list)).getListView();
        // The add button in the first data row follows the account.
        results.getChildAt(results.getHeaderViewsCount()).findViewById(R.id.add).performClick();
        // The method reference polls the server until the account counts as followed.
        AppTestSupport.waitUntil(PublicAccountsTest::subscribed);

        // The followed account is in the list at once, and its details offer to unsubscribe.
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(accounts).contains("City Library"));
        // Clicking the same result row, past the headers, makes the search screen start the
        // details.
        shadowOf(results).performItemClick(results.getHeaderViewsCount());
        final SubscriberDetail detail = open(SubscriberDetail.class, shadowOf(search).getNextStartedActivity());
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(detail).contains("City Library"));
        System.out.println("DETAIL " + AppTestSupport.screenText(detail));
        // The exit button carrying the unsubscribe text shows that the details know the account is
        // followed.
        assertEquals(detail.getString(R.string.subscriber_cancel), ((TextView) detail.findViewById(R.id.exit)).getText().toString());

        // The account opens the account's messages.
        shadowOf((ListView) accounts.findViewById(R.id.list)).performItemClick(0);
        final SubscriberMessage messages = open(SubscriberMessage.class, shadowOf(accounts).getNextStartedActivity());
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(messages).contains("Closed on Monday"));
        // The messages screen shows the account's name as its title.
        assertEquals("City Library", ((TextView) messages.findViewById(R.id.title_text_1)).getText().toString());
        ListView list = (ListView) messages.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        final ViewOfficalAccountMessage message = open(ViewOfficalAccountMessage.class,
                shadowOf(messages).getNextStartedActivity());
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(message).contains("Closed on Monday"));

        // Twenty accounts fill the first page; an empty second page leaves them in view.
        StringBuilder more = new StringBuilder();
        // i runs from 1 to 19 with a comma before every entry but the first, giving accounts
        // Library 1 to Library 19; with City Library that makes twenty names containing Librar.
        for (int i = 1; i < 20; i++) {
            more.append(i == 1 ? "" : ",").append("{\"name\":\"Library ").append(i).append("\",\"type\":\"10\",\"isOpen\":\"1\"}");
        }
        AppTestSupport.call("head", "head123", "/rest/group/add.json", "{\"groups\":[" + more + "]}");
        ((SearchBar) search.findViewById(R.id.search_bar)).getEditText().setText("Librar");
        // Only data rows are counted, with headers and footers taken away, and the wait is for
        // exactly twenty.
        AppTestSupport.waitUntil(() -> results.getCount() - results.getHeaderViewsCount() - results.getFooterViewsCount() == 20);
        ((MGSwipeRefreshListView) search.findViewById(R.id.pull_list)).onScroll(results, 0, results.getCount(), results.getCount());
        // After the scroll to the end asked for more, a fixed two seconds are waited out so the
        // second page has time to return before the empty view is checked.
        final long end = System.currentTimeMillis() + 2000;
        AppTestSupport.waitUntil(() -> System.currentTimeMillis() > end);
        // Twenty rows stay in view, so an empty second page must not bring up the empty view.
        assertEquals(View.GONE, empty.getVisibility());
    }
}
