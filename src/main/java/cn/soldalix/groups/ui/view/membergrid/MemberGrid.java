package cn.soldalix.groups.ui.view.membergrid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * A grid of the items of a {@link MemberGridAdapterBase}, followed by an add cell while mode bit 1
 * is set and a remove cell while bit 2 is set (drawn by the item provider). Bit 4 is delete mode,
 * which the adapter reads to show its delete buttons. Taps are reported to the grid item listener
 * with click type 0 for the add cell, 1 for the remove cell and 2 for an item.
 */
public class MemberGrid extends GridView {

    public static final int MODE_ADD = 1;
    public static final int MODE_REMOVE = 2;
    public static final int MODE_DELETE = 4;

    /** Told about taps on the grid's cells; returns true when it handled the tap. */
    public interface OnItemClickListener {
        boolean onGridItemClick(MemberGrid grid, int position, int clickType, View view, Object data);
    }

    /**
     * The same listener under the name most screens use; a screen implements onGridItemClick or
     * one of the names older screens give it.
     */
    public interface GridItemClickListener extends OnItemClickListener {
        @Override
        default boolean onGridItemClick(MemberGrid grid, int position, int clickType, View view, Object data) {
            return onMemberGridItemClick(grid, position, clickType, view, data);
        }

        default boolean onMemberGridItemClick(MemberGrid grid, int position, int clickType, View view, Object data) {
            return onMemberClick(grid, position, clickType, view, data);
        }

        default boolean onMemberClick(MemberGrid grid, int position, int clickType, View view, Object data) {
            return onMemberItemClick(grid, position, clickType, view, data);
        }

        default boolean onMemberItemClick(MemberGrid grid, int position, int clickType, View view, Object data) {
            return false;
        }
    }

    private final Cells cells = new Cells();
    private MemberGridAdapterBase adapter;
    private MemberGridItemProviderBase provider;
    private OnItemClickListener gridListener;
    private int mode;

    public MemberGrid(Context context) {
        super(context);
        super.setAdapter(cells);
    }

    public MemberGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setAdapter(cells);
    }

    /** Gives the grid a clear selector and columns that share its width. */
    public void setup() {
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setStretchMode(STRETCH_COLUMN_WIDTH);
    }

    public void setupGrid() {
        setup();
    }

    public void init() {
        setup();
    }

    public void initLayout() {
        setup();
    }

    public void setGridAdapter(MemberGridAdapterBase adapter) {
        if (this.adapter != null) {
            this.adapter.attach(null);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.attach(this);
        }
        refresh();
    }

    public void setMemberAdapter(MemberGridAdapterBase adapter) {
        setGridAdapter(adapter);
    }

    public void setAdapter(MemberGridAdapterBase adapter) {
        setGridAdapter(adapter);
    }

    public void setIconProvider(MemberGridItemProviderBase provider) {
        this.provider = provider;
        refresh();
    }

    public void setItemProvider(MemberGridItemProviderBase provider) {
        setIconProvider(provider);
    }

    public void setConfig(GridItemConfig config) {
        setIconProvider(config);
    }

    public void setOnGridItemClickListener(OnItemClickListener l) {
        gridListener = l;
    }

    public void setOnMemberClickListener(GridItemClickListener l) {
        gridListener = l;
    }

    public void setOnItemClickListener(GridItemClickListener l) {
        gridListener = l;
    }

    public int getMode() {
        return mode;
    }

    /** Sets the mode bits and redraws the cells. */
    public void setMode(int mode) {
        this.mode = mode;
        refresh();
    }

    public int getFlags() {
        return mode;
    }

    public void setFlags(int flags) {
        setMode(flags);
    }

    /** Rebuilds the cells from the adapter. */
    public void refresh() {
        cells.notifyDataSetChanged();
    }

    public void notifyChanged() {
        refresh();
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (gridListener != null) {
            int itemCount = itemCount();
            int clickType;
            Object data = null;
            if (position < itemCount) {
                clickType = 2;
                data = adapter.getItem(position);
            } else {
                clickType = actionAt(position - itemCount);
            }
            if (gridListener.onGridItemClick(this, position, clickType, view, data)) {
                return true;
            }
        }
        return super.performItemClick(view, position, id);
    }

    private int itemCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    private int actionCount() {
        if (provider == null) {
            return 0;
        }
        return ((mode & MODE_ADD) != 0 ? 1 : 0) + ((mode & MODE_REMOVE) != 0 ? 1 : 0);
    }

    /** 0 for the add cell, 1 for the remove cell. */
    private int actionAt(int index) {
        return index == 0 && (mode & MODE_ADD) != 0 ? 0 : 1;
    }

    private final class Cells extends BaseAdapter {

        @Override
        public int getCount() {
            return itemCount() + actionCount();
        }

        @Override
        public Object getItem(int position) {
            return position < itemCount() ? adapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < itemCount() ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemCount = itemCount();
            if (position < itemCount) {
                return adapter.getView(convertView, parent, position);
            }
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(provider.layoutResId(), parent, false);
            }
            ImageView icon = provider.getImageView(view);
            if (icon != null) {
                icon.setImageResource(provider.iconForIndex(actionAt(position - itemCount)));
            }
            return view;
        }
    }
}
