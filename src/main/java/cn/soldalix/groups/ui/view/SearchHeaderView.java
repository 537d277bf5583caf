package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The head of a list with a search bar above it: each tap hides the search bar when it is shown
 * and shows it when hidden, through the OnToggleListener.
 */
public class SearchHeaderView extends LinearLayout implements View.OnClickListener {

    /** Shows (hide false) or hides the search bar. */
    public interface OnToggleListener {
        void animateSearchView(boolean hide);
    }

    private OnToggleListener toggleListener;
    private boolean searchHidden;

    public SearchHeaderView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public SearchHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnToggleListener(OnToggleListener l) {
        toggleListener = l;
    }

    @Override
    public void onClick(View v) {
        searchHidden = !searchHidden;
        if (toggleListener != null) {
            toggleListener.animateSearchView(searchHidden);
        }
    }
}
