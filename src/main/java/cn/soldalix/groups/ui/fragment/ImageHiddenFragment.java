/*
 * Card message list that treats every card language as switchable and hides the column icon after
 * each load done by the superclass.
 */
package cn.soldalix.groups.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.logic.database.DbSqlUtils;

import java.util.ArrayList;

public final class ImageHiddenFragment extends CardMessageListFragment {
    @Override
    protected boolean isSwitchable(String languageForCard) {
        return true;
    }

    @Override
    public synchronized void loadItems(String model, String relatedUserId,
                                       String receiverId, String messageId, boolean init,
                                       ArrayList<DbSqlUtils.CollectItem> items) {
        super.loadItems(model, relatedUserId, receiverId, messageId, init, items);
        ImageView columnIcon = getColumnIcon();
        // The icon is hidden after super.loadItems, so it overrides whatever visibility that load
        // set. A null icon is skipped.
        if (columnIcon != null)
            columnIcon.setVisibility(View.GONE);
    }
}
