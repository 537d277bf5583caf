/*
 * Builds a notice message that must have a non-empty title. It is sent either to the whole group
 * or, when a subset of members was picked, to those members only, with the message marked private.
 * Tapping the members row opens the GroupMembers multi-select screen with request code 1, passing
 * along the current selection. onActivityResult reads the returned JSON list with Gson through
 * MemberListTypeToken4 and updates the label. The selectAll and selectedMembers fields link
 * onClick, onActivityResult and buildMessage.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.util.GsonUtil;
import cn.soldalix.groups.utils.Logger;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.hn.yhqjyj.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布消息
 */
// 公告
public final class PublishNoticeFragment2 extends PublishMessageFragment {

    private EditText titleEdit;
    private TextView membersKey;
    private TextView membersValue;

    /**
     * True means the notice goes to the whole group. It is false only after onActivityResult
     * received a non-empty member list with select_all unset, so whenever it is false
     * selectedMembers is non-null and non-empty, which buildMessage relies on.
     */
    private boolean selectAll = true;
    private List<UserInfo2> selectedMembers;

    public static PublishNoticeFragment2 newInstance(Bundle bundle) {
        PublishNoticeFragment2 f = new PublishNoticeFragment2();
        f.setArguments(bundle);
        return f;
    }


    @Override
    protected final int getLayoutId() {
        return R.layout.publish_notice;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.publish_notice_title);
    }

    @Override
    protected ChatMessage buildMessage(boolean create) {
        // Before onViewCreated there is no title field, so no message is built and no toast is
        // shown.
        if (titleEdit == null) {
            return null;
        }
        String text = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(text)) {
            showToastResource(R.string.publish_notice_err_empty_title);
            return null;
        }
        // The superclass may still reject the message and return null, which is passed straight
        // back.
        ChatMessage chatMessage = super.buildMessage(create);
        if (chatMessage != null) {
            chatMessage.setTitle(text);
            // Example: with two picked members the message gets two Praise recipients of type
            // "cc", and isPrivate is set to "1". With selectAll true, no recipient list is
            // attached.
            if (!selectAll) {
                List<Praise> praises = new ArrayList<Praise>();
                for (UserInfo2 member : selectedMembers) {
                    Praise praise = new Praise();
                    praises.add(praise);
                    // The user id must be a decimal number; anything else throws
                    // NumberFormatException from here.
                    praise.setUserId(Long.parseLong(member.getUserId()));
                    praise.setName(member.getName());
                    praise.setAvatar(member.getAvatar());
                    praise.setType("cc");
                    praise.setUserType(member.getUserType());
                }
                chatMessage.setToUsers(praises);
                chatMessage.setIsPrivate("1");
            }
        }
        return chatMessage;
    }

    @Override
    protected boolean isBaseFragment() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that is not OK, for every request code, goes to the superclass unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // A cancelled-style return with no intent resets the selection to the whole
                    // group.
                    if (data == null) {
                        selectedMembers = null;
                        membersValue.setText(R.string.publish_notice_members_all);
                        selectAll = true;
                        return;
                    }

                    String json = data.getStringExtra("text");
                    if (StringUtils.isEmpty(json)) {
                        selectedMembers = null;
                        membersValue.setText(R.string.publish_notice_members_all);
                        selectAll = true;
                        return;
                    }

                    // The flag defaults to false when the extra is missing.
                    selectAll = data.getBooleanExtra("select_all", false);

                    Type type = new MemberListTypeToken4(this).getType();
                    ArrayList<UserInfo2> users;
                    try {
                        // A JSON parse failure is logged and treated as an empty selection, which
                        // the check below turns back into the whole group.
                        users = GsonUtil.getGson().fromJson(json, type);
                    } catch (Exception e) {
                        Logger.error("PublishNoticeFragment", "at fromJson error", e);
                        users = null;
                    }
                    selectedMembers = users;
                    // Example: select_all false and 3 parsed users gives the formatted label with
                    // count 3. If select_all is true, or the list is null or empty, the state
                    // falls back to the whole group.
                    if (selectAll || selectedMembers == null || selectedMembers.isEmpty()) {
                        selectAll = true;
                        membersValue.setText(R.string.publish_notice_members_all);
                    } else {
                        membersValue.setText(getString(R.string.publish_notice_members_fmt, selectedMembers.size()));
                    }

                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            ArrayList<String> ids;
            // With no selection the picker gets null ids. Otherwise each user id is added once,
            // and repeats are skipped by the contains check.
            if (selectedMembers == null || selectedMembers.isEmpty()) {
                ids = null;
            } else {
                ids = new ArrayList<String>();
                for (UserInfo2 u : selectedMembers) {
                    String userId = u.getUserId();
                    if (!ids.contains(userId)) {
                        ids.add(userId);
                    }
                }
            }
            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), true, ids, null);
            GroupMembers.putSelectType(intent, 6);
            GroupMembers.putSelectAll(intent, selectAll);
            // Request code 1 must match the case handled in onActivityResult.
            startActivityForResult(intent, 1);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setBackground(view.findViewById(R.id.input_line), R.drawable.bg_input_line_divider);
        titleEdit = (EditText) view.findViewById(R.id.notice_title);
        titleEdit.setHint(R.string.publish_notice_hint_title);
        membersKey = (TextView) view.findViewById(R.id.key);
        membersKey.setText(R.string.publish_notice_members);
        membersValue = (TextView) view.findViewById(R.id.value);
        // The label starts at "all" to match the initial selectAll value of true.
        membersValue.setText(R.string.publish_notice_members_all);
        View view1 = view.findViewById(R.id.item);
        view1.setOnClickListener(this);
        // The members row starts hidden, so unless it is shown elsewhere the notice keeps the
        // whole-group default.
        view1.setVisibility(View.GONE);
    }
}
