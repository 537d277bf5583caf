/*
 * Keeps a counter and the clear button in step with one EditText: each text change reaches
 * afterTextChanged, which calls updateViews. setLimit and setDoubleByteLimit store the limit and
 * the mode and install a LimitFilter. That filter uses the same measure as the counter, so the
 * number shown and the cut applied agree. Until one of them is called the limit is 0, no filter is
 * set and the counter stays hidden.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An edit box with a clear button and a counter "used/limit". The limit counts characters, or
 * with setDoubleByteLimit counts each non-ASCII character twice.
 */
public class CountEditTextView extends LinearLayout implements TextWatcher, View.OnClickListener {

    private final EditText editText;
    private final ImageButton clearButton;
    private final TextView countView;
    /**
     * A value of 0 or less hides the counter; only setLimit and setDoubleByteLimit change it.
     */
    private int limit;
    private boolean doubleByte;
    /**
     * Once hideClearButton sets this to false, updateViews keeps the button hidden even when there
     * is text.
     */
    private boolean clearEnabled = true;

    public CountEditTextView(Context context) {
        this(context, null);
    }

    public CountEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.addTextChangedListener(this);
        // Zero width with weight 1 lets the edit box take all the row width the clear button
        // leaves.
        row.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        clearButton = new ImageButton(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setBackgroundColor(0);
        clearButton.setOnClickListener(this);
        row.addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        countView = new TextView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        addView(countView, lp);
        // Runs before any limit is set, so the counter starts hidden, and the empty box hides the
        // clear button.
        updateViews();
    }

    public final EditText getEditText() {
        return editText;
    }

    /**
     * At most limit characters.
     */
    public final void setLimit(int limit) {
        this.limit = limit;
        this.doubleByte = false;
        // setFilters replaces any filters the box had. Text already present is not cut, because
        // the filter acts only on later edits, so the counter can read more than the limit.
        editText.setFilters(new InputFilter[]{new LimitFilter()});
        updateViews();
    }

    /**
     * At most limit units, a non-ASCII character taking two.
     */
    public final void setDoubleByteLimit(int limit) {
        this.limit = limit;
        this.doubleByte = true;
        editText.setFilters(new InputFilter[]{new LimitFilter()});
        updateViews();
    }

    public final void setMultiLine() {
        editText.setSingleLine(false);
        editText.setMinLines(3);
        editText.setGravity(Gravity.TOP | Gravity.START);
        // A multi-line box shows no clear button, and hideClearButton cannot be undone.
        hideClearButton();
    }

    public final void setHintText(String hint) {
        editText.setHint(hint);
    }

    public final void hideClearButton() {
        clearEnabled = false;
        clearButton.setVisibility(GONE);
    }

    /**
     * Shared by the counter and the filter. In double-byte mode each char above 0x7f counts 2, so
     * "ab" plus two CJK characters gives 1+1+2+2 = 6. A character outside the BMP is two surrogate
     * chars, both above 0x7f, so it counts 4.
     */
    int measure(CharSequence s) {
        if (!doubleByte) {
            return s.length();
        }
        int units = 0;
        for (int i = 0; i < s.length(); i++) {
            units += s.charAt(i) > 0x7f ? 2 : 1;
        }
        return units;
    }

    private void updateViews() {
        clearButton.setVisibility(clearEnabled && editText.length() > 0 ? VISIBLE : GONE);
        if (limit > 0) {
            countView.setVisibility(VISIBLE);
            // Shows used/limit, for example "6/20", measured in the current mode.
            countView.setText(measure(editText.getText()) + "/" + limit);
        } else {
            countView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing passes through the TextWatcher, so the counter resets and the button hides.
        editText.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateViews();
    }

    /**
     * Cuts input that would pass the limit.
     */
    private final class LimitFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Units in dest that survive the edit: the whole text less the span being replaced.
            // For example, with limit 10 and dest "abcdefgh" with "gh" replaced, kept is 6 and
            // room is 4.
            int kept = measure(dest) - measure(dest.subSequence(dstart, dend));
            int room = limit - kept;
            if (room <= 0) {
                return "";
            }
            int i = start;
            while (i < end) {
                // Each char is measured alone. In double-byte mode a non-ASCII char needs room 2,
                // and with room 1 left the loop stops there even if ASCII follows.
                int unit = measure(source.subSequence(i, i + 1));
                if (unit > room) {
                    break;
                }
                room -= unit;
                i++;
            }
            // The kept part must not end on the first half of a surrogate pair, which would split
            // one character in two.
            if (i < end && i > start && Character.isHighSurrogate(source.charAt(i - 1))) {
                i--;
            }
            // null tells Android to accept source unchanged; otherwise only the prefix that fits
            // is inserted.
            return i == end ? null : source.subSequence(start, i);
        }
    }
}
