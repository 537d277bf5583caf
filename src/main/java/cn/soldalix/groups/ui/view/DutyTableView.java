package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.DutyTableResponse;

/**
 * The duty table of an area: a header row of titles and one row per duty. Each cell carries its
 * text as tag and reports taps to the callback.
 */
public class DutyTableView extends TableLayout {

    public DutyTableView(Context context) {
        super(context);
    }

    public DutyTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the table of response, or an empty table when response is null or failed. Nothing
     * happens once host has left its activity.
     */
    public final void setData(Fragment host, Callback callback, DutyTableResponse response) {
        if (!host.isAdded()) {
            return;
        }
        removeAllViews();
        if (response == null || response.getCode() != 1) {
            return;
        }
        setStretchAllColumns(true);
        addRow(response.getTitles(), callback, true);
        List<List<String>> rows = response.getRows();
        if (rows != null) {
            for (List<String> row : rows) {
                addRow(row, callback, false);
            }
        }
    }

    private void addRow(List<String> cells, Callback callback, boolean header) {
        if (cells == null || cells.isEmpty()) {
            return;
        }
        Context context = getContext();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        TableRow row = new TableRow(context);
        for (String cell : cells) {
            TextView view = new TextView(context);
            view.setText(cell);
            view.setGravity(Gravity.CENTER);
            view.setPadding(padding, padding, padding, padding);
            if (header) {
                view.setBackgroundColor(0xffeeeeee);
            } else {
                view.setTag(cell);
                view.setOnClickListener(callback);
            }
            row.addView(view);
        }
        addView(row);
    }

    /**
     * Told of taps on the cells of the table.
     */
    public interface Callback extends View.OnClickListener {
    }
}
