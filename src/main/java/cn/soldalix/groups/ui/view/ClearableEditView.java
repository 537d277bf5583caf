/*
 * Wraps an EditText that already sits in this row under id text, and adds a clear button beside it
 * whose visibility follows the field's focus and length. init must run once the row's children
 * exist, because that is when it looks up the EditText. It also takes over the EditText's focus
 * listener. The focus and text callbacks both lead to updateClearButton.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.soldalix.hn.yhqjyj.R;

/**
 * A row holding an EditText (id text) that gains a clear button while it has focus and text.
 */
public class ClearableEditView extends LinearLayout implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener {

    private EditText editText;
    private ImageButton clearButton;

    public ClearableEditView(Context context) {
        super(context);
    }

    public ClearableEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the clear button after the EditText. Calling it again does nothing.
     */
    public final void init() {
        // clearButton is set only here, so a second call returns before a second button is added
        // or the listeners are registered twice.
        if (clearButton != null) {
            return;
        }
        setGravity(Gravity.CENTER_VERTICAL);
        // The row must already contain an EditText with id text; the calls below use it without a
        // null check.
        editText = (EditText) findViewById(R.id.text);
        clearButton = new ImageButton(getContext());
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Colour 0 is fully transparent, so only the icon shows and not the default button frame.
        clearButton.setBackgroundColor(0);
        clearButton.setOnClickListener(this);
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);
        // Sets the starting state, since neither listener fires until focus or text changes.
        updateClearButton();
    }

    private void updateClearButton() {
        boolean show = editText.hasFocus() && editText.length() > 0;
        clearButton.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // Emptying the text calls afterTextChanged, which hides the button again.
        editText.setText("");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateClearButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearButton();
    }
}
