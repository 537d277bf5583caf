/*
 * Checks the greeting-card flow a parent reaches from a teacher's card message. A paid card goes
 * to the pay dialog, and when the payment comes back cancelled the confirm screen stays open. A
 * free card is then sent, and its screen closes with a success toast. The showing helper reads the
 * latest dialog so a wait can target a dialog by its text.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTestSupport;
import cn.soldalix.groups.ui.fragment.Publishing;
import cn.soldalix.hn.yhqjyj.R;

@RunWith(RobolectricTestRunner.class)
public class GreetingCardTest {

    /**
     * True only when a dialog exists, is still showing, and its view tree's text contains the
     * given string. A missing dialog counts as not showing, so this can be polled before any
     * dialog appears.
     */
    private static boolean showing(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && AppTestSupport.screenText(d.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void aPaidCardWaitsForPaymentWhichStaysUnpaidAndAFreeCardIsSent() throws Exception {
        // Type 1071 seeds a card message into the class. Java escaping and then JSON escaping both
        // apply, so the stored content holds single backslashes between its fields.
        AppTestSupport.call("teacher", "teach123", "/rest/message/send.json",
                "{\"type\":\"1071\",\"groupId\":\"100002\",\"content\":\"Thank your teacher \\\\card\\\\LiMing\\\\1001\\\\\"}");
        final Main main = AppTestSupport.openGroup("parent", "parent123", "Grade 3 Class 1");
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(main).contains("Thank your teacher"));
        View give = main.findViewById(R.id.content_frame).findViewById(R.id.give_greeting_card_as_present);
        assertEquals(View.VISIBLE, give.getVisibility());
        give.performClick();
        final SelectGreetingCard cards = Publishing.next(main);
        AppTestSupport.waitUntil(() -> AppTestSupport.screenText(cards).contains("5 yuan"));
        // Fails if any price or label on the list renders the literal text null.
        assertFalse(AppTestSupport.screenText(cards).contains("null"));

        AppTestSupport.clickItem(cards, "5 yuan");
        ConfirmSelectGreetingCard confirm = Publishing.next(cards);
        ((TextView) confirm.findViewById(R.id.blessing)).setText("Thank you for this year");
        confirm.findViewById(R.id.title_right_img_btn).performClick();
        // The pay choice lives in a dialog, so the test waits for the dialog before clicking that
        // text.
        AppTestSupport.waitUntil(() -> showing(confirm.getString(R.string.confirm_select_greeting_card_weixin_pay)));
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                confirm.getString(R.string.confirm_select_greeting_card_weixin_pay));
        // The payment stand-in pays nothing: the payment is reported cancelled and the card waits.
        AppTestSupport.waitUntil(() -> showing(confirm.getString(R.string.confirm_select_greeting_card_pay_cancelled)));
        // A cancelled payment must not finish the confirm screen.
        assertFalse(confirm.isFinishing());

        cards.onBackPressed();
        AppTestSupport.clickItem(cards, confirm.getString(R.string.select_greeting_card_free));
        ConfirmSelectGreetingCard free = Publishing.next(cards);
        free.findViewById(R.id.title_right_img_btn).performClick();
        // The free send is confirmed only by a toast, matched on its exact text.
        AppTestSupport.waitUntil(() -> free.getString(R.string.confirm_select_greeting_card_ok)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, free.isFinishing());
    }
}
