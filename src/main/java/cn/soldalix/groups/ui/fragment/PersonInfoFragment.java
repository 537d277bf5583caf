/*
 * Shows one member's card in a group and lets the title bar move to that member's space. onCreate
 * reads the arguments. onViewCreated hands the date picker to the card view, and onActivityCreated
 * binds the card with the group's type and an edit flag taken from the user's own role. Activity
 * results go to the card before the base class, and the card is released when the view is
 * destroyed.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupInfo2;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.database.DbTables.GroupContract;
import cn.soldalix.groups.ui.PersonSpace;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.PersonCardHeaderView;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 个人信息: a member's card in a group (PersonCardHeaderView, which loads and edits it). Arguments:
 * contact_id, group_number, title and from_person_space. Managers of the group may edit; unless
 * opened from the person's space, the title bar opens it.
 */
public class PersonInfoFragment extends BaseFragment implements View.OnClickListener {

    private String contactId;
    private String groupNumber;
    private String title;
    private boolean fromPersonSpace;
    private PersonCardHeaderView cardView;

    public static PersonInfoFragment newInstance(Bundle args) {
        PersonInfoFragment f = new PersonInfoFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments every field stays null and fromPersonSpace stays false.
        if (args != null) {
            contactId = args.getString("contact_id");
            groupNumber = args.getString("group_number");
            title = args.getString("title");
            fromPersonSpace = args.getBoolean("from_person_space", false);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_groups_person_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing title argument falls back to the fixed screen title.
        UiHelper.setTitle(this, title != null ? title : getString(R.string.screens_groups_person_info_title));
        UiHelper.setBackButton(view, this);
        // A card opened from a person's space gets no right button, so it offers no way to open
        // another space.
        if (!fromPersonSpace) {
            UiHelper.setRightImageButton(view, android.R.drawable.ic_menu_gallery, this);
        }
        cardView = (PersonCardHeaderView) view.findViewById(R.id.screens_groups_person_card);
        // The picker is handed over before bind runs in onActivityCreated.
        cardView.setDatePicker((DatePickerBase) view.findViewById(R.id.date_picker));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = UserInfo.getInstance().getUserId();
        GroupInfo2 group = GroupInfo2.query(getActivity(), GroupContract.CONTENT_URI, groupNumber, userId);
        // Editing is allowed only when the user's role in this group is exactly "1"; a null or any
        // other role leaves the card read-only.
        boolean canEdit = "1".equals(GroupMember.queryRole(getActivity(), groupNumber, userId, userId));
        // The group type is null when no group row exists.
        cardView.bind(contactId, userId, groupNumber, group != null ? group.getType() : null, this, canEdit);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            String userId = UserInfo.getInstance().getUserId();
            // The group and member rows are read again at tap time, so the space opens with the
            // latest stored values.
            GroupInfo2 group = GroupInfo2.query(getActivity(), GroupContract.CONTENT_URI, groupNumber, userId);
            GroupMember person = GroupMember.queryMember(getActivity(), groupNumber, contactId, userId);
            // When the member row is missing, the name falls back to the title argument and the
            // avatar to null; a missing group row gives null id, name and type.
            startActivity(PersonSpace.newIntent(getActivity(), contactId, groupNumber,
                    group != null ? group.getGroupId() : null, group != null ? group.getName() : null,
                    person != null ? person.getName() : title, person != null ? person.getAvatar() : null,
                    group != null ? group.getType() : null));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The card sees each result first; the base class still gets it afterwards.
        cardView.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView; cardView stays assigned.
        cardView.release();
    }
}
