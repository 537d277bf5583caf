/*
 * Stacks an AppsEntryViewPager of fixed height above a centred row of dots. The three-argument
 * setItems fills the pager and rebuilds the dots from its page count. The one-argument setItems
 * only rebuilds the dots from a list size. A page-change listener recolours the dots as the user
 * swipes.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * An app panel: the pages of entries with a row of dots below, one per page, the current page's
 * dot dark.
 */
public class AppsEntryPanel extends LinearLayout {

    private final AppsEntryViewPager pager;
    private final LinearLayout dots;

    public AppsEntryPanel(Context context) {
        this(context, null);
    }

    public AppsEntryPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pager = new AppsEntryViewPager(context);
        // Converts 200dp to pixels for the current screen density.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
                getResources().getDisplayMetrics());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        dots = new LinearLayout(context);
        dots.setGravity(Gravity.CENTER);
        addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markDot(position);
            }
        });
    }

    public final AppsEntryViewPager getPager() {
        return pager;
    }

    public final AppsEntryViewPager getViewPager() {
        return pager;
    }

    /**
     * Shows items, selectable, with the entry of key current selected, on page page.
     */
    public final void setItems(List<?> items, String current, int page) {
        pager.setCurrentKey(current);
        // setCurrentItem comes after setItems because the new adapter sets how many pages exist,
        // and ViewPager clamps a page past the end. updateDots then reads the page count and the
        // current page from the pager.
        pager.setItems(items, 0, true);
        pager.setCurrentItem(page);
        updateDots(pager.getPageCount());
    }

    public final void setApps(List<?> items, String current, int page) {
        setItems(items, current, page);
    }

    /**
     * Shows one dot per page of items, the entries given to the pager.
     */
    public final void setItems(List<?> items) {
        // Ceiling division: 17 items with PAGE_SIZE 8 give (17 + 7) / 8 = 3 dots, and null gives
        // 0.
        updateDots(items != null ? (items.size() + AppsEntryViewPager.PAGE_SIZE - 1) / AppsEntryViewPager.PAGE_SIZE : 0);
    }

    public final void setData(List<?> items) {
        setItems(items);
    }

    private void updateDots(int count) {
        dots.removeAllViews();
        // One page or none leaves the dot row empty.
        if (count > 1) {
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                    getResources().getDisplayMetrics());
            for (int i = 0; i < count; i++) {
                View dot = new View(getContext());
                LayoutParams lp = new LayoutParams(size, size);
                // Each dot is a 6dp square with half-size side margins and full-size top and
                // bottom margins.
                lp.setMargins(size / 2, size, size / 2, size);
                dots.addView(dot, lp);
            }
        }
        // Colours the newly made dots for the pager's current page.
        markDot(pager.getCurrentItem());
    }

    /**
     * A position outside the dot range leaves every dot light; with no dots nothing happens.
     */
    void markDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).setBackgroundColor(i == position ? Color.DKGRAY : Color.LTGRAY);
        }
    }
}
