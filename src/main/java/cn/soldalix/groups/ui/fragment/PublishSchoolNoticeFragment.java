/*
 * Builds the compose screen for a titled school notice whose recipients are either everyone or a
 * chosen set of groups. The recipient row opens SelectNoticeGroup with the current choice; the
 * returned GroupResp JSON and select_all flag update members, allMembers and the row's summary
 * text. buildMessage refuses an empty title, then adds the title and comment flag to the parent's
 * message and, when not sending to everyone, one "cc" Praise entry per chosen group plus the at
 * flag. The comment toggle starts on, is turned off only by a stored AnswerRecord holding "0", and
 * then follows the check box.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.ui.SelectNoticeGroup;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的学校通知
 */
public final class PublishSchoolNoticeFragment extends PublishMessageFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Request code for the group picker; any other code goes to the parent in onActivityResult.
     */
    private static final int OP_SELECT_NOTICE_GROUP = 1;

    private EditText titleInput;
    private TextView valueView;
    private CheckBox commentCheckBox;
    
    /**
     * While true, buildMessage attaches no recipient list; only a picker result can set it false.
     */
    private boolean allMembers = true; // 收件人是所有人
    /**
     * Groups from the last pick, null until the picker returns; onClick hands their numbers back
     * to the picker, and buildMessage turns them into recipients.
     */
    private List<GroupInfo2> members;
    private boolean commentOn = true; // 是否能被评论

    public static PublishSchoolNoticeFragment newInstance(Bundle data) {
        PublishSchoolNoticeFragment instance = new PublishSchoolNoticeFragment();
        instance.setArguments(data);
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_school_notice;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.publish_school_notice_title);
    }

    @Override
    protected int getHintText() {
        return R.string.publish_school_notice_hint;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.publish_school_notice_empty;
    }

    @Override
    protected boolean isBaseFragment(){
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String groupId = MessageService2.getGroupId(getGroupNumber());
        // onActivityCreated runs after onViewCreated, so commentCheckBox is already bound here.
        DbSqlUtils.AnswerRecord record = DbSqlUtils.AnswerRecord.query(getActivity(), groupId, getGroupType(), UserInfo.getInstance().getUserId());
        if (record != null) {
            String isComment = record.getIsComment();
            // Only "0" disables comments. Without a record the box keeps the state set in
            // onViewCreated.
            commentOn = !"0".equals(isComment);
            commentCheckBox.setChecked(commentOn);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
            case OP_SELECT_NOTICE_GROUP:
                String text = data.getStringExtra("text");
                if (!StringUtils.isEmpty(text)) {
                    // If parsing yields null, members, allMembers and the summary all stay
                    // unchanged.
                    GroupResp resp = GroupResp.parse(text);
                    if (resp != null) {
                        members = resp.getGroups();
                        // A missing extra counts as not everyone.
                        allMembers = data.getBooleanExtra("select_all", false);
                        if (allMembers) {
                            valueView.setText(R.string.all);
                        } else {
                            if (members != null && !members.isEmpty()) {
                                // The count fills the format string, e.g. three chosen groups give
                                // the format with 3.
                                valueView.setText(getString(R.string.publish_school_notice_members_fmt, members.size()));
                            } else {
                                // With allMembers false and no groups the row is blank, and
                                // buildMessage then sends an empty recipient list.
                                valueView.setText("");
                            }
                        }
                    }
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
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        commentOn = isChecked;
    }

    @Override
    protected ChatMessage buildMessage(boolean addToAdapter) {
        String title = titleInput.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            showToastResource(R.string.publish_school_notice_err_empty_title);
            return null;
        }

        // A null from the parent is returned as is, with nothing added.
        ChatMessage message = super.buildMessage(addToAdapter);
        if (message != null) {
            message.setTitle(title);
            // Same "1"/"0" encoding that onActivityCreated reads from the AnswerRecord.
            message.setIsComment(commentOn ? "1" : "0");
            if (!allMembers) {
                List<Praise> es = new ArrayList<Praise>();
                // A null members list is treated as empty, so the message still gets an empty
                // toUsers list.
                for (GroupInfo2 group : members != null ? members : new ArrayList<GroupInfo2>()) {
                    Praise praise = new Praise();
                    // The entry is added before it is filled; it is the same object, so the fields
                    // set below still end up in the list.
                    es.add(praise);
                    praise.setId(group.getId());
                    praise.setName(group.getName());
                    praise.setType("cc");
                    praise.setGroupType(group.getType());
                }
                message.setToUsers(es);
                // The at flag is set with any explicit list, even an empty one.
                message.setIsAt("1");
            }
        }
        return message;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);

        view.findViewById(R.id.item).setOnClickListener(this);

        titleInput = (EditText) view.findViewById(R.id.title);
        titleInput.setHint(R.string.publish_notice_hint_title);

        TextView textView = (TextView) view.findViewById(R.id.key);
        textView.setText(R.string.publish_notice_members);

        valueView = (TextView) view.findViewById(R.id.value);
        // Starts as "all" to match the initial allMembers value.
        valueView.setText(R.string.all);
        
        commentCheckBox = (CheckBox) view.findViewById(R.id.chk_is_comment_on);
        // Checked before the listener is attached, so no callback fires; the value already equals
        // commentOn.
        commentCheckBox.setChecked(commentOn);
        commentCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            // Stays null when nothing has been picked yet and is passed to the picker as null.
            ArrayList<String> unauthMembers = null;
            if (members != null) {
                unauthMembers = new ArrayList<String>();
                for (GroupInfo2 group : members) {
                    // Group numbers are collected without repeats, e.g. numbers 10, 11, 10 give
                    // [10, 11].
                    String userId = group.getNumber();
                    if (!unauthMembers.contains(userId)) {
                        unauthMembers.add(userId);
                    }
                }
            }
            // The previous numbers and the allMembers flag go to the picker together with the
            // group id, name and number.
            Intent intent = SelectNoticeGroup.createIntent(getActivity(), getGroupId(), getGroupName(), getGroupNumber(), unauthMembers, allMembers);
            SelectNoticeGroup.setExToast(intent, getString(R.string.please_select_school_notice_person));
            startActivityForResult(intent, OP_SELECT_NOTICE_GROUP);
        } else {
            super.onClick(v);
        }
    }
}
