/*
 * Publishes a picture-and-text post that must contain an image, allowing at most one. After the
 * superclass builds the message, its type is set to "1". onViewCreated hides the face, at, tag,
 * record, file and apps controls. It then adds a counting filter to the text editor's input
 * filters, limiting text to 240.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;

import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.utils.MessageUtils;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 图文
 */
public final class PublishPicTextFragment extends PublishMessageFragment {

    public static PublishPicTextFragment newInstance(Bundle bundle) {
        PublishPicTextFragment f = new PublishPicTextFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected int getMaxImages() {
        return 1;
    }

    @Override
    protected boolean isNoImageType() {
        return false;
    }

    @Override
    protected ChatMessage buildMessage(boolean create) {
        ArrayList<Image> images = getImages();
        // Without an image the post is refused here, before the superclass runs any of its own
        // content checks.
        if (images == null || images.isEmpty()) {
            showToast(getString(R.string.publish_pic_text_empty_tip));
            return null;
        } else {
            ChatMessage message = super.buildMessage(create);
            if (message != null) {
                message.setMsgType("1");
            }
            return message;
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.publish_pic_text_message_title);
    }

    @Override
    protected int getHintText() {
        return R.string.publish_pic_text_message_hint;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.apps).setVisibility(View.GONE);

        MessageUtils.CountingFilter countingFilter = new MessageUtils.CountingFilter(getActivity());
        FaceEditText editText = getTextEditor();
        // The existing filters are kept so their limits still apply, and the counting filter is
        // added last. Example: two old filters give an array of three, with the counting filter at
        // index 2. A null result gives an array of one.
        InputFilter[] oldFilters = getTextEditor().getFilters();
        int len = 1;
        if (oldFilters != null) {
            len += oldFilters.length;
        }
        InputFilter[] filters = new InputFilter[len];
        if (oldFilters != null && oldFilters.length > 0) {
            System.arraycopy(oldFilters, 0, filters, 0, oldFilters.length);
        }
        filters[filters.length - 1] = countingFilter;
        editText.setFilters(filters);
        // The limit is set on the same filter object the editor holds, so it applies to input
        // typed afterwards.
        countingFilter.setMaxLength(240);
    }

}
