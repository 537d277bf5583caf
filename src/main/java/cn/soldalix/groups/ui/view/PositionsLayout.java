/*
 * Lists the positions of a sign-in message as stacked text lines, rebuilt from scratch on each
 * setData call.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.logic.model.CompactInfoSource;
import cn.soldalix.hn.yhqjyj.R;

/**
 * The positions of a sign-in message, one line of latitude and longitude each.
 */
public class PositionsLayout extends LinearLayout {

    public PositionsLayout(Context context) {
        super(context);
        // Vertical orientation puts each position on its own line.
        setOrientation(VERTICAL);
    }

    public PositionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Removes the old lines first, so a repeated call replaces them; an empty list leaves no
     * lines, and a null list throws in the loop.
     */
    public void setData(List<CompactInfoSource.Position> positions) {
        removeAllViews();
        for (CompactInfoSource.Position position : positions) {
            TextView line = new TextView(getContext());
            line.setText(getContext().getString(R.string.ui_blocks_b_position_fmt,
                    String.valueOf(position.getLatitude()), String.valueOf(position.getLongitude())));
            addView(line);
        }
    }
}
