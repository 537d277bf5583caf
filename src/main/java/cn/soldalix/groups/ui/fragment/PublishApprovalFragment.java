/*
 * Lets a user compose an approval-style group message by picking a category, recipients and copy
 * recipients, then attaching them to the message built by the parent publish fragment. Each picker
 * is started from onClick with startActivityForResult. onActivityResult parses the JSON returned
 * in the "text" extra, updates the summary views and saves the choice in UserPrefs, keyed by user,
 * group, message type and category. onCreate seeds the category from the arguments and
 * onViewCreated binds the views. onActivityCreated then restores the last saved category and its
 * recipients, so the views must exist before that restore runs.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.ipipa.android.framework.util.PreferenceUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.MemberSelection;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.SelectApprovalType;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Message type strings 1001, 1039 and 1063 switch labels, hints and titles throughout; other types
 * mostly fall back to the approval strings or to the base class.
 */
public class PublishApprovalFragment extends PublishMessageFragment{

    /**
     * 审批类别ID
     */
    private String categoryId;
    /**
     * 审批类别名称
     */
    protected String categoryName;

    /**
     * Returns the label for the category field: work type for 1039, teacher leave type for 1063,
     * and approval type for 1001 and any other type. It also fills the "please select" toast.
     */
    private String showSoftInput() {
        return "1001".equals(getMessageType()) ? getString(R.string.approval_type_title)
                : "1039".equals(getMessageType()) ? getString(R.string.work_type_title)
                : "1063".equals(getMessageType()) ? getString(R.string.teacher_leave_type_title) : getString(R.string.approval_type_title);
    }

    /**
     * 是否是 抄送 所有人
     */
    private boolean selectAll = true;
    /**
     * Copy recipients from the cc picker; they are saved with their members only when a partial
     * list is chosen, otherwise only the selectAll flag is stored.
     */
    private List<UserInfo2> ccMembers;
    /**
     * Recipients that buildMessage requires; each becomes a "to" entry, and the list is restored
     * per category from UserPrefs.
     */
    private List<UserInfo2> toMembers;
    /**
     * Set by the single-member result; when present it is added as a "to" entry with status "1"
     * ahead of toMembers.
     */
    private UserInfo2 singlePerson;

    /**
     * These views are bound in onViewCreated and are null before it, so onActivityCreated and the
     * result handlers depend on the view having been created first.
     */
    private TextView typeKeyView;
    private TextView typeView;
    private TextView personView;
    private TextView ccKeyView;
    private TextView membersView;

