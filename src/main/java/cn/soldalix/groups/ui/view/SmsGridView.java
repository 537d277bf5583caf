/*
 * Shows a grid of SMS items, each cell an icon loaded from a URL above a name. Every constructor
 * runs initView, which reads the display width, splits it three ways into columnWidth and
 * itemWidth, and attaches the one lazily created adapter. setSmsInfos hands a new list to that
 * same adapter and asks it to redraw. The inner adapter inflates one cell per holder in createView
 * and fills that cell in bindView.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.ipipa.android.framework.ui.adapter.BaseListAdapter;
import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;
import cn.soldalix.groups.logic.transport.data.SmsGridData.SmsGridItem;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * 校讯通列表
 * 
 */
public class SmsGridView extends ExtendGridView {

    private SmsInfoAdapter adapter;

    private int itemWidth;

    private int columnWidth;

    public SmsGridView(Context context) {
        super(context);
        initView(context);
    }

    public SmsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SmsGridView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SmsGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();

        // Integer division drops the remainder, so a 1080 px wide display gives 360 px per column,
        // and so does a 1081 px one.
        columnWidth = width / 3;

        itemWidth = columnWidth;
        // setAdapter goes through ensureAdapter, so the adapter attached here is the same instance
        // that setSmsInfos later fills.
        setAdapter(ensureAdapter());
    }

    /**
     * Creates the adapter at most once and returns that instance on later calls, so the grid and
     * setSmsInfos always share one adapter.
     */
    private SmsInfoAdapter ensureAdapter() {
        if (adapter == null) {
            adapter = new SmsInfoAdapter(getContext());
        }
        return adapter;
    }

    /**
     * Hands the list straight to the shared adapter, then notifies it so every visible cell is
     * rebound against the new items.
     */
    public final void setSmsInfos(List<SmsGridItem> list) {
        SmsInfoAdapter adapter = ensureAdapter();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    public final class SmsInfoAdapter extends BaseListAdapter {

        public SmsInfoAdapter(Context context) {
            super(context);
        }

        @Override
        public final ListItemHolder createHolder() {
            return new SmsViewHolder();
        }

        @Override
        public final View createView(ListItemHolder holder, ViewGroup parent) {
            // The holder always comes from createHolder, so this cast holds. The child views are
            // looked up once here and kept on the holder, so bindView does no lookups.
            SmsViewHolder vh = (SmsViewHolder) holder;
            View v = getInflater().inflate(R.layout.sms_info_item, parent,
                    false);
            vh.itemView = v.findViewById(R.id.item);
            vh.iconView = (ImageView) v.findViewById(R.id.icon);
            vh.nameView = (TextView) v.findViewById(R.id.name);
            return v;
        }

        @Override
        public final void bindView(ListItemHolder holder, Object item,
                int position) {
            SmsViewHolder vh = (SmsViewHolder) holder;
            SmsGridItem s = (SmsGridItem) item;
            // The icon is loaded from the item's URL into the holder's ImageView each time a cell
            // is bound, including when a cell is reused.
            ImageLoader.displayIcon(vh.iconView, s.getIconUrl());
            vh.nameView.setText(StringUtils.nullToEmpty(s.getName()));

        }

        public final class SmsViewHolder implements ListItemHolder {
            private View itemView;
            private ImageView iconView;
            private TextView nameView;
        }
    }
}
