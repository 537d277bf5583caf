package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.hn.yhqjyj.R;

/**
 * The panel under a reply box that offers media to add (for now the album). Each item is a cell
 * with an icon and a title; a tap is reported to the listener or callback that is set.
 */
public class MediaPanel extends GridLayout implements View.OnClickListener {

    /** A media entry: its id and type say what to pick, "1" being the album. */
    public static class Item {
        private final String id;
        private final String type;
        private final int titleRes;
        private final int iconRes;

        Item(String id, String type, int titleRes, int iconRes) {
            this.id = id;
            this.type = type;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getIconRes() {
            return iconRes;
        }
    }

    /** A media entry under the name some screens use. */
    public static class MediaItem extends Item {
        MediaItem(String id, String type, int titleRes, int iconRes) {
            super(id, type, titleRes, iconRes);
        }
    }

    /** Told when the panel is there to fill, and when a media entry is picked. */
    public interface OnMediaPanelListener {
        void onMediaPanelReady(MediaPanel panel);

        void onMediaSelected(MediaItem item);
    }

    /** The same, under the names other screens use. */
    public interface Callback {
        void onMediaPanelReady(MediaPanel panel);

        void onMediaAction(Item item);
    }

    private final List<Item> items = new ArrayList<Item>();
    private OnMediaPanelListener listener;
    private Callback callback;

    public MediaPanel(Context context) {
        this(context, null);
    }

    public MediaPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(4);
    }

    /** The album entry. */
    public MediaItem getDefaultItem() {
        return new MediaItem("1", "1", R.string.choose_image, android.R.drawable.ic_menu_gallery);
    }

    public void setItems(List<? extends Item> newItems) {
        items.clear();
        items.addAll(newItems);
        removeAllViews();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (Item item : items) {
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(padding, padding, padding, padding);
            cell.setText(item.getTitleRes());
            cell.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
            cell.setTag(item);
            cell.setOnClickListener(this);
            addView(cell);
        }
    }

    public void setListener(OnMediaPanelListener l) {
        listener = l;
    }

    public void setCallback(Callback c) {
        callback = c;
    }

    @Override
    public void onClick(View v) {
        Item item = (Item) v.getTag();
        if (listener != null && item instanceof MediaItem) {
            listener.onMediaSelected((MediaItem) item);
        }
        if (callback != null) {
            callback.onMediaAction(item);
        }
    }
}
