/*
 * A resource-sharing variant of ReplyMessageFragment. It keeps the same title field and title
 * check, uses its own texts, and when validating also requires at least one attached media of type
 * "file" or "photo".
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 发布资源 (1065): a titled message that shares at least one file or picture with the group.
 */
public final class ResourceMessageFragment extends ReplyMessageFragment {

    public static ResourceMessageFragment newInstance(Bundle args) {
        ResourceMessageFragment f = new ResourceMessageFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.screens_msg_resource_message_title);
    }

    @Override
    protected int getHintText() {
        return R.string.screens_msg_resource_message_hint;
    }

    @Override
    protected int getTitleHint() {
        return R.string.screens_msg_resource_message_title_hint;
    }

    @Override
    protected ChatMessage buildMessage(boolean needValidate) {
        ChatMessage message = super.buildMessage(needValidate);
        // Runs only when validating and after the parent has built a message. A message whose
        // media are all of other types is refused with a toast.
        if (message != null && needValidate && !hasFile(message)) {
            showToastResource(R.string.screens_msg_resource_message_empty);
            return null;
        }
        return message;
    }

    /**
     * Returns false for a null media list or one with no file or photo entry, and true at the
     * first match.
     */
    private static boolean hasFile(ChatMessage message) {
        if (message.getMedias() != null) {
            for (MediaFile f : message.getMedias()) {
                if ("file".equals(f.getType()) || "photo".equals(f.getType())) {
                    return true;
                }
            }
        }
        return false;
    }
}
