/*
 * Rebuilds a vertical list of tappable rows from the stored member list each time filter is
 * called. setMembers must come before filter, because filter reads that list. Each row carries its
 * UserInfo2 as a tag, which onClick casts back and hands to the listener, so no position
 * bookkeeping is needed.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.util.ImageLoader;

/**
 * The members whose name contains a search text, one row each with avatar and name. A tap on a row
 * tells the listener. The view hides itself when nothing matches.
 */
public class ContactView extends LinearLayout implements View.OnClickListener {

    /**
     * Stored by reference and read on every filter call, so a null list makes filter show nothing.
     */
    private List<UserInfo2> members;
    private OnContactClickListener listener;

    public ContactView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public final void setMembers(List<UserInfo2> members) {
        this.members = members;
    }

    public final void setOnContactClickListener(OnContactClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the members whose name contains text; an empty text matches no one.
     */
    public final void filter(String text) {
        // Old rows are dropped first, so a null list, null text or empty text leaves the view
        // empty, and it is then gone.
        removeAllViews();
        if (members != null && text != null && text.length() > 0) {
            Context context = getContext();
            // 40 dp in pixels sets the avatar side, and a quarter of it, 10 dp, pads the row and
            // the name.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    context.getResources().getDisplayMetrics());
            for (UserInfo2 user : members) {
                String name = user.getName();
                // Members with no name are skipped, and contains is case-sensitive, so "an"
                // matches "Dan" but not "Ann".
                if (name == null || !name.contains(text)) {
                    continue;
                }
                LinearLayout row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(size / 4, size / 4, size / 4, size / 4);
                ImageView avatar = new ImageView(context);
                ImageLoader.displayAvatar(avatar, user.getAvatar());
                row.addView(avatar, new LayoutParams(size, size));
                TextView nameView = new TextView(context);
                nameView.setText(name);
                nameView.setPadding(size / 4, 0, 0, 0);
                row.addView(nameView);
                // onClick reads this tag back, so the listener gets the matched UserInfo2 itself
                // rather than a position.
                row.setTag(user);
                row.setOnClickListener(this);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        // Visible only when at least one row was added in this call.
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Only rows built by filter have this view as their click listener, and each has a
            // UserInfo2 tag, so the cast holds.
            listener.onContactClick((UserInfo2) v.getTag());
        }
    }

    public interface OnContactClickListener {
        void onContactClick(UserInfo2 contact);
    }
}
