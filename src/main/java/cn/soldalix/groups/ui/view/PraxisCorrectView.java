/*
 * Shows one tappable row per grading item of a question and reports which row was tapped. setData
 * stores the key, question and listener and detaches every current row into a reuse list. It then
 * fills rows from that list before inflating new ones, so repeated calls reuse views. Each row's
 * clickable area carries its DataItem as a tag, and onClick reads it back to notify the listener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.data.QuestionItem;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 批阅View
 * 
 */
public class PraxisCorrectView extends LinearLayout implements View.OnClickListener {

    public PraxisCorrectView(Context context) {
        super(context);
    }

    public PraxisCorrectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PraxisCorrectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PraxisCorrectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public static interface OnCorrectItemClickListener {
        void onItemClick(String key, String value, QuestionItem question);
    }

    private OnCorrectItemClickListener mListener;

    /**
     * Call this again whenever the items change. A null or empty list only hides the view; the
     * key, question and listener are still replaced. Example: with three rows shown, a call with
     * two items reuses two detached rows and leaves the third in recycledViews.
     */
    public final void setData(String key, QuestionItem question, List<QuestionItem.DataItem> items, OnCorrectItemClickListener l) {
        mListener = l;
        this.key = key;
        this.question = question;

        // Always removes index 0, so the remaining children shift down until none are left, and
        // each one goes to the reuse list.
        while (getChildCount() > 0) {
            View view = getChildAt(0);
            removeViewAt(0);
            if (recycledViews == null) {
                recycledViews = new ArrayList<View>();
            }
            recycledViews.add(view);
        }

        if (items != null && !items.isEmpty()) {
            this.setVisibility(VISIBLE);
            inflater = LayoutInflater.from(getContext());
            for (QuestionItem.DataItem item : items) {
                View view = null;
                if (recycledViews == null || recycledViews.isEmpty()) {
                    // attachToRoot is false, so the row is attached once, by addView below, which
                    // keeps item order.
                    view = inflater.inflate(R.layout.pref_item_a, this, false);
                } else {
                        view = recycledViews.remove(0);
                }
                View v = view.findViewById(R.id.item);
                v.setOnClickListener(this);
                TextView keyView = (TextView) view.findViewById(R.id.key);
                TextView value = (TextView) view.findViewById(R.id.value);

                v.setTag(item);

                keyView.setText(StringUtils.nullToEmpty(item.getKey()));
                value.setText(StringUtils.nullToEmpty(item.getValue()));

                addView(view);
            }
        } else {
            this.setVisibility(GONE);
        }
    }

    private ArrayList<View> recycledViews;
    private String key;
    private QuestionItem question;
    private LayoutInflater inflater;
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.item:
            if (mListener != null) {
                // The tag was set in setData. The listener receives the item's code, not the key
                // or value text shown in the row.
                QuestionItem.DataItem item = (QuestionItem.DataItem) v.getTag();
                if (item != null) {
                    mListener.onItemClick(key, item.getCode(), question);
                }
            }

            break;
        }
    }
}
