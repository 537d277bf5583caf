/*
 * Lists course items from a ResourceListResponse in rows of the pref_item_a layout, with the arrow
 * shown and each row titled by the item's name.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;

import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.hn.yhqjyj.R;

/**
 * Courses listed by name.
 */
public class SimpleListAdapter2 extends TitleAdapter<ResourceListResponse.MemberItem> {

    public SimpleListAdapter2(Context context) {
        super(context, R.layout.pref_item_a, true);
    }

    @Override
    protected CharSequence getTitle(Object item) {
        // The cast throws ClassCastException for items of any other type, unless a TitleProvider
        // is set.
        return ((ResourceListResponse.MemberItem) item).getName();
    }
}
