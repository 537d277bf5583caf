package cn.soldalix.groups.ui.view.membergrid;

import android.view.View;
import android.view.ViewGroup;

/**
 * The items of a {@link MemberGrid}. The grid adds its add and remove cells after them and reads
 * its mode back through {@link #getMode()}, so an adapter can show delete buttons in delete mode.
 */
public abstract class MemberGridAdapterBase {

    private MemberGrid grid;

    public abstract int getCount();

    public abstract Object getItem(int position);

    public abstract View getView(View convertView, ViewGroup parent, int position);

    /** The mode of the grid showing this adapter, 0 while it is not shown. */
    public int getMode() {
        return grid != null ? grid.getMode() : 0;
    }

    public int getFlags() {
        return getMode();
    }

    final void attach(MemberGrid grid) {
        this.grid = grid;
    }
}
