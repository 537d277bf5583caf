package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.hn.yhqjyj.R;

/**
 * The parents of a student in a group, as stored for the current user: one line each with name and
 * mobile number, a tap on which goes to the OnParentClickListener; hidden when there is none.
 */
public class ParentView extends LinearLayout implements View.OnClickListener {

    public interface OnParentClickListener {
        void onParentClick(String userId);
    }

    private OnParentClickListener listener;

    public ParentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows the parents of the student studentId in the group groupNumber. */
    public void bind(String studentId, String groupNumber, String currentUserId, OnParentClickListener l) {
        listener = l;
        removeAllViews();
        ArrayList<GroupMember> parents = GroupMember.queryByType(getContext(), groupNumber, currentUserId, "3",
                studentId);
        if (parents != null) {
            for (GroupMember parent : parents) {
                TextView line = new TextView(getContext());
                String name = parent.getName();
                String mobile = parent.getMobile();
                line.setText(getContext().getString(R.string.ui_blocks_b_parent_fmt,
                        name != null ? name : "", mobile != null ? mobile : ""));
                line.setTag(parent.getUserId());
                line.setOnClickListener(this);
                addView(line);
            }
        }
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onParentClick((String) v.getTag());
        }
    }
}
