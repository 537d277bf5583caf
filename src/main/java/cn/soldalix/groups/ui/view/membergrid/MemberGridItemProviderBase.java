package cn.soldalix.groups.ui.view.membergrid;

import android.view.View;
import android.widget.ImageView;

import cn.soldalix.hn.yhqjyj.R;

/**
 * Gives a {@link MemberGrid} the layout and icons of its action cells: index 0 is the add cell,
 * index 1 the remove cell.
 */
public abstract class MemberGridItemProviderBase {

    protected abstract int layoutResId();

    protected abstract int iconForIndex(int index);

    /** The image view of an action cell that shows the icon. */
    protected ImageView getImageView(View view) {
        return (ImageView) view.findViewById(R.id.icon);
    }
}
