package cn.soldalix.groups.ui.adapter;

import android.content.Context;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.hn.yhqjyj.R;

/**
 * Chapters or categories listed by name. Once initialized each row shows an arrow, since it
 * opens the next level.
 */
public class ChapterListAdapter extends TitleAdapter<ResourceListResponse.MemberItem> {

    public ChapterListAdapter(Context context) {
        super(context, R.layout.pref_item_a, false);
    }

    public final void initialize() {
        setShowArrow(true);
    }

    public final void init() {
        initialize();
    }

    public final void setList(List<ResourceListResponse.MemberItem> items) {
        setItems(items);
    }

    @Override
    protected CharSequence getTitle(Object item) {
        return ((ResourceListResponse.MemberItem) item).getName();
    }
}
