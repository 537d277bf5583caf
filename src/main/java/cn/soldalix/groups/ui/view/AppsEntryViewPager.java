/*
 * Splits a list of entries into pages: PagesAdapter makes one GridView per page over a subList
 * slice, and CellsAdapter binds each cell through the binder, using a resource icon or a URL icon.
 * Taps on any grid return to onItemClick. In selectable mode it moves currentKey to the tapped
 * entry's key and rebuilds the pages, then reports the entry to the listener. Keys come from
 * keyOf, so only ChatOption and CollectItem entries can appear selected. setItems replaces the
 * adapter on each call, and the alias setters all write the same binder or listener field.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.model.ChatOption;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.hn.yhqjyj.R;

/**
 * The entries of an app panel (a group's apps and built-in options) in pages of PAGE_SIZE, four
 * to a row. The binder gives each entry's label and icon; a tap reports the entry. When the
 * entries are selectable, the current one is shown selected.
 */
public class AppsEntryViewPager extends ViewPager implements AdapterView.OnItemClickListener {

    public static final int PAGE_SIZE = 8;
    private static final int COLUMNS = 4;

    private final LayoutInflater inflater;
    /**
     * Gives every cell its label and icon; the four set methods below all replace this one
     * default.
     */
    private ChatOption.ViewBinder binder = new ChatOption.ViewBinder();
    /**
     * Never null, because setItems swaps a null list for an empty one, so the page count works
     * before any data arrives.
     */
    private List<?> items = new ArrayList<Object>();
    private int pageLayout;
    private boolean selectable;
    /**
     * Matched with equals against keyOf of each cell; a null key selects nothing.
     */
    private String currentKey;
    /**
     * All three listener setters write this one field, so the last call wins.
     */
    private OnItemSelectedListener listener;

    public AppsEntryViewPager(Context context) {
        this(context, null);
    }

    public AppsEntryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    public final void setViewBinder(ChatOption.ViewBinder binder) {
        this.binder = binder;
    }

    public final void setItemFactory(ChatOption.ViewBinder binder) {
        setViewBinder(binder);
    }

    public final void setProvider(ChatOption.ViewBinder binder) {
        setViewBinder(binder);
    }

    public final void setItemRenderer(ChatOption.ViewBinder binder) {
        setViewBinder(binder);
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public final void setOnTargetSelectedListener(OnTargetSelectedListener listener) {
        this.listener = listener;
    }

    public final void setOnAppClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows items, each page a GridView inflated from pageLayout (0 for a plain one).
     */
    public final void setItems(List<?> items, int pageLayout, boolean selectable) {
        this.items = items != null ? items : new ArrayList<Object>();
        this.pageLayout = pageLayout;
        this.selectable = selectable;
        // A new adapter on each call rebuilds every page from the new list and settings.
        setAdapter(new PagesAdapter());
    }

    public final void setAdapterData(List<?> items, int pageLayout, boolean selectable) {
        setItems(items, pageLayout, selectable);
    }

    /**
     * The entry with this key is shown selected when the entries are selectable.
     */
    final void setCurrentKey(String key) {
        this.currentKey = key;
    }

    final int getPageCount() {
        // Ceiling division, e.g. 9 entries give (9 + 7) / 8 = 2 pages, the second holding one
        // entry; an empty list gives 0 pages.
        return (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    static String keyOf(Object item) {
        if (item instanceof ChatOption) {
            return ((ChatOption) item).getId();
        }
        // Entries of any other type get a null key and are never shown selected.
        return item instanceof DbSqlUtils.CollectItem ? ((DbSqlUtils.CollectItem) item).getCode() : null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent is one page's grid, so position counts within that page, not the whole list.
        Object item = parent.getItemAtPosition(position);
        if (selectable) {
            // A tap on an entry without a key clears the selection.
            currentKey = keyOf(item);
            // Because PagesAdapter returns POSITION_NONE, this makes the pager rebuild its pages,
            // so the cells bind again with the new key.
            getAdapter().notifyDataSetChanged();
        }
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    private final class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView grid;
            if (pageLayout != 0) {
                // The root of a custom layout must be a GridView, or the cast fails.
                grid = (GridView) inflater.inflate(pageLayout, container, false);
            } else {
                grid = new GridView(getContext());
            }
            grid.setNumColumns(COLUMNS);
            // Page 2 holds entries 16 to 23; min stops the last page at the end of the list.
            int from = position * PAGE_SIZE;
            grid.setAdapter(new CellsAdapter(items.subList(from, Math.min(items.size(), from + PAGE_SIZE))));
            grid.setOnItemClickListener(AppsEntryViewPager.this);
            // The grid is both added and returned as the page object, which is why
            // isViewFromObject compares by identity.
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, so notifyDataSetChanged recreates them all and
            // selection changes show.
            return POSITION_NONE;
        }
    }

    private final class CellsAdapter extends BaseAdapter {
        private final List<?> cells;

        CellsAdapter(List<?> cells) {
            this.cells = cells;
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            return cells.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Cells are reused, so each part below is set on every bind.
                convertView = inflater.inflate(R.layout.app_list_item, parent, false);
            }
            Object item = cells.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            int iconRes = binder.getIconRes(item);
            // A nonzero resource takes priority; a URL load started for an earlier entry of this
            // reused cell is cancelled before the resource is set.
            if (iconRes != 0) {
                ImageLoader.cancelDisplay(icon);
                icon.setImageResource(iconRes);
            } else {
                ImageLoader.displayIcon(icon, binder.getIconUrl(item));
            }
            ((TextView) convertView.findViewById(R.id.title)).setText(binder.getLabel(item));
            String key = keyOf(item);
            // Set on every bind, so a reused cell does not keep an earlier selection.
            convertView.setSelected(selectable && key != null && key.equals(currentKey));
            return convertView;
        }
    }

    /**
     * Told which entry was tapped. Screens name this in several ways; each default hands on to
     * the next name.
     */
    public interface OnItemSelectedListener {

        /**
         * With these defaults, overriding any one of the three methods receives taps; overriding
         * none ignores them.
         */
        default void onItemSelected(Object item) {
            onTargetSelected(item);
        }

        default void onTargetSelected(Object item) {
            onAppClick(item);
        }

        default void onAppClick(Object item) {
        }
    }

    /**
     * These interfaces add nothing and only let screens use the other names with the alias
     * setters.
     */
    public interface OnTargetSelectedListener extends OnItemSelectedListener {
    }

    public interface OnAppClickListener extends OnItemSelectedListener {
    }
}
