/*
 * Builds the compose screen for a titled school message that can be filed under a sync column
 * chosen in SelectColumn. onViewCreated binds the title box, the column row and the comment check
 * box; onActivityCreated then sets the comment toggle from the stored AnswerRecord and restores
 * the last column from UserPrefs. A column picked in onActivityResult is shown and saved back to
 * UserPrefs, so it is restored the next time the screen opens. buildMessage refuses an empty
 * title, then adds the title, the comment flag and the column id to the message built by the
 * parent.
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
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.ui.SelectColumn;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 发布带标题和同步栏目的学校消息
 */
public final class PublishSchoolDllFragment extends PublishMessageFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Request code for the column picker; onActivityResult handles only this code itself and
     * passes every other code to the parent.
     */
    private static final int OP_SELECT_SYNC_CATEGORY = 1;

    private EditText titleInput;
    private TextView valueView;
    private CheckBox commentCheckBox;

    /**
     * Starts true, so comments stay allowed unless a stored record says "0"; onCheckedChanged
     * keeps it in step with the check box.
     */
    private boolean commentOn = true; // 是否能被评论

    private MemberItem category;
    /**
     * Kept as text; buildMessage parses it back to a long and leaves the category out if that
     * fails.
     */
    private String categoryId;
    private String categoryName;

    public static PublishSchoolDllFragment newInstance(Bundle data) {
        PublishSchoolDllFragment instance = new PublishSchoolDllFragment();
        instance.setArguments(data);
        return instance;
    }

    @Override
    protected int getLayoutId() {
        // Same layout as PublishSchoolNoticeFragment; onViewCreated hides the face, at and record
        // controls in it.
        return R.layout.publish_school_notice;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.publish_school_dll_title);
    }

    @Override
    protected int getHintText() {
        return R.string.publish_school_dll_hint;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.publish_school_dll_empty;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onViewCreated, so commentCheckBox and valueView are already
        // bound here.
        String groupId = MessageService2.getGroupId(getGroupNumber());
        DbSqlUtils.AnswerRecord record = DbSqlUtils.AnswerRecord.query(getActivity(), groupId, getGroupType(), UserInfo.getInstance().getUserId());
        if (record != null) {
            String isComment = record.getIsComment();
            // Only an explicit "0" turns comments off; null or "1" leaves them on.
            commentOn = !"0".equals(isComment);
        }
        // Setting the box fires onCheckedChanged, which writes the same value back to commentOn.
        commentCheckBox.setChecked(commentOn);

        // Restores the column last saved for this user, group number and type, so the row is
        // filled without opening the picker again.
        MemberItem item = UserPrefs.getSyncCategory(getActivity(), UserInfo.getInstance().getUserId(), getGroupNumber(), getGroupType());
        if (item != null) {
            categoryId = String.valueOf(item.getId());
            categoryName = item.getName();
            valueView.setText(StringUtils.nullToEmpty(categoryName));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and results without data go straight to the parent.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
            case OP_SELECT_SYNC_CATEGORY:
                String text = data.getStringExtra("text");
                if (!StringUtils.isEmpty(text)) {
                    // If the JSON yields no item, the previous column and row text stay as they
                    // were.
                    MemberItem item = MemberItem.fromJson(text);
                    if (item != null) {
                        category = item;
                        categoryId = String.valueOf(category.getId());
                        categoryName = category.getName();
                        valueView.setText(StringUtils.nullToEmpty(categoryName));

                        // Saved under the same user, group number and type that onActivityCreated
                        // reads back.
                        UserPrefs.saveSyncCategory(getActivity(), UserInfo.getInstance().getUserId(), getGroupNumber(), getGroupType(), item);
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
        // The title is checked before the parent builds anything, so "   " trims to empty, shows a
        // toast and returns null.
        String title = titleInput.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            showToastResource(R.string.publish_school_dll_err_empty_title);
            return null;
        }

        // A null from the parent is returned as is, with nothing added.
        ChatMessage message = super.buildMessage(addToAdapter);
        if (message != null) {
            message.setTitle(title);
            // Uses the same "1"/"0" encoding that onActivityCreated reads from the AnswerRecord.
            message.setIsComment(commentOn ? "1" : "0");
            if (!StringUtils.isEmpty(categoryId)) {
                // A non-numeric id leaves the message without a category instead of failing the
                // send.
                try {
                    message.setCategoryId(Long.parseLong(categoryId));
                } catch (NumberFormatException e) {
                    // ignore
                }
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

        // Clicks on the row reach onClick, which opens the column picker.
        view.findViewById(R.id.item).setOnClickListener(this);

        titleInput = (EditText) view.findViewById(R.id.title);
        titleInput.setHint(R.string.publish_school_dll_hint_title);

        TextView textView = (TextView) view.findViewById(R.id.key);
        textView.setText(R.string.publish_school_dll_sync_category);

        valueView = (TextView) view.findViewById(R.id.value);
        // Placeholder shown until onActivityCreated or a pick fills in a column name.
        valueView.setText(R.string.publish_school_dll_sync_category_def);

        commentCheckBox = (CheckBox) view.findViewById(R.id.chk_is_comment_on);
        // The listener is attached here, before onActivityCreated calls setChecked.
        commentCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            // The result comes back to onActivityResult under OP_SELECT_SYNC_CATEGORY.
            Intent intent = SelectColumn.createIntent(getActivity(), getGroupNumber());
            startActivityForResult(intent, OP_SELECT_SYNC_CATEGORY);
        } else {
            super.onClick(v);
        }
    }
}
