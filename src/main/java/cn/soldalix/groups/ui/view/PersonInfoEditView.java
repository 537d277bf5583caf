package cn.soldalix.groups.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.ui.UserInfoInGroup;
import cn.soldalix.hn.yhqjyj.R;

/**
 * A person's own entry in a group: shows the name the group knows them by; a tap opens the page
 * that edits it, and its result (request 1001) shows the new name.
 */
public class PersonInfoEditView extends TextView implements View.OnClickListener {

    private static final int REQUEST_EDIT = 1001;

    private Fragment host;
    private String ownerId;
    private String userId;
    private String groupNumber;
    private String groupType;

    public PersonInfoEditView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public PersonInfoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /** Shows the entry of userId in the group, as stored for ownerId; host opens the editor. */
    public void bind(Fragment host, String ownerId, String userId, String groupNumber, String groupType) {
        this.host = host;
        this.ownerId = ownerId;
        this.userId = userId;
        this.groupNumber = groupNumber;
        this.groupType = groupType;
        refresh();
    }

    public void init(Fragment host, String ownerId, String userId, String groupNumber, String groupType) {
        bind(host, ownerId, userId, groupNumber, groupType);
    }

    /** Shows the edited entry once the editor is done. */
    public void handleActivityResult(int requestCode, int resultCode) {
        if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK && host != null) {
            refresh();
        }
    }

    public void onActivityResult(int requestCode, int resultCode) {
        handleActivityResult(requestCode, resultCode);
    }

    private void refresh() {
        GroupMember member = GroupMember.query(getContext(), groupNumber, userId, ownerId);
        String name = member != null && member.getName() != null ? member.getName() : "";
        setText(getContext().getString(R.string.ui_blocks_b2_my_info_fmt, name));
    }

    @Override
    public void onClick(View v) {
        if (host != null) {
            host.startActivityForResult(UserInfoInGroup.newIntent(getContext(), groupNumber, groupType, userId),
                    REQUEST_EDIT);
        }
    }
}
