/*
 * Draws a horizontally scrolling row of text tabs for a ViewPager, with an indicator bar that
 * slides under them. setViewPager registers the strip as the pager's page change listener and
 * builds the tabs from the adapter's titles. Scroll callbacks update currentPosition and
 * currentOffset, which onDraw blends into the indicator's edges, while page selection updates
 * selectedPosition, which updateTabs uses to colour the selected tab. Style setters store a value
 * and then either re-apply the tab layout or only redraw; alias methods such as initTabs or
 * setupViews just forward to hideUnderline, hideDivider or expandTabs.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one for each page title of a ViewPager, with an indicator line under the current
 * tab that follows the pager as it scrolls. Some screens call the same setters under other names.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * The scroll view's only child, holding the tab TextViews; setFillViewport lets it stretch so
     * expanded tabs can fill the width.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int tabCount;
    /**
     * currentPosition and currentOffset follow the live scroll (the left page and the fraction
     * toward the next one), while selectedPosition is the settled page, so the two can differ
     * mid-swipe.
     */
    private int currentPosition;
    private float currentOffset;
    private int selectedPosition;

    private boolean expand;
    private boolean showUnderline = true;
    private boolean showDivider = true;
    private int tabWidth;
    private int indicatorColor = 0xFF666666;
    private int indicatorHeight;
    private int underlineColor = 0x1A000000;
    private int underlineHeight;
    private int dividerColor = 0x1A000000;
    private int dividerPadding;
    private int textSize;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    /**
     * The default 0 is a transparent colour, so the selected tab has no fill until one is set.
     */
    private int selectedTabBackgroundColor;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the indicator, underline and dividers are all
        // drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // Defaults are converted to pixels once here, while the setters later take raw pixels: at
        // density 2 the indicator is 6 pixels tall.
        indicatorHeight = (int) (3 * density);
        underlineHeight = (int) (1 * density);
        dividerPadding = (int) (12 * density);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    /** Hides the line along the bottom of the whole strip. */
    public void hideUnderline() {
        showUnderline = false;
        invalidate();
    }

    /** Hides the dividers between tabs. */
    public void hideDivider() {
        showDivider = false;
        invalidate();
    }

    /** Makes the tabs share the strip's width equally. */
    public void expandTabs() {
        expand = true;
        updateTabs();
    }

    public void initTextStyle() {
        hideUnderline();
    }

    public void setupViews() {
        hideUnderline();
    }

    public void initIndicatorStyle() {
        hideDivider();
    }

    public void setupUnderline() {
        hideDivider();
    }

    public void initTabStyle() {
        expandTabs();
    }

    public void resetTabStyle() {
        expandTabs();
    }

    public void initTabs() {
        expandTabs();
    }

    /** Sets a fixed width in pixels for every tab. */
    public void setTabWidth(int width) {
        // A positive width takes priority over expand in updateTabs.
        tabWidth = width;
        updateTabs();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    /** Sets the tab text size in pixels. */
    public void setTextSize(int size) {
        textSize = size;
        updateTabs();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabs();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabs();
    }

    /** Sets the background colour of the selected tab. */
    public void setTabBackgroundColor(int color) {
        selectedTabBackgroundColor = color;
        updateTabs();
    }

    /** Builds one tab per page title of the pager's adapter and follows the pager from now on. */
    public void setViewPager(ViewPager viewPager) {
        // Unregisters from any previous pager so its scrolling no longer moves this indicator.
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(this);
        // Both positions start at the pager's current page, so the indicator and the selected
        // colour agree before any scroll.
        currentPosition = selectedPosition = pager.getCurrentItem();
        currentOffset = 0f;
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gets zero tabs, and onDraw then draws nothing.
        tabCount = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < tabCount; i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A page with no title still gets a tab, showing empty text.
            tab.setText(title != null ? title : "");
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setFocusable(true);
            tab.setOnClickListener(new TabClick(i));
            tabsContainer.addView(tab);
        }
        updateTabs();
    }

    /**
     * Applies the width mode and colours to every existing tab; because the tab builder also calls
     * it, style settings made before setViewPager still reach tabs built later.
     */
    private void updateTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            LinearLayout.LayoutParams lp;
            // Order of precedence: a fixed tabWidth, then equal weights, then wrap content with
            // side padding of twice dividerPadding (24 dp by default).
            if (tabWidth > 0) {
                lp = new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT);
            } else if (expand) {
                lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            } else {
                lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                int padding = dividerPadding * 2;
                tab.setPadding(padding, 0, padding, 0);
            }
            tab.setLayoutParams(lp);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            boolean selected = i == selectedPosition;
            tab.setTextColor(selected ? selectedTextColor : textColor);
            // Passing 0 clears the background of a tab that is no longer selected.
            tab.setBackgroundColor(selected ? selectedTabBackgroundColor : 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabCount == 0 || tabsContainer.getChildCount() == 0) {
            return;
        }
        int height = getHeight();
        // The position is clamped to the last tab in case the pager reports one beyond the tabs
        // that were built.
        View current = tabsContainer.getChildAt(Math.min(currentPosition, tabsContainer.getChildCount() - 1));
        float left = current.getLeft();
        float right = current.getRight();
        // Mid-swipe the indicator's edges are linearly blended toward the next tab: with offset
        // 0.25, a current left of 0 and a next left of 200, left becomes 0.25*200 + 0.75*0 = 50.
        if (currentOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        // The underline is painted after the indicator, so in the rows where both fall it draws
        // over the indicator's lowest pixels.
        if (showUnderline) {
            paint.setColor(underlineColor);
            canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        }
        if (showDivider) {
            paint.setColor(dividerColor);
            for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
                View tab = tabsContainer.getChildAt(i);
                // Each divider is a 1-pixel line at a tab's right edge, inset dividerPadding from
                // the top and bottom; the last tab gets none.
                canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + 1, height - dividerPadding, paint);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position;
        currentOffset = positionOffset;
        // getChildAt gives null for a position without a tab, in which case only a redraw happens.
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Keeps the scroll point near the middle of the strip: for a tab at left 300, width
            // 100, offset 0.5 and a 400-pixel strip, the target is 300 + 50 - 150 = 200; negative
            // targets are clamped to 0.
            int target = tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
            scrollTo(Math.max(target, 0), 0);
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        selectedPosition = position;
        updateTabs();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once scrolling stops, the indicator snaps to the pager's current item with no offset,
        // clearing any leftover fraction.
        if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
            currentPosition = pager.getCurrentItem();
            currentOffset = 0f;
            invalidate();
        }
    }

    private final class TabClick implements OnClickListener {
        private final int position;

        TabClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (pager != null) {
                pager.setCurrentItem(position);
            }
        }
    }
}
