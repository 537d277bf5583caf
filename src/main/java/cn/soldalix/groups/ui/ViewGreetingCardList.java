package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GreetingCardListFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 贺卡列表: the greeting cards of a message, as a grid, or one card a page from a given card.
 */
public class ViewGreetingCardList extends MGBaseFragmentActivity {

    /**
     * The grid of every card of the message.
     */
    public static Intent createIntent(Context context, String msgId, String contactName) {
        return new Intent(context, ViewGreetingCardList.class)
                .putExtra("msg_id", msgId)
                .putExtra("contact_name", contactName)
                .putExtra("view_type", 0);
    }

    /**
     * One card a page, opened at the card whose id is attachmentId.
     */
    public static Intent createIntent(Context context, String msgId, String contactName, String attachmentId) {
        return new Intent(context, ViewGreetingCardList.class)
                .putExtra("msg_id", msgId)
                .putExtra("contact_name", contactName)
                .putExtra("attachment_id", attachmentId)
                .putExtra("view_type", 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, GreetingCardListFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
