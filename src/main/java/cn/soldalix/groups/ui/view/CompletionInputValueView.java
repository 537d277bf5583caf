/*
 * Splits a stored answer on CompletionInputView.SEPARATOR and shows each part on its own line,
 * numbered from 1.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.soldalix.groups.logic.transport.data.QuestionOption;

/**
 * The answers given to the blanks of a fill-in question, numbered, as CompletionInputView stores
 * them.
 */
public class CompletionInputValueView extends TextView {

    public CompletionInputValueView(Context context) {
        super(context);
    }

    public CompletionInputValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setValues(QuestionOption answer) {
        StringBuilder sb = new StringBuilder();
        if (answer != null && answer.getContent() != null) {
            // TextUtils.split takes a regular expression, so the separator is prefixed with a
            // backslash to match it literally. Content with two separators gives three parts,
            // shown as "1. ", "2. " and "3. " lines.
            String[] values = TextUtils.split(answer.getContent(), "\\" + CompletionInputView.SEPARATOR);
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    sb.append('\n');
                }
                sb.append(i + 1).append(". ").append(values[i]);
            }
        }
        // A null answer, null content or empty content leaves the view blank.
        setText(sb);
    }

    public final void bindData(QuestionOption answer) {
        setValues(answer);
    }
}
