/*
 * Builds the entry screen for adding people to one group: fixed rows are placed above the group
 * list inherited from GroupMemberListFragment, and each row opens a different picker. onCreate
 * copies the group id, number, name, type and optional filter ids from the arguments. onListReady
 * then adds the rows, and the tag on each row decides in onClick which activity starts. Pickers
 * are started with request code 4107, and an OK result with that code goes straight to
 * finishWithResult, so a successful pick closes this screen with the picker's data.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.logic.ShareHelper;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.ui.AddMemberManualInClass;
import cn.soldalix.groups.ui.DirectAddPerson;
import cn.soldalix.groups.ui.SelectEnrollGroup;
import cn.soldalix.groups.ui.SelectLocalContactsGroup;
import cn.soldalix.groups.ui.SelectOtherGroup;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;

public final class AddMembersEntryFragment extends GroupMemberListFragment implements View.OnClickListener {

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;

    private ShareHelper shareHelper;
    private ArrayList<String> filterIds;

    /**
     * Inflates one row without attaching it to the list, then sets its icon and label. It stores
     * the tag that onClick later reads back from R.id.tag_obj, and sends the row's clicks to this
     * fragment instead of to the list's item listener.
     */
    private View createEntryItem(LayoutInflater inflater, int iconResId, CharSequence text, String tag, ListView listView) {
        View view = inflater.inflate(R.layout.add_members_entry_item, listView, false);
        ImageView iconIv = (ImageView) view.findViewById(R.id.icon);
        iconIv.setImageResource(iconResId);

        TextView textTv = (TextView) view.findViewById(R.id.text);
        textTv.setText(text);
        view.setTag(R.id.tag_obj, tag);
        view.setOnClickListener(this);

        return view;
    }

    /**
     * 获取 AddMembersEntryFragment 实例
     */
    public static AddMembersEntryFragment newInstance49(Bundle args) {
        AddMembersEntryFragment f = new AddMembersEntryFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Every row is added as a non-selectable header, so a tap reaches it only through its own
     * click listener. The order of the calls fixes the row order: direct add, contacts, optional
     * enroll, then the section title above the group list.
     */
    @Override
    protected final void onListReady(ListView listView) {
        // When a number is known and the type passed in is "2" or "18", the type is replaced by
        // the value the group table holds for this number and the current user. All later type
        // checks use that stored value.
        if (groupNumber != null && ("2".equals(groupType) || "18".equals(groupType))) {
            groupType = DbSqlUtils.GroupDao.queryGroupType(getActivity(), DbTables.GroupContract.CONTENT_URI,
                    groupNumber, UserInfo.getInstance().getUserId());
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View view;

        View directAdd = createEntryItem(inflater, R.drawable.ico_direct_add, getString(R.string.direct_add_group_member_title),
                DIRECT_ADD, listView);
        listView.addHeaderView(directAdd, listView, false);

        // The contacts row is created first but added later. Whichever row ends up last (contacts,
        // or enroll when it is shown) gets the divider-free background at the end.
        view = createEntryItem(inflater, R.drawable.ic_main_right_menu_members_pressed,
                getString(R.string.add_group_member_from_contacts), CONTACTS, listView);
        // Only when the type is "19" and the role query for the current user returns "1" is the
        // contacts row added here, with its normal background. view then becomes the enroll row,
        // which takes the last slot. Example: type "19" with role "1" gives direct add, contacts,
        // enroll; any other case gives direct add, contacts.
        if ("19".equals(groupType)) {
            String creator = DbSqlUtils.GroupMember.queryRole(getActivity(), groupNumber,
                    UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
            if ("1".equals(creator)) {
                listView.addHeaderView(view, listView, false);

                // 从报名表中添加联系人
                view = createEntryItem(inflater, R.drawable.ic_sign_up_pressed,
                        getString(R.string.import_from_enroll_contacts_title), ENROLL, listView);
            }
        }
        UiHelper.setBackground(view, R.drawable.bg_pref_item_divider_none);
        listView.addHeaderView(view, listView, false);

        View contentView = inflater.inflate(R.layout.list_section_item, listView, false);
        TextView text = (TextView) contentView.findViewById(R.id.section_title);
        text.setText(getString(R.string.add_group_member_from_other_group));
        listView.addHeaderView(contentView, listView, false);

        if (Versions.TO_B == AppConfig.version) {
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each argument is read on its own, so a missing key leaves its field null. filterIds stays
     * null unless "filter_ids" was supplied.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupType = args.getString("group_type");
            if (args.containsKey("filter_ids")) {
                filterIds = args.getStringArrayList("filter_ids");
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Type "16" gets its own title, and every other type, null included, gets the default
        // title.
        if ("16".equals(groupType)) {
            UiHelper.setTitle(this, R.string.add_members_entry_crm_client_title);
        } else {
            UiHelper.setTitle(this, R.string.add_members_entry_title);
        }
        UiHelper.setBackButton(view, this);
        if (groupName != null) {
            UiHelper.setSubTitle(this, groupName);
        }
    }

    /**
     * Only RESULT_OK with request code 4107, the code every picker here is started with, closes
     * this screen with the returned data. Cancels and other codes go to the superclass.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4107:
                    finishWithResult(data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static final String CONTACTS = "contacts";
    private static final String ENROLL = "enroll";
    private static final String ADD_MANUAL_IN_CLASS = "add_manual_in_class";
    private static final String DIRECT_ADD = "direct_add";
    private static final String WEIXIN = "weixin";
    private static final String QQ = "qq";

    /**
     * Each picker branch below does nothing while groupNumber is null.
     */
    @Override
    public final void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.add_members_entry_item:
                String tag = (String) v.getTag(R.id.tag_obj);
                if (ADD_MANUAL_IN_CLASS.equals(tag)) {
                    if (groupNumber != null) {
                        // Started without a request code, so nothing comes back to
                        // onActivityResult from this activity.
                        startActivity(AddMemberManualInClass.createIntent(getActivity(), groupNumber));
                    }
                } else if (WEIXIN.equals(tag) || QQ.equals(tag)) {
                    // The share text depends on the type. Type "2" uses the class message with the
                    // app name first, and other types use the group message with the group name
                    // first; a null name becomes empty text.
                    ShareHelper.ShareContent content = new ShareHelper.ShareContent();
                    if ("2".equals(groupType)) {
                        content.setText(getString(R.string.add_members_share_add_class_content,
                                getString(R.string.app_name), StringUtils.emptyIfNull(groupName)));
                    } else {
                        content.setText(getString(R.string.add_members_share_add_group_content,
                                StringUtils.emptyIfNull(groupName), getString(R.string.app_name)));
                    }
                    // The WEIXIN tag maps to the platform name "Wechat"; the only other tag that
                    // reaches this branch, QQ, maps to "QQ".
                    String platformName = WEIXIN.equals(tag) ? "Wechat" : "QQ";
                    // Creating shareHelper on the first share is what onDestroyView later checks
                    // before it stops ShareSDK.
                    if (shareHelper == null) {
                        shareHelper = new ShareHelper(getActivity());
                    }
                    ShareHelper.share(getActivity(), content, platformName);
                } else if (DIRECT_ADD.equals(tag)) {
                    if (groupNumber != null) {
                        startActivityForResult(DirectAddPerson.newIntent(getActivity(), groupNumber, groupName, groupType),
                                4107);
                    }
                } else if ("other_groups".equals(tag)) {
                    if (groupNumber != null) {
                        startActivityForResult(SelectOtherGroup.createIntent(getActivity(), groupNumber, groupName, filterIds),
                                4107);
                    }
                } else if (CONTACTS.equals(tag)) {
                    if (groupNumber != null) {
                        startActivityForResult(SelectLocalContactsGroup.createIntent(getActivity(),
                                groupNumber, groupName, groupType), 4107);
                    }
                } else if (ENROLL.equals(tag)) {
                    if (groupNumber != null) {
                        startActivityForResult(SelectEnrollGroup.createIntent(getActivity(),
                                groupNumber, groupName, groupType, filterIds), 4107);
                    }
                }
                break;
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // ShareSDK is stopped only if a share row was used while this view existed.
        if (shareHelper != null) {
            ShareSDK.stopSDK(getActivity());
        }
    }
}
