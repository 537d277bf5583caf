package cn.soldalix.groups.ui.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reports each change of a media question's answer text to the view's listener under the current
 * key.
 */
final class AnswerTextWatcher implements TextWatcher {

    private final QuestionAnswerMediaView view;

    AnswerTextWatcher(QuestionAnswerMediaView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (view.listener != null) {
            view.listener.onAnswerChanged(view.currentKey, s.toString());
        }
    }
}
