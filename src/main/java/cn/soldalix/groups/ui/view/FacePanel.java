/*
 * Builds an emoticon picker in code: init adds a seven-column grid of the emoticon strings from
 * FaceParser and a delete button below it. The panel listens to both itself, passing a grid tap as
 * the tapped string to the select listener and a button tap to the delete listener. init must run
 * before the panel shows anything. Listeners may be set at any time, and taps while none is set
 * are dropped.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Grid of emoticons with a delete key. A tap on an emoticon hands its text to the select
 * listener; the delete key asks the delete listener to remove the one before the caret.
 */
public class FacePanel extends LinearLayout implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Both setOnFaceSelectListener and setFaceInputListener write this one field, so the later
     * call wins; deleteListener is shared the same way.
     */
    private FaceSelectListener selectListener;
    private FaceDeleteListener deleteListener;
    /**
     * Null until init runs, and it doubles as the flag that stops init from building the views
     * twice.
     */
    private GridView grid;

    public FacePanel(Context context) {
        super(context);
    }

    public FacePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the grid and the delete key. Calling it again does nothing.
     */
    public final void init() {
        if (grid != null) {
            return;
        }
        Context context = getContext();
        setOrientation(VERTICAL);
        // Read once in init, this is a pixel size from FaceParser.FaceSize, which is why
        // setTextSize below uses COMPLEX_UNIT_PX.
        final int textSize = FaceParser.FaceSize.getEditSize(context);
        grid = new GridView(context);
        grid.setNumColumns(7);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                FaceParser.getInstance(context).getFaces()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The simple_list_item_1 row is a TextView, so the cast holds; the view is
                // restyled on every call because convert views may be reused.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                return view;
            }
        });
        grid.setOnItemClickListener(this);
        // Zero height with weight 1 gives the grid all the height the delete button leaves over.
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        ImageButton delete = new ImageButton(context);
        delete.setImageResource(android.R.drawable.ic_input_delete);
        delete.setOnClickListener(this);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        addView(delete, lp);
    }

    public final void setOnFaceSelectListener(FaceSelectListener listener) {
        this.selectListener = listener;
    }

    public final void setOnFaceDeleteListener(FaceDeleteListener listener) {
        this.deleteListener = listener;
    }

    public final void setFaceInputListener(FaceInputListener listener) {
        this.selectListener = listener;
    }

    public final void setFaceEditListener(FaceEditListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectListener != null) {
            // The adapter holds Strings, so the item is the emoticon text itself.
            selectListener.insertFace((String) parent.getItemAtPosition(position));
        }
    }

    @Override
    public void onClick(View v) {
        if (deleteListener != null) {
            deleteListener.onFaceDeleted();
        }
    }

    public interface FaceSelectListener {
        void insertFace(String name);
    }

    public interface FaceDeleteListener {
        void onFaceDeleted();
    }

    /**
     * An input that takes the picked emoticons itself.
     */
    public interface FaceInputListener extends FaceSelectListener {
    }

    /**
     * An input that deletes emoticons itself.
     */
    public interface FaceEditListener extends FaceDeleteListener {
    }
}
