package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows are reordered by dragging: a long press picks a row up, moving the finger
 * moves it through the list, and lifting it drops it. The adapter must be a DragAdapter.
 */
public class DragListView extends ListView implements AdapterView.OnItemLongClickListener {

    private int dragPosition = INVALID_POSITION;

    public DragListView(Context context) {
        super(context);
        setOnItemLongClickListener(this);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!(getAdapter() instanceof DragAdapter)) {
            return false;
        }
        dragPosition = position;
        view.setPressed(true);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position != INVALID_POSITION && position != dragPosition) {
                    ListAdapter adapter = getAdapter();
                    ((DragAdapter) adapter).move(dragPosition, position);
                    dragPosition = position;
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                return true;
            default:
                return true;
        }
    }

    /**
     * An adapter whose rows can be moved.
     */
    public interface DragAdapter {
        /**
         * Moves the row at from to to and refreshes the list.
         */
        void move(int from, int to);
    }
}
