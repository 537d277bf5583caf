package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soldalix.hn.yhqjyj.R;

/**
 * A message text shown to a number of lines, with a "full text" / "collapse" switch below it when
 * it is longer. Which messages are expanded is kept in a shared id list, so a recycled row shows
 * each message as the user left it. A long press on the text reports the raw content.
 */
public class ExpandTextLayout extends LinearLayout implements View.OnClickListener,
        View.OnLongClickListener, Runnable {

    private final ExpandTextView textView;
    private final TextView toggleView;
    private OnExpandListener listener;
    private ArrayList<String> expandedIds;
    private String messageId;
    private String content;
    private int collapsedLines = 7;
    private boolean expanded;

    public ExpandTextLayout(Context context) {
        this(context, null);
    }

    public ExpandTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new ExpandTextView(context);
        textView.setOnLongClickListener(this);
        textView.setOnLaidOut(this);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleView = new TextView(context);
        toggleView.setTextColor(context.getResources().getColor(android.R.color.holo_blue_dark));
        toggleView.setVisibility(GONE);
        toggleView.setOnClickListener(this);
        addView(toggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public final ExpandTextView getTextView() {
        return textView;
    }

    public final void setOnExpandListener(OnExpandListener listener) {
        this.listener = listener;
    }

    /**
     * The list of expanded message ids, shared by the rows of a list.
     */
    public final void setExpandedIds(ArrayList<String> expandedIds) {
        this.expandedIds = expandedIds;
    }

    /**
     * The raw text, reported on long press.
     */
    public final void setContent(String content) {
        this.content = content;
    }

    /**
     * Shows text of the message messageId, expanded when the id is in the expanded list.
     */
    public final void setDisplayText(String messageId, CharSequence text) {
        this.messageId = messageId;
        textView.setText(text);
        if (expandedIds != null && messageId != null && expandedIds.contains(messageId)) {
            expand(collapsedLines);
        } else {
            collapse(collapsedLines);
        }
    }

    /**
     * Shows all lines; lines is kept as the collapsed height.
     */
    public final void expand(int lines) {
        collapsedLines = lines;
        expanded = true;
        textView.setMaxLines(Integer.MAX_VALUE);
        run();
    }

    /**
     * Shows at most lines lines.
     */
    public final void collapse(int lines) {
        collapsedLines = lines;
        expanded = false;
        textView.setMaxLines(lines);
        run();
    }

    /**
     * Offers the switch only when the text needs more than the collapsed lines.
     */
    @Override
    public void run() {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return;
        }
        // The layout holds every line of the text; maxLines only clips the view.
        int visibility = layout.getLineCount() > collapsedLines ? VISIBLE : GONE;
        if (toggleView.getVisibility() != visibility) {
            toggleView.setVisibility(visibility);
        }
        CharSequence label = getResources().getText(expanded ? R.string.ui_blocks_a_collapse
                : R.string.ui_blocks_a_expand);
        if (!label.equals(toggleView.getText())) {
            toggleView.setText(label);
        }
    }

    @Override
    public void onClick(View v) {
        if (expanded) {
            collapse(collapsedLines);
            if (expandedIds != null) {
                expandedIds.remove(messageId);
            }
        } else {
            expand(collapsedLines);
            if (expandedIds != null && messageId != null && !expandedIds.contains(messageId)) {
                expandedIds.add(messageId);
            }
        }
        if (listener != null) {
            listener.onExpandTextToggle(this, textView, expanded);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener == null) {
            return false;
        }
        listener.onExpandTextLongPress(this, content);
        return true;
    }

    /**
     * Told when the text is expanded or collapsed and when it is long-pressed. Listeners name
     * these in several ways; each default hands on to the next name.
     */
    public interface OnExpandListener {

        default void onExpandTextToggle(ExpandTextLayout layout, ExpandTextView view, boolean expanded) {
            onExpandChanged(layout, view, expanded);
        }

        default void onExpandChanged(ExpandTextLayout layout, ExpandTextView view, boolean expanded) {
        }

        default void onExpandTextLongPress(ExpandTextLayout layout, String text) {
            onTextLongClick(layout, text);
        }

        default void onTextLongClick(ExpandTextLayout layout, String text) {
            onTextLongPress(layout, text);
        }

        default void onTextLongPress(ExpandTextLayout layout, String text) {
        }
    }

    /**
     * An OnExpandListener under the name some screens give it.
     */
    public interface OnTextActionListener extends OnExpandListener {
    }
}
