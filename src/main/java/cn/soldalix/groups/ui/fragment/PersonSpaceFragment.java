package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.ui.PersonInfo;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 个人空间: the messages one member posted in a group, searched like the group's messages.
 * Arguments: contact_id, title (the member's name), group_id, group_number, group_name; the
 * title bar opens the member's card.
 */
public final class PersonSpaceFragment extends SearchMessageFragment {

    private String contactId;
    private String groupNumber;
    private String contactName;

    public static PersonSpaceFragment newInstance(Bundle args) {
        SearchOptions options = new SearchOptions(args.getString("group_id"), args.getString("group_number"),
                args.getString("group_name"), args.getString("title"), args.getString("contact_id"));
        // A mode with no case of its own searches at once, for the messages of the member that
        // the options' message id names.
        options.setMode(3);
        args.putString("options", options.toJson23());
        PersonSpaceFragment f = new PersonSpaceFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        contactId = args.getString("contact_id");
        groupNumber = args.getString("group_number");
        contactName = args.getString("title");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setRightImageButton(view, android.R.drawable.ic_menu_info_details, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            startActivity(PersonInfo.newIntent(getActivity(), contactId, groupNumber, contactName, true));
        } else {
            super.onClick(v);
        }
    }
}
