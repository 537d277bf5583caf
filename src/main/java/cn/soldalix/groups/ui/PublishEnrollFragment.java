/*
 * Publishes an enrollment message on top of PublishMessageFragment. It supplies the layout, title,
 * content hint and empty-content error the parent asks for, and adds a required title field.
 * buildMessage checks the trimmed title before the parent builds the message, then puts that title
 * on the result.
 */
package cn.soldalix.groups.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 发布报名消息
 */
public final class PublishEnrollFragment extends PublishMessageFragment {

    private EditText titleEdit;

    /**
     * 创建一个报名消息发布的实例
     *
     * @param data 初始化需要的参数
     * @return Fragments实例
     */
    public static PublishEnrollFragment newInstance(Bundle data) {
        PublishEnrollFragment fragment = new PublishEnrollFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ChatMessage buildMessage(boolean mess) {
        // Returns null while the view is not yet created (no title field) or when the trimmed
        // title is empty, showing a toast in the latter case; the parent's build runs only once
        // the title passes.
        if (titleEdit != null) {
            String s = titleEdit.getText().toString().trim();
            if (StringUtils.isEmpty(s)) {
                showToastResource(R.string.please_enroll_title_toast);
                return null;
            }
            ChatMessage message = super.buildMessage(mess);
            // A null from the parent is passed through unchanged, with no title set.
            if (message != null) {
                message.setTitle(s);
            }
            return message;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutId() {
        return R.layout.publish_enroll;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.new_enroll_title);
    }

    @Override
    protected int getHintText() {
        return R.string.enroll_content_hint;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.please_enroll_content_toast;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 修改输入区的背景色
        UiHelper.setBackground(view.findViewById(R.id.input_line), R.drawable.bg_input_line_divider);

        // Assigned only here, so buildMessage yields null until the view exists.
        titleEdit = (EditText) view.findViewById(R.id.notice_title);
        titleEdit.setHint(R.string.enroll_title_hint);
    }
}
