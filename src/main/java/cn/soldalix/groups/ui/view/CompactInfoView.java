/*
 * Builds three stacked TextViews in code and fills them from a CompactInfoSource. Each line hides
 * itself when its text is null or empty.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.logic.model.CompactInfoSource;

/**
 * The box of a contract message: its title, its summary and when it ends.
 */
public class CompactInfoView extends LinearLayout {

    private final TextView titleView;
    private final TextView summaryView;
    private final TextView endTimeView;

    public CompactInfoView(Context context) {
        this(context, null);
    }

    public CompactInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        addView(titleView);
        summaryView = new TextView(context);
        addView(summaryView);
        endTimeView = new TextView(context);
        addView(endTimeView);
    }

    /**
     * s must not be null.
     */
    public final void setViewData(CompactInfoSource s) {
        setText(titleView, s.getTitle());
        String summary = s.getSummary();
        // If the summary is null or empty, the description is shown instead. For example, an empty
        // summary with the description "Two-year lease" shows "Two-year lease".
        setText(summaryView, summary != null && summary.length() > 0 ? summary : s.getDescription());
        setText(endTimeView, s.getEndTime());
        // The whole box is made visible on every bind, while its empty lines stay gone.
        setVisibility(VISIBLE);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text != null && text.length() > 0 ? VISIBLE : GONE);
    }
}
