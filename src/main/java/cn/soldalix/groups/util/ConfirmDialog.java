/*
 * Builds its whole layout in code: a hidden title, the message, and a bar of three hidden buttons,
 * stacked vertically. Setters fill these views and make them visible, so anything never set stays
 * out of the layout. The extra setMessage and setButton names all route through one method each,
 * so behaviour changes belong only in setMessage and setButton. Call setters before or after
 * show().
 */
package cn.soldalix.groups.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An alert with a title, a message and up to three buttons (negative, neutral, positive from left
 * to right). A button calls its listener with this dialog and closes it; a null listener just
 * closes it.
 */
public class ConfirmDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    /**
     * Slots 0, 1 and 2 hold negative, neutral and positive in bar order. Each stays GONE until
     * setButton fills it.
     */
    private final Button[] buttons = new Button[3];

    public ConfirmDialog(Context context) {
        super(context);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16dp to pixels. On a density-2 screen pad is 32, so the bottom padding and the
        // message's vertical padding are 16.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        titleView = new TextView(context);
        titleView.setTextAppearance(context, android.R.style.TextAppearance_Large);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);
        messageView = new TextView(context);
        messageView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(messageView);
        LinearLayout bar = new LinearLayout(context);
        // Buttons gather at the end edge, and GONE buttons take no space, so one positive button
        // sits alone at the end.
        bar.setGravity(Gravity.END);
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new Button(context, null, android.R.attr.buttonBarButtonStyle);
            buttons[i].setVisibility(View.GONE);
            bar.addView(buttons[i]);
        }
        root.addView(bar);
        setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the view, so no blank gap is left above the message.
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public final void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public final void setMessageText(CharSequence message) {
        setMessage(message);
    }

    public final void setContentText(CharSequence message) {
        setMessage(message);
    }

    /**
     * which is DialogInterface.BUTTON_NEGATIVE, BUTTON_NEUTRAL or BUTTON_POSITIVE.
     */
    public final void setButton(final int which, CharSequence text, final DialogInterface.OnClickListener listener) {
        // Any value that is neither negative nor neutral lands in slot 2. Setting the same button
        // again replaces its text and listener.
        Button button = buttons[which == BUTTON_NEGATIVE ? 0 : which == BUTTON_NEUTRAL ? 1 : 2];
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(ConfirmDialog.this, which);
                }
                // Runs after the listener, so the listener still sees the dialog showing.
                dismiss();
            }
        });
    }

    /**
     * Plain aliases of setButton, with the same slot mapping and dismiss behaviour.
     */
    public final void addButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(which, text, listener);
    }

    public final void setActionButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(which, text, listener);
    }

    public final void setDialogButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(which, text, listener);
    }
}
