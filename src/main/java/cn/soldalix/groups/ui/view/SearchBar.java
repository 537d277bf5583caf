package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.hn.yhqjyj.R;

/**
 * A search field with a clear button. Each change of the text, and the search key, is reported to
 * the listener; emptying the field is reported as a clear.
 */
public class SearchBar extends LinearLayout implements TextWatcher, TextView.OnEditorActionListener,
        View.OnClickListener {

    /** Told about the text to search for. */
    public interface OnSearchListener {
        void onSearchTextChanged(String text);

        /** The field was emptied; by default this searches for the empty text. */
        default void onSearchCleared() {
            onDataRefreshed();
        }

        /** The name some screens give onSearchCleared: the full list is to be shown again. */
        default void onDataRefreshed() {
            onSearchTextChanged("");
        }
    }

    private final EditText editText;
    private final ImageView clearButton;
    private OnSearchListener listener;

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        // Screens look the search field up by this id.
        editText.setId(R.id.text);
        editText.setSingleLine();
        editText.setHint(R.string.ui_blocks_b_search_hint);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setOnClickListener(this);
        clearButton.setVisibility(GONE);
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    public void setOnSearchListener(OnSearchListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        editText.setText("");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH && listener != null) {
            listener.onSearchTextChanged(editText.getText().toString());
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        clearButton.setVisibility(text.length() > 0 ? VISIBLE : GONE);
        if (listener == null) {
            return;
        }
        if (text.length() == 0) {
            listener.onSearchCleared();
        } else {
            listener.onSearchTextChanged(text);
        }
    }
}