    /***
     * 新建实例
     * @param bundle 透传的参数
     * */
    public static PublishApprovalFragment newInstance(Bundle bundle) {
        // The arguments may carry category_id and category_name, which onCreate reads back.
        PublishApprovalFragment fragment = new PublishApprovalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 构建消息
     *
     * @return 消息实例
     */
    @Override
    protected ChatMessage buildMessage(boolean async) {
        // The checks run in this order so the user hears about a missing category before a missing
        // recipient; returning null stops the send.
        if (StringUtils.isEmpty(categoryId)) {
            showToast(getString(R.string.please_select_fmt_toast, showSoftInput()));
            return null;
        }
        // 必须有接收人
        if (toMembers == null || toMembers.isEmpty()) {
            if ("1039".equals(getMessageType())) {
                showToastResource(R.string.please_select_work_to);
            } else {
                showToastResource(R.string.please_selected_approval_person);
            }
            return null;
        }
        // The base class builds the message only after the local checks pass, and a null from it
        // is passed on unchanged.
        ChatMessage m = super.buildMessage(async);
        if (m == null) {
            return null;
        }
        m.setExtensionType(categoryId);
        m.setTitle(categoryName);
        // The id text must be numeric here; for example "42" becomes 42L.
        m.setCategoryId(Long.parseLong(categoryId));
        // Recipients are appended to any the base message already carries, and a new list is
        // created when it has none.
        List<Praise> toUserList = m.getToUsers();
        if (toUserList == null) {
            toUserList = new ArrayList<Praise>();
        }
        Praise toUser = new Praise();
        if (singlePerson != null) {
            toUser.setAvatar(singlePerson.getAvatar());
            toUser.setName(singlePerson.getName());
            toUser.setStatus("1");
            toUser.setUserId(Long.parseLong(singlePerson.getUserId()));
            toUser.setType("to");
            toUser.setUserType(singlePerson.getUserType());
            toUserList.add(toUser);
            m.setToUsers(toUserList);
        }
        if (!(toMembers == null || toMembers.isEmpty())) {
            // Each selected recipient becomes a "to" entry whose numeric id is parsed from its
            // text user id.
            for (UserInfo2 userInfo : toMembers) {
                Praise p = new Praise();
                toUserList.add(p);
                p.setUserId(Long.parseLong(userInfo.getUserId()));
                p.setName(userInfo.getName());
                p.setAvatar(userInfo.getAvatar());
                p.setType("to");
                p.setUserType(userInfo.getUserType());
            }

        }
        // Set again so the list is attached even when singlePerson is null and the list was newly
        // created.
        m.setToUsers(toUserList);
        return m;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_approval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final String getTitleText() {
        // Types 1001, 1039 and 1063 get fixed titles; any other type shows categoryName, which is
        // null if no category came from the arguments or from prefs.
        return "1001".equals(getMessageType()) ? getString(R.string.publish_approval_title)
                : "1039".equals(getMessageType()) ? getString(R.string.publish_work_title)
                : "1063".equals(getMessageType()) ? getString(R.string.publish_teacher_leave_title)
                : categoryName;
    }

    @Override
    protected int getHintText() {
        // Only types 1039 and 1001 override the hint; all other types keep the parent's.
        return "1039".equals(getMessageType())
                ? R.string.work_content_hint
                : "1001".equals(getMessageType())
                ? R.string.approval_content_hint
                : super.getHintText();
    }

    @Override
    protected int getEmptyContentError() {
        // The same type split as the hint: only 1039 and 1001 get their own empty-content message.
        return "1039".equals(getMessageType())
                ? R.string.work_content_empty_toast
                : "1001".equals(getMessageType())
                ? R.string.approval_content_empty_toast
                : super.getEmptyContentError();
    }

    @Override
    protected final boolean hasContent() {
        // Any recipient choice counts as content alongside the parent's check, so a form where
        // only recipients are picked still reports content.
        return (toMembers != null && !toMembers.isEmpty()) ||
                (ccMembers != null && !ccMembers.isEmpty()) ||
                singlePerson != null || super.hasContent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the last category saved for this user, group and message type; when one exists
        // it replaces the category taken from the arguments.
        ResourceListResponse.MemberItem item = UserPrefs.getApprovalCategory(getActivity(), UserInfo.getInstance().getUserId(), getGroupNumber(), getMessageType());
        if (item != null) {
            categoryId = String.valueOf(item.getId());
            categoryName = StringUtils.nullToEmpty(item.getName());
            typeView.setText(StringUtils.nullToEmpty(categoryName));

            // Recipients are stored per category under the "to" key. One member shows that
            // member's name, and more show a count: three members give publish_notice_members_fmt
            // with 3.
            MemberSelection to = UserPrefs.getMemberSelection(getActivity(), UserInfo.getInstance().getUserId(), getGroupNumber(), getMessageType(), "to", categoryId);
            if (to == null) {
                personView.setText("");
            } else {
                toMembers = to.getMembers();
                if (toMembers == null || toMembers.isEmpty()) {
                    personView.setText("");
                } else {
                    int size = toMembers.size();
                    if (size == 1) {
                        personView.setText(toMembers.get(0).getName());
                    } else {
                        personView.setText(getString(R.string.publish_notice_members_fmt, size));
                    }
                }
            }

            // With no saved copy selection, selectAll is turned off and the placeholder title is
            // shown; a saved selection shows either "all" or the count of its members.
            MemberSelection select = UserPrefs.getCcSelection(getActivity(),
                    UserInfo.getInstance().getUserId(), getGroupNumber(), getMessageType(),
                    categoryId);
            if (select == null) {
                selectAll = false;
                if ("1039".equals(getMessageType())) {
                    membersView.setText(R.string.publish_work_members_to_title);
                } else {
                    membersView.setText(R.string.publish_approval_members_to_title);
                }
            } else {
                selectAll = select.isSelectAll();
                if (selectAll) {
                    membersView.setText(R.string.publish_notice_members_all);
                } else {
                    ccMembers = select.getMembers();
                    if (ccMembers != null && !ccMembers.isEmpty()) {
                        membersView.setText(getString(R.string.publish_notice_members_fmt, ccMembers.size()));
                    } else {
                        if ("1039".equals(getMessageType())) {
                            membersView.setText(R.string.publish_work_members_to_title);
                        } else {
                            membersView.setText(R.string.publish_approval_members_to_title);
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are handed straight to the parent.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String text;
        UserInfo2 person;
        switch (requestCode) {
            // Recipient picker result, started from approval_person_view.
            case 16386: {
                // 审批人
                if (data == null) {
                    personView.setText("");
                    toMembers = null;
                    MemberSelection to = new MemberSelection();
                    to.setSelectAll(false);
                    UserPrefs.saveMemberSelection(getActivity(), UserInfo.getInstance().getUserId(), getGroupNumber(), getMessageType(), "to", categoryId, to);
                    return;
                }
                text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    personView.setText("");
                    toMembers = null;
                    MemberSelection to = new MemberSelection();
                    to.setSelectAll(false);
                    UserPrefs.saveMemberSelection(getActivity(), UserInfo.getInstance().getUserId(), getGroupNumber(), getMessageType(), "to", categoryId, to);
                    return;
                } else {
                    // Parses the JSON array into UserInfo2 objects. On a parse failure the error
                    // is logged and the list becomes null, which is still saved and shows as an
                    // empty label.
                    Type type = new ToPersonTypeToken(this).getType();
                    try {
                        toMembers = JsonHelper.getGson().fromJson(text, type);
                    } catch (Exception e) {
                        AppLogger.e("PublishApprovalFragment", " fromJson error", e);
                        toMembers = null;
                    }
                }
                MemberSelection to = new MemberSelection();
                to.setSelectAll(false);
                to.setMembers(toMembers);
                UserPrefs.saveMemberSelection(getActivity(), UserInfo.getInstance().getUserId(), getGroupNumber(), getMessageType(), "to", categoryId, to);
                if (toMembers == null || toMembers.isEmpty()) {
                    personView.setText("");
                } else {
                    int size = toMembers.size();
                    if (size == 1) {
                        personView.setText(toMembers.get(0).getName());
                    } else {
                        personView.setText(getString(R.string.publish_notice_members_fmt, size));
                    }
                }
                return;
            }
            // Single-member result: the person is kept in singlePerson and its JSON is cached in
            // the user's preferences.
            case 16384: {
                // 单选成员
                if (data != null) {
                    text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        // A null parse result still clears singlePerson but leaves the view and
                        // the cache as they were.
                        person = UserInfo2.fromJson(text);
                        singlePerson = person;
                        if (person != null) {
                            personView.setText(StringUtils.nullToEmpty(person.getName()));
                            FragmentActivity activity = getActivity();
                            String userId = UserInfo.getInstance().getUserId();
                            String groupNumber = getGroupNumber();
                            String messageType = getMessageType();
                            SharedPreferences.Editor editor = UserPrefs.getPrefs(activity, userId).edit();
                            // The key joins its parts with underscores; for example user u1, group
                            // g2, type 1001 and category 42 give cache_to_person_u1_g2_1001_42.
                            editor.putString(String.format("%s_%s_%s_%s_%s", "cache_to_person", userId, groupNumber,
                                    messageType, categoryId), person.toJson());
                            PreferenceUtils.apply(editor);
                        }
                    }
                }
                return;
            }
            // Copy-recipient result, started from the item row.
            case 16385: {
                // 抄送
                if (data == null) {
                    // Missing data or empty text means no copy recipients: the flag is turned off,
                    // the placeholder is shown and that empty state is saved.
                    ccMembers = null;
                    if ("1039".equals(getMessageType())) {
                        membersView.setText(R.string.publish_work_members_to_title);
                    } else {
                        membersView.setText(R.string.publish_approval_members_to_title);
                    }
                    selectAll = false;
                    MemberSelection select = new MemberSelection();
                    select.setSelectAll(false);
                    UserPrefs.saveCcSelection(getActivity(), UserInfo.getInstance().getUserId(), getGroupNumber(), getMessageType(), categoryId, select);
                    return;
                }
                text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    ccMembers = null;
                    if ("1039".equals(getMessageType())) {
                        membersView.setText(R.string.publish_work_members_to_title);
                    } else {
                        membersView.setText(R.string.publish_approval_members_to_title);
                    }
                    selectAll = false;
                    MemberSelection select = new MemberSelection();
                    select.setSelectAll(false);
                    UserPrefs.saveCcSelection(getActivity(), UserInfo.getInstance().getUserId(), getGroupNumber(), getMessageType(), categoryId, select);
                    return;
                }
                // The picker's select_all flag decides between a partial list and everyone.
                // ccMembers is reset first, so a parse failure leaves it null.
                selectAll = data.getBooleanExtra("select_all", false);
                ccMembers = null;
                Type type = new PersonListTypeToken(this).getType();
                try {
                    ccMembers = JsonHelper.getGson().fromJson(text, type);
                } catch (Exception e) {
                    AppLogger.e("PublishApprovalFragment", "at fromJson error", e);
                }

                // Partial copy applies when the flag is off and at least one member was parsed, so
                // those members are saved and their count shown.
                if (!selectAll && !(ccMembers == null || ccMembers.isEmpty())) {
                    // 部分抄送
                    membersView.setText(getString(R.string.publish_notice_members_fmt,
                            ccMembers.size()));
                    MemberSelection select = new MemberSelection();
                    select.setSelectAll(false);
                    select.setMembers(ccMembers);
                    UserPrefs.saveCcSelection(getActivity(), UserInfo.getInstance().getUserId(),
                            getGroupNumber(), getMessageType(), categoryId, select);
                    return;
                }
                // Otherwise a non-empty list means everyone and is saved only as the flag, while
                // an empty or unparsed list means no copy recipients. For example, select_all true
                // with 5 members shows "all" and saves selectAll true with no members.
                if (ccMembers != null && !ccMembers.isEmpty()) {
                    membersView.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                } else {
                    if ("1039".equals(getMessageType())) {
                        membersView.setText(R.string.publish_work_members_to_title);
                    } else {
                        membersView.setText(R.string.publish_approval_members_to_title);
                    }
                    selectAll = false;
                }
                MemberSelection select = new MemberSelection();
                select.setSelectAll(selectAll);
                UserPrefs.saveCcSelection(getActivity(), UserInfo.getInstance().getUserId(), getGroupNumber(), getMessageType(), categoryId, select);
                return;
            }
            // Category picker result, started from approval_type_view; missing data or text blanks
            // the label but keeps categoryId.
            case 16387: {
                if (data == null) {
                    typeView.setText("");
                    return;
                }
                text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    typeView.setText("");
                    return;
                }
                // An item that fails to parse blanks the label only.
                ResourceListResponse.MemberItem arg = ResourceListResponse.MemberItem.fromJson(text);
                if (arg == null) {
                    typeView.setText("");
                    return;
                }
                // An item without an id, or choosing the current category again, returns here
                // without calling the parent.
                if (arg.getId() == null || StringUtils.equals(String.valueOf(arg.getId()), categoryId)) {
                    return;
                }
                categoryId = String.valueOf(arg.getId());
                categoryName = arg.getName();
                typeView.setText(StringUtils.nullToEmpty(categoryName));
                // Saving the category lets onActivityCreated restore it next time.
                UserPrefs.saveApprovalCategory(getActivity(), UserInfo.getInstance().getUserId(), getGroupNumber(), getMessageType(), arg);
                // Selections are stored per category, so switching category reloads the recipients
                // saved for the new one. The views change whenever a saved selection exists.
                // Otherwise the previous values stay.
                MemberSelection to = UserPrefs.getMemberSelection(getActivity(), UserInfo.getInstance().getUserId(), getGroupNumber(),
                                                 getMessageType(), "to", categoryId);
                if (to != null) {
                    toMembers = to.getMembers();
                    if (toMembers == null || toMembers.isEmpty()) {
                        personView.setText("");
                    } else {
                        int size = toMembers.size();
                        if (size == 1) {
                            personView.setText(toMembers.get(0).getName());
                        } else {
                            personView.setText(getString(R.string.publish_notice_members_fmt, size));
                        }
                    }
                }

                // 抄送
                MemberSelection select = UserPrefs.getCcSelection(getActivity(),
                        UserInfo.getInstance().getUserId(),  getGroupNumber(), getMessageType(),
                        categoryId);
                // A saved "all" selection shows the all label; otherwise it shows the saved
                // members' count, or empty text when there are none.
                if (select != null) {
                    selectAll = select.isSelectAll();
                    if (selectAll) {
                        membersView.setText(R.string.publish_notice_members_all);
                    } else {
                        ccMembers = select.getMembers();
                        if (ccMembers == null || ccMembers.isEmpty()) {
                            membersView.setText("");
                        } else {
                            membersView.setText(getString(
                                    R.string.publish_notice_members_fmt, ccMembers.size()));
                        }
                    }
                }
                // The parent also receives this result after the category changes.
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            default:
                // Any other request code is handled by the parent.
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // Type 1039 drops the recipient count limit below.
        boolean isWork = "1039".equals(getMessageType());
        Intent intent = null;
        switch (v.getId()) {
            case R.id.approval_person_view:
                // Both member pickers need a category first, because their selections are stored
                // per category.
                if (StringUtils.isEmpty(categoryId)) {
                    showToast(getString(R.string.please_select_fmt_toast, showSoftInput()));
                } else {
                    ArrayList<String> to;
                    // Current recipients are preselected by id with repeats skipped, so ids a, a,
                    // b pass as [a, b]; null means nothing is preselected.
                    if (toMembers == null || toMembers.isEmpty()) {
                        to = null;
                    } else {
                        to = new ArrayList<>();
                        for (UserInfo2 info : toMembers) {
                            String id = info.getUserId();
                            if (!to.contains(id)) {
                                to.add(id);
                            }
                        }
                    }
                    intent = GroupMembers.createMultiSelectIntent(getActivity(),
                        getGroupId(), getGroupNumber(), getGroupName(), true, to, null);
                    // The recipient picker uses select type 1 and no select-all option; every type
                    // except 1039 also gets a limit tip string resource.
                    GroupMembers.putSelectType(intent, 1);
                    if (!isWork) {
                        GroupMembers.putMaxCount(intent, R.string.publish_approval_person_limit_tip);
                    }
                    GroupMembers.putShowSelectAll(intent, false);
                    startActivityForResult(intent, 16386);
                }
                return;
            case R.id.item:
                // The copy picker gets the current selectAll flag and allows an empty result,
                // which the 16385 handler treats as clearing.
                if (StringUtils.isEmpty(categoryId)) {
                    showToast(getString(R.string.please_select_fmt_toast, showSoftInput()));
                } else {
                    ArrayList<String> to;
                    if (ccMembers == null || ccMembers.isEmpty()) {
                        to = null;
                    } else {
                        to = new ArrayList<>();
                        for (UserInfo2 info : ccMembers) {
                            String id = info.getUserId();
                            if (!to.contains(id)) {
                                to.add(id);
                            }
                        }
                    }
                    intent = GroupMembers.createMultiSelectIntent(getActivity(),
                                    getGroupId(), getGroupNumber(), getGroupName(), true, to, null);
                    GroupMembers.putSelectAll(intent, selectAll);
                    GroupMembers.markAllowEmpty(intent);
                    // Select type 1 for message type 1001, and 2 for every other type.
                    if ("1001".equals(getMessageType())) {
                        GroupMembers.putSelectType(intent, 1);
                    } else {
                        GroupMembers.putSelectType(intent, 2);
                    }
                    startActivityForResult(intent, 16385);
                }
                return;
            case R.id.approval_type_view:
                // The category picker receives the current id and name along with the group
                // details.
                intent = SelectApprovalType.createIntent(getActivity(), categoryId, categoryName, getMessageType(), getGroupId(),
                        getGroupNumber(), getGroupName());
                startActivityForResult(intent, 16387);
                return;
            default:
                // Clicks on any other view go to the parent.
                super.onClick(v);
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments give the starting category, which onActivityCreated may replace with a
        // saved one.
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getString("category_id");
            categoryName = bundle.getString("category_name");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both picker rows send their clicks to onClick through this fragment.
        view.findViewById(R.id.approval_person_view).setOnClickListener(this);
        view.findViewById(R.id.approval_type_view).setOnClickListener(this);
        typeKeyView = (TextView) view.findViewById(R.id.approval_type_key);
        typeView = (TextView) view.findViewById(R.id.approval_type);
        // The type label uses the same per-type text as the "please select" toast.
        typeKeyView.setText(showSoftInput());

        // Type 1039 renames the recipient label.
        if ("1039".equals(getMessageType())) {
            ((TextView) view.findViewById(R.id.approval_person_key)).setText(getString(R.string.work_to_title));
        }

        personView = (TextView) view.findViewById(R.id.approval_person);

        // The generic key/value row is reused for copy recipients; its placeholder is set here,
        // before onActivityCreated restores any saved selection.
        ccKeyView = (TextView) view.findViewById(R.id.key);
        ccKeyView.setText(R.string.approval_cc_title);
        membersView = (TextView) view.findViewById(R.id.value);
        if ("1039".equals(getMessageType())) {
            membersView.setText(R.string.publish_work_members_to_title);
        } else {
            membersView.setText(R.string.publish_approval_members_to_title);
        }
        view.findViewById(R.id.item).setOnClickListener(this);

        // 隐藏抄送项
        view.findViewById(R.id.item).setVisibility(View.GONE);
    }
}
