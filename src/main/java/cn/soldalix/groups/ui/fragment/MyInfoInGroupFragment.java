/*
 * Shows the user's own name and position in one group as two tappable rows. The group row and the
 * user's member row are read from the local database in onActivityCreated, and showMe fills both
 * rows from the member row kept in me. A tap opens the matching editor for a result. On RESULT_OK
 * showMe reads the member row again rather than using the returned data. While me is null the rows
 * only show a toast.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupInfo2;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.database.DbTables.GroupContract;
import cn.soldalix.groups.ui.EditGroupJob;
import cn.soldalix.groups.ui.EditGroupNickName;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 我在本群的信息: the user's own name and position in a group, from the local member row. Each
 * row opens its editor, which saves the value; the row then shows the stored row again.
 */
public final class MyInfoInGroupFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The two request codes tell the editors apart; onActivityResult treats both the same way.
     */
    private static final int REQUEST_NAME = 1;
    private static final int REQUEST_POSITION = 2;

    private String groupNumber;
    private TextView nameView;
    private TextView positionView;
    private View nameRow;
    /**
     * Null until onActivityCreated runs, and it stays null if no member row exists.
     */
    private GroupMember me;
    /**
     * Null when the group row is missing; it is passed to both editors as it is.
     */
    private String groupType;

    public static MyInfoInGroupFragment newInstance(String groupId, String groupNumber) {
        Bundle args = new Bundle();
        args.putString("group_id", groupId);
        args.putString("group_number", groupNumber);
        MyInfoInGroupFragment f = new MyInfoInGroupFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupNumber = getArguments().getString("group_number");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_groups_rows, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.screens_groups_my_info_title);
        UiHelper.setBackButton(view, this);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
        // The name row is kept so onClick can match it by identity. The position row is not kept,
        // so any other click that is not the back button opens the position editor.
        nameRow = addRow(container, R.string.screens_groups_nick_name);
        nameView = (TextView) nameRow.findViewById(R.id.value);
        positionView = (TextView) addRow(container, R.string.position_title).findViewById(R.id.value);
    }

    private View addRow(LinearLayout container, int keyId) {
        // Inflated with attachToRoot false and added explicitly, so addRow returns the row itself
        // and not the container.
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.screens_groups_pref_row, container, false);
        ((TextView) row.findViewById(R.id.key)).setText(keyId);
        // Both rows share this fragment as their listener, next to the back button.
        row.setOnClickListener(this);
        container.addView(row);
        return row;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = UserInfo.getInstance().getUserId();
        // The group row is looked up by group number for the current user; it supplies the type
        // and the subtitle.
        GroupInfo2 group = GroupInfo2.query(getActivity(), GroupContract.CONTENT_URI, groupNumber, userId);
        if (group != null) {
            groupType = group.getType();
            // A null group name gives an empty subtitle.
            UiHelper.setSubTitle(this, StringUtils.nullToEmpty(group.getName()));
        }
        showMe();
    }

    /** Shows the user's member row as stored (the editors' replies update it). */
    private void showMe() {
        String userId = UserInfo.getInstance().getUserId();
        // The current user's id is passed both as the member and as the querying user.
        me = GroupMember.queryMember(getActivity(), groupNumber, userId, userId);
        // With no member row the views keep their earlier text.
        if (me != null) {
            nameView.setText(StringUtils.nullToEmpty(me.getName()));
            positionView.setText(StringUtils.nullToEmpty(me.getPosition()));
        }
    }

    @Override
    public void onClick(View v) {
        // The back button reaches here because setBackButton was given this fragment as its
        // listener.
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
            return;
        }
        if (me == null) {
            showToastResource(R.string.person_info_un_existed);
            return;
        }
        String userId = UserInfo.getInstance().getUserId();
        if (v == nameRow) {
            Intent intent = EditGroupNickName.newNickNameIntent(getActivity(), me.getMemberId(), groupNumber, userId,
                    me.getName(), me.getUserType(), groupType);
            // The value shown now becomes the editor's starting text.
            EditSingleText.putTextExtras(intent, getString(R.string.screens_groups_nick_name),
                    nameView.getText().toString(), getString(R.string.set_my_info_in_group_hint_name),
                    R.string.set_my_info_in_group_hint_name, getString(R.string.set_my_info_in_group_hint_name),
                    1, true, 20);
            startActivityForResult(intent, REQUEST_NAME);
        } else {
            Intent intent = EditGroupJob.newIntent(getActivity(), me.getMemberId(), groupNumber, userId,
                    me.getName(), me.getUserType(), groupType);
            EditSingleText.putTextExtras(intent, getString(R.string.position_title),
                    positionView.getText().toString(), getString(R.string.position_hint),
                    R.string.position_hint_toast, getString(R.string.position_hint_toast), 1, true, 20);
            startActivityForResult(intent, REQUEST_POSITION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled edit, goes to the base class.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_NAME || requestCode == REQUEST_POSITION)) {
            showMe();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
