/*
 * Lists the files picked for a message as one text line each, with the name and a readable size.
 * Each setFiles call rebuilds every line from scratch, and the view hides itself whenever no line
 * results, so both a null and an empty list collapse it.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.logic.list.FileChoice;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * The files picked for a message being written: one line each with its name and size; hidden
 * while there is none.
 */
public class MessageFileListView extends LinearLayout {

    public MessageFileListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MessageFileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Starts empty. */
    public void init() {
        setFiles(null);
    }

    public void setFiles(List<FileChoice.ChooseFileItem> files) {
        // Old lines are dropped first, so repeated calls replace the list instead of adding to it.
        removeAllViews();
        if (files != null) {
            for (FileChoice.ChooseFileItem file : files) {
                TextView line = new TextView(getContext());
                line.setText(getContext().getString(R.string.ui_blocks_b2_file_fmt,
                        file.getName() != null ? file.getName() : "", formatSize(file.getSize())));
                addView(line);
            }
        }
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }

    private static String formatSize(String size) {
        // The size arrives as a string; a value that fails to parse as a long, null included,
        // shows an empty size instead of breaking the whole list.
        try {
            return CacheHelper.formatFileSize(Long.parseLong(size));
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
