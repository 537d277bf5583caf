package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.soldalix.groups.logic.transport.data.QuestionOption;

/**
 * The blanks of a fill-in question, one edit box each. The answers are kept as one text, the
 * blanks in order separated by SEPARATOR, and each change is reported under the question's key.
 */
public class CompletionInputView extends LinearLayout implements TextWatcher {

    /** Separates the answers of the blanks in the stored text. */
    public static final String SEPARATOR = "|";

    private ValueChangeListener listener;
    private String key;
    private boolean filling;

    public CompletionInputView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CompletionInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public final void setValueChangeListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Shows count blanks for the question key, filled from the earlier answer when there is one.
     */
    public final void setItems(QuestionOption answer, String key, int count) {
        this.key = key;
        filling = true;
        removeAllViews();
        String[] values = answer != null && answer.getContent() != null
                ? TextUtils.split(answer.getContent(), "\\" + SEPARATOR) : new String[0];
        for (int i = 0; i < count; i++) {
            EditText edit = new EditText(getContext());
            edit.setSingleLine();
            edit.setHint(String.valueOf(i + 1));
            if (i < values.length) {
                edit.setText(values[i]);
            }
            edit.addTextChangedListener(this);
            addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        filling = false;
        setVisibility(VISIBLE);
    }

    /**
     * The answers of the blanks, in order, separated by SEPARATOR.
     */
    public final String getValue() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            if (i > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(((EditText) getChildAt(i)).getText().toString().replace(SEPARATOR, ""));
        }
        return sb.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!filling && listener != null) {
            listener.onValueChanged(key, getValue());
        }
    }

    public interface ValueChangeListener {
        /**
         * The answers of question key are now value.
         */
        void onValueChanged(String key, String value);
    }
}
