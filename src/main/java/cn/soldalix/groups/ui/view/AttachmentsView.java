package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.logic.content.FileInfo;

/**
 * The file attachments of a message, one row each with the file's name and size. A tap on a row
 * hands its attachment to the click listener. Rows removed on rebinding go to a view cache that
 * the rows of a list share.
 */
public class AttachmentsView extends LinearLayout implements View.OnClickListener {

    private ArrayList<View> viewCache;
    private OnAttachmentClickListener listener;

    public AttachmentsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public AttachmentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public final void setViewCache(ArrayList<View> viewCache) {
        this.viewCache = viewCache;
    }

    public final void setOnAttachmentClickListener(OnAttachmentClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows files; mine (the user sent the message) marks the rows activated.
     */
    public final void setData(List<FileInfo.Item> files, boolean mine) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            removeViewAt(i);
            if (viewCache != null) {
                viewCache.add(child);
            }
        }
        for (FileInfo.Item file : files) {
            TextView row = takeRow();
            String size = file.getSizeText();
            row.setText(size != null && size.length() > 0 ? file.getName() + "  " + size : file.getName());
            row.setActivated(mine);
            row.setTag(file);
            row.setOnClickListener(this);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private TextView takeRow() {
        if (viewCache != null) {
            for (int i = viewCache.size() - 1; i >= 0; i--) {
                View v = viewCache.get(i);
                if (v instanceof TextView && "attachment".equals(v.getContentDescription())) {
                    viewCache.remove(i);
                    return (TextView) v;
                }
            }
        }
        TextView row = new TextView(getContext());
        row.setContentDescription("attachment");
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setCompoundDrawablePadding(padding);
        row.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_save, 0, 0, 0);
        row.setBackgroundResource(android.R.drawable.list_selector_background);
        return row;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onAttachmentClick(v.getTag());
        }
    }

    /**
     * Told that an attachment was tapped. Screens name this in two ways; the default hands on to
     * the other name.
     */
    public interface OnAttachmentClickListener {

        default void onAttachmentClick(Object attachment) {
            onMessageItemClick(attachment);
        }

        default void onMessageItemClick(Object attachment) {
        }
    }

    /**
     * What a list that shows attachments knows of them. The view reads names and sizes from the
     * attachments themselves.
     */
    public interface AttachmentInfoProvider {
    }

    public interface AttachmentAdapter extends AttachmentInfoProvider {
    }

    public interface OnItemClickListener extends OnAttachmentClickListener {
    }

    public interface ActionListener extends AttachmentInfoProvider {
    }
}
