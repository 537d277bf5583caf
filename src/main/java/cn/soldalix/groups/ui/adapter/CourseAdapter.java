/*
 * Lists MemberItem entries by name through TitleAdapter, which builds each row from pref_item_a.
 * getItemView takes that row and, once setSelectable(true) has been called, gives it the platform
 * list selector background.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.hn.yhqjyj.R;

/**
 * Courses, versions or chapters listed by name. Selectable rows show the pressed state when
 * tapped.
 */
public class CourseAdapter extends TitleAdapter<ResourceListResponse.MemberItem> {

    /**
     * Starts false. It is read each time a row is built, so a change shows on rows built after it.
     */
    private boolean selectable;

    public CourseAdapter(Context context) {
        super(context, R.layout.pref_item_a, false);
    }

    public final void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public final void setData(List<ResourceListResponse.MemberItem> items) {
        setItems(items);
    }

    @Override
    protected CharSequence getTitle(Object item) {
        // Items must be MemberItem; any other object throws ClassCastException here.
        return ((ResourceListResponse.MemberItem) item).getName();
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        View view = super.getItemView(position, convertView, parent);
        if (selectable) {
            view.setBackgroundResource(android.R.drawable.list_selector_background);
        }
        return view;
    }
}
