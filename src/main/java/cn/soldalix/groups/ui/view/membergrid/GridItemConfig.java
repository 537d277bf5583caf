package cn.soldalix.groups.ui.view.membergrid;

import android.view.View;
import android.widget.ImageView;

/**
 * The look of a {@link MemberGrid}'s action cells, under the names some screens use: state 0 is
 * the add cell, state 1 the remove cell.
 */
public abstract class GridItemConfig extends MemberGridItemProviderBase {

    protected abstract int getItemLayoutRes();

    protected abstract int getIconRes(int state);

    @Override
    protected abstract ImageView getImageView(View view);

    @Override
    protected final int layoutResId() {
        return getItemLayoutRes();
    }

    @Override
    protected final int iconForIndex(int index) {
        return getIconRes(index);
    }
}
