/*
 * Binds items into rows of one layout. Each row's title is taken from a TitleProvider when one is
 * set, otherwise from the overridable getTitle. An optional arrow is shown or hidden per the
 * showArrow flag.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.hn.yhqjyj.R;

/**
 * Rows of a layout with a title (id key) and an optional arrow (id arrow), one per item. The
 * title comes from the TitleProvider, else from getTitle.
 */
public class TitleAdapter<T> extends BaseListAdapter {

    private final LayoutInflater inflater;
    private final int layout;
    private boolean showArrow;
    /**
     * Held as given, not copied; getCount returns 0 while it is null.
     */
    private List<T> items;
    private TitleProvider titleProvider;

    public TitleAdapter(Context context, int layout, boolean showArrow) {
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
        this.showArrow = showArrow;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public final void setTitleProvider(TitleProvider titleProvider) {
        this.titleProvider = titleProvider;
    }

    public final void setShowArrow(boolean showArrow) {
        // Takes effect only when rows are next bound; nothing here redraws the list.
        this.showArrow = showArrow;
    }

    /**
     * The title of item when no TitleProvider is set.
     */
    protected CharSequence getTitle(Object item) {
        // An item that is null becomes the text "null".
        return String.valueOf(item);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are rebound in full, with both the title and the arrow set on every call,
        // so nothing stale from another position is left behind.
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }
        Object item = getItem(position);
        // The layout must contain a TextView with id key, or the setText on the next line fails
        // with a NullPointerException.
        CharSequence title = titleProvider != null ? titleProvider.getItemTitle(item) : getTitle(item);
        ((TextView) convertView.findViewById(R.id.key)).setText(title);
        View arrow = convertView.findViewById(R.id.arrow);
        // The arrow is optional in the layout, so a layout without one is accepted.
        if (arrow != null) {
            arrow.setVisibility(showArrow ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    public interface TitleProvider {
        CharSequence getItemTitle(Object item);
    }
}
