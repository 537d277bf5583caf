/*
 * Rebuilds all its rows on each setData call, so a reused view shows only the latest list. Each
 * row is a 32 dp icon loaded through ImageLoader, followed by a label. items must not be null,
 * since it is iterated with no check.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.EncourageData;
import cn.soldalix.groups.util.ImageLoader;

/**
 * The encouragements given in a message, one row each with icon, name and score.
 */
public class EncourageView extends LinearLayout {

    public EncourageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public EncourageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public final void setData(List<EncourageData.Encourage> items) {
        removeAllViews();
        Context context = getContext();
        // 32 dp in pixels sets the icon side, and a quarter of it, 8 dp, pads the label away from
        // the icon.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                getResources().getDisplayMetrics());
        for (EncourageData.Encourage item : items) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView icon = new ImageView(context);
            ImageLoader.displayImage(icon, item.getIcon());
            row.addView(icon, new LayoutParams(size, size));
            TextView name = new TextView(context);
            Integer score = item.getScore();
            // The score is appended only when present: name "Star" with score 5 reads "Star +5",
            // and with no score just "Star".
            name.setText(score != null ? item.getName() + " +" + score : item.getName());
            name.setPadding(size / 4, 0, 0, 0);
            row.addView(name);
            addView(row);
        }
    }
}
