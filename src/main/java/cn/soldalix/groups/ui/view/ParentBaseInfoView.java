package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.ui.PersonInfo;
import cn.soldalix.hn.yhqjyj.R;

/**
 * The parents on a student's base info page: one line with name and mobile number each, a tap on
 * which has the host open that person's page in its group; hidden when there are none.
 */
public class ParentBaseInfoView extends LinearLayout implements View.OnClickListener {

    private Fragment host;

    public ParentBaseInfoView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ParentBaseInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setData(Fragment host, List<UserInfo2> parents) {
        this.host = host;
        removeAllViews();
        if (parents == null || parents.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        for (UserInfo2 parent : parents) {
            TextView line = new TextView(getContext());
            String mobile = parent.getMobile();
            line.setText(getContext().getString(R.string.ui_blocks_b_parent_fmt,
                    parent.getName() != null ? parent.getName() : "", mobile != null ? mobile : ""));
            line.setTag(parent);
            line.setOnClickListener(this);
            addView(line);
        }
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        UserInfo2 parent = (UserInfo2) v.getTag();
        host.startActivity(PersonInfo.newIntent(getContext(), parent.getUserId(), parent.getGroupId(),
                parent.getName(), false));
    }
}
