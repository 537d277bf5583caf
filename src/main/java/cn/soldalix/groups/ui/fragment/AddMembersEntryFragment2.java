/*
 * Builds a screen of tappable rows that offer different ways to add members to one group, plus a
 * row that shares an invitation text. onCreate copies the group fields from the arguments.
 * onViewCreated captures contentLayout, and onActivityCreated then inflates the four rows into it;
 * the fragment lifecycle runs onViewCreated before onActivityCreated, so the layout exists when
 * rows are added. Each row carries a string tag that onClick dispatches on. The three add rows
 * start activities with request code 4107, and an OK result for that code closes this screen
 * through finishWithResult. The share row builds its text from the group type and name and hands
 * it to a lazily created ShareHelper.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.ShareHelper;
import cn.soldalix.groups.logic.ShareHelper.ShareContent;
import cn.soldalix.groups.ui.DirectAddPerson;
import cn.soldalix.groups.ui.SelectLocalContactsGroup;
import cn.soldalix.groups.ui.SelectOtherGroup;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 添加成员
 * 
 */
public final class AddMembersEntryFragment2 extends BaseFragment implements View.OnClickListener {

    private String groupId;
    /**
     * Guards the three add rows: when the arguments carry no group number, tapping any of them
     * does nothing.
     */
    private String groupNumber;
    private String groupName;
    private String groupType;
    /**
     * Created on the first tap of the share row and reused for every later share.
     */
    private ShareHelper shareHelper;
    private LinearLayout contentLayout;
    /**
     * Stays null unless the arguments contain the "filter_ids" key; it is passed to
     * SelectOtherGroup either way.
     */
    private ArrayList<String> filterIds;

    /**
     * Inflates a row against contentLayout without attaching it, fills in its icon and text,
     * records its tag, and then appends it. contentLayout must already be set by onViewCreated.
     * When separate is true, the row gets an extra top margin that sets it apart from the rows
     * above.
     */
    private View addEntry(LayoutInflater inflater, int iconId, CharSequence text, String tag, boolean separate) {
        View v = inflater.inflate(R.layout.add_members_entry_item, contentLayout, false);
        ImageView iconv = (ImageView) v.findViewById(R.id.icon);
        TextView texv = (TextView) v.findViewById(R.id.text);
        iconv.setImageResource(iconId);
        texv.setText(text);

        // All rows share one view id, so onClick matches R.id.add_members_entry_item first and
        // then tells the rows apart by this tag.
        v.setTag(R.id.tag_obj, tag);

        contentLayout.addView(v);
        v.setOnClickListener(this);

        if (separate) {
            // The cast holds because the row was inflated with contentLayout as its parent, which
            // gives it LinearLayout params.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v);
        }
        return v;
    }

    /**
     * 添加成员的特征实体Fragment
     * 
     * @param arguments
     *            参数对象。
     * @return AddMembersEntryFragment2
     */
    public static AddMembersEntryFragment2 newInstance(Bundle arguments) {
        AddMembersEntryFragment2 i = new AddMembersEntryFragment2();
        i.setArguments(arguments);
        return i;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_members_entry, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // 直接添加群成员
        addEntry(inflater, R.drawable.ico_direct_add, getString(R.string.direct_add_group_member_title), "direct_add", false);

        // 从通讯录添加
        addEntry(inflater, R.drawable.ic_main_right_menu_members_pressed, getString(R.string.add_group_member_from_contacts),
                "contacts", false);

        // 从群组列表添加
        View v = addEntry(inflater, R.drawable.ic_group_list_item_pressed, getString(R.string.add_group_member_from_other_group),
                "other_groups", false);
        // The other-groups row and the share row both use the background with no divider.
        UiHelper.setBackground(v, R.drawable.bg_pref_item_divider_none);

        // separate is true only for the share row, so it alone gets the top gap.
        v = addEntry(inflater, R.drawable.ico_share_social, getString(R.string.add_members_entry_from_snx), "weixin", true);
        UiHelper.setBackground(v, R.drawable.bg_pref_item_divider_none);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK goes to the base class untouched.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // 4107 is the code used by all three add launches in onClick, so a successful add from
            // any of them returns its data and closes this screen.
            case 4107: {
                finishWithResult(data);
            }
            break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn: {
                getActivity().onBackPressed();
            }
            break;

            case R.id.add_members_entry_item: {
                String tag = (String) v.getTag(R.id.tag_obj);
                if ("direct_add".equals(tag)) {
                    if (groupNumber != null) {
                        startActivityForResult(DirectAddPerson.newIntent(getActivity(), groupNumber, groupName, groupType),
                                4107);
                    }
                } else if ("other_groups".equals(tag)) {
                    if (groupNumber != null) {
                        startActivityForResult(SelectOtherGroup.createIntent(getActivity(), groupNumber, groupName, filterIds),
                                4107);
                    }
                } else if ("contacts".equals(tag)) {
                    if (groupNumber != null) {
                        startActivityForResult(SelectLocalContactsGroup.createIntent(getActivity(), groupNumber, groupName, groupType),
                                4107);
                    }
                } else if ("weixin".equals(tag)) {
                    ShareContent shareContent = new ShareContent();
                    // Type "2" selects the class wording, whose format arguments are the app name
                    // and then the group name. Every other type uses the group wording, with the
                    // two arguments in the reverse order.
                    if ("2".equals(groupType)) {
                        shareContent.setText(getString(R.string.add_members_share_add_class_content,
                                getString(R.string.app_name), StringUtils.nullToEmpty(groupName)));
                    } else {
                        shareContent.setText(getString(R.string.add_members_share_add_group_content, StringUtils.nullToEmpty(groupName),
                                getString(R.string.app_name)));
                    }

                    if (shareHelper == null) {
                        shareHelper = new ShareHelper(getActivity());
                    }
                    shareHelper.share(getActivity(), shareContent, null);
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // getArguments is dereferenced directly, so this fragment must be created with arguments,
        // as newInstance does.
        groupId = arguments.getString("group_id");
        groupNumber = arguments.getString("group_number");
        groupName = arguments.getString("group_name");
        groupType = arguments.getString("group_type");
        if (arguments.containsKey("filter_ids")) {
            filterIds = arguments.getStringArrayList("filter_ids");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // contentLayout is looked up at the end of this method, and addEntry depends on it.
        super.onViewCreated(view, savedInstanceState);

        // 标题视图
        UiHelper.setTitle(this, getString(R.string.add_members_entry_title));

        // 返回按钮
        UiHelper.setBackButton(view, this);

        // 子标题视图
        UiHelper.setSubTitle(this, StringUtils.nullToEmpty(groupName));

        // 内容视图
        contentLayout = (LinearLayout) view.findViewById(R.id.content);
    }
}
