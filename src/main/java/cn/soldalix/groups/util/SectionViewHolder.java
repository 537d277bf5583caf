package cn.soldalix.groups.util;

import android.widget.TextView;

/**
 * Views of a section header row in a list.
 */
public final class SectionViewHolder {

    public TextView titleView;
}
