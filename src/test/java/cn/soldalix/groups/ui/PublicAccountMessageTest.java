/*
 * Creates a public account and a broadcast through the server, subscribes a parent to the account,
 * then follows the parent from the subscriptions list to the account's messages and into one
 * message. It checks the sender's name, that no empty text view shows a hint, and that a reply
 * sent from the footer is listed under the message and stored on the server. It then opens the
 * account's detail screen and checks it for hints too. Screens are built with CrmClientTest.open
 * from the intent the previous screen started; placeholders walks a view tree, list rows included,
 * and gathers the hints of empty text views.
 */
package cn.soldalix.groups.ui;

import static cn.soldalix.groups.ui.CrmClientTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.view.ReplyFooterPanel;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class PublicAccountMessageTest {

    @Test
    public void followerReadsABroadcastAndTheDetailsOfAPublicAccount() throws Exception {
        // The add call returns the new account's number, which is used below as the groupId of the
        // broadcast and as the key of the subscription.
        String number = AppTestSupport.call("head", "head123", "/rest/group/add.json",
                "{\"groups\":[{\"name\":\"City Library\",\"type\":\"10\",\"isOpen\":\"1\",\"description\":\"News of the library\"}]}")
                .getAsJsonArray("groups").get(0).getAsJsonObject().get("number").getAsString();
        // The message id is kept so the replies to it can be queried at the end.
        String id = AppTestSupport.call("head", "head123", "/rest/message/send.json",
                "{\"type\":\"1021\",\"groupId\":\"" + number + "\",\"content\":\"Reading hour live\"}")
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsString();
        // Subscribing through the server puts the account in the parent's list without going
        // through the search screen.
        AppTestSupport.call("parent", "parent123", "/rest/subscriber/subscribe.json",
                "{\"number\":\"" + number + "\",\"status\":\"1\"}");
        open(Main.class, AppTestSupport.login("parent", "parent123"));

        final SubscriberList accounts = open(SubscriberList.class, SubscriberList.newIntent(RuntimeEnvironment.getApplication()));
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(accounts).contains("City Library"));
        // The account is the only subscription, so it sits at position 0.
        shadowOf((ListView) accounts.findViewById(R.id.list)).performItemClick(0);
        final SubscriberMessage messages = open(SubscriberMessage.class, shadowOf(accounts).getNextStartedActivity());
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(messages).contains("Reading hour live"));
        ListView list = (ListView) messages.findViewById(android.R.id.list);
        // Item positions count header views, so the first message sits at the header count.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        final ViewOfficalAccountMessage message = open(ViewOfficalAccountMessage.class,
                shadowOf(messages).getNextStartedActivity());
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(message).contains("Reading hour live"));
        // The message names the one who sent it.
        assertEquals("Zhao Hua", ((TextView) message.findViewById(R.id.name)).getText().toString());
        // Fields the app leaves empty show no made-up words, nor do those of the account's details.
        assertEquals("", placeholders(message.getWindow().getDecorView()));
        // A reply sent under the message is kept under it and listed with it.
        ReplyFooterPanel panel = (ReplyFooterPanel) message.findViewById(R.id.footer_panel_stub);
        panel.getEditText().setText("We will come at ten");
        panel.getSendButton().performClick();
        // listText reads the list rows, and the reply appears there under the message.
        AppTestSupport.waitUntil(() -> AppTestSupport.listText(message).contains("We will come at ten"));
        // With startId 0 the reply list starts from the beginning, and the reply just sent is its
        // first entry.
        assertEquals("We will come at ten", AppTestSupport.call("parent", "parent123", "/rest/message/reply/list/" + id
                + ".json?startId=0", null).getAsJsonArray("replys").get(0).getAsJsonObject().get("content").getAsString());
        // The right title button of the messages screen, not of the message, opens the account's
        // details.
        messages.findViewById(R.id.title_right_img_btn).performClick();
        final SubscriberDetail detail = open(SubscriberDetail.class, shadowOf(messages).getNextStartedActivity());
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(detail).contains("News of the library"));
        assertEquals("", placeholders(detail.getWindow().getDecorView()));
    }

    /** The hints that the empty text views under a view show (list rows too), one per line; edit fields aside. */
    static String placeholders(View view) {
        StringBuilder sb = new StringBuilder();
        // An invisible or gone view adds nothing, and its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Edit fields are skipped; any other text view adds its hint, one line each, only when its
        // text is empty and a hint is set, so an empty view with hint Name adds "Name" and a
        // newline.
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).length() == 0
                && ((TextView) view).getHint() != null) {
            sb.append(((TextView) view).getHint()).append('\n');
        }
        // Adapter views are walked through their adapters: each position's row is built with
        // getView and no recycled view, so rows off screen are checked as well, and the adapter
        // view's own children are not walked a second time. An adapter view with no adapter falls
        // to the plain ViewGroup branch.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                sb.append(placeholders(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(placeholders(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
