/*
 * A titled publish screen. It adds a title field to PublishMessageFragment's layout, hides the
 * view with id item, and sets the trimmed title on the message the parent builds. Subclasses
 * change the texts through getTitleText, getHintText and getTitleHint, and can wrap buildMessage.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 发布回执通知 (1006): a notice with a title to the whole group, which each member confirms
 * having read. Subclasses publish other titled messages the same way.
 */
public class ReplyMessageFragment extends PublishMessageFragment {

    private EditText titleEdit;

    public static ReplyMessageFragment newInstance(Bundle args) {
        ReplyMessageFragment f = new ReplyMessageFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_notice;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.screens_msg_reply_message_title);
    }

    @Override
    protected int getHintText() {
        return R.string.screens_msg_reply_message_hint;
    }

    /** The hint of the title field. */
    protected int getTitleHint() {
        return R.string.publish_notice_hint_title;
    }

    @Override
    protected boolean hasContent() {
        // && binds tighter than ||, so the null check guards only the length call.
        return titleEdit != null && titleEdit.length() > 0 || super.hasContent();
    }

    @Override
    protected ChatMessage buildMessage(boolean needValidate) {
        // Before onViewCreated there is no title field, so no message is built.
        if (titleEdit == null) {
            return null;
        }
        String title = titleEdit.getText().toString().trim();
        // An empty title is refused only when validating; otherwise the message is built with an
        // empty title.
        if (needValidate && StringUtils.isEmpty(title)) {
            showToastResource(R.string.publish_notice_err_empty_title);
            return null;
        }
        // The title is checked before the parent's checks run, so its toast is shown first.
        ChatMessage message = super.buildMessage(needValidate);
        if (message != null) {
            message.setTitle(title);
        }
        return message;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackground(view.findViewById(R.id.input_line), R.drawable.bg_input_line_divider);
        titleEdit = (EditText) view.findViewById(R.id.notice_title);
        // Read once, when the view is created; subclasses supply their own hint through the
        // override.
        titleEdit.setHint(getTitleHint());
        // The notice goes to the whole group.
        view.findViewById(R.id.item).setVisibility(View.GONE);
    }
}
