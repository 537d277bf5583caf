package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.data.ChatMessage;

/**
 * The practice detail opened from a card: a card's questionnaire (a plain questionnaire, or a
 * practice shared as a card) is kept in the message content, the extension data being the
 * fallback.
 */
public final class CommonExampleFragment extends ExampleFragment {

    public static CommonExampleFragment newInstance(Bundle args) {
        CommonExampleFragment f = new CommonExampleFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected String getQuestionnaire(ChatMessage message) {
        String content = message.getContent();
        return StringUtils.isEmpty(content) ? message.getExtension() : content;
    }
}
