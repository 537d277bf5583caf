/*
 * Builds a bottom dialog of text rows from its items each time it is shown, and hands the tapped
 * item to one listener after closing. Items are added or replaced before show(). The title and
 * cancel row are also read at that point, so changes made while the sheet is open appear only when
 * it is shown again. The listener interface chains many callback names through default methods, so
 * a listener may override whichever one it uses.
 */
package cn.soldalix.groups.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices shown at the bottom of the screen. Tapping an item dismisses the sheet and
 * reports the item to the listener.
 */
public class ActionSheet extends Dialog implements View.OnClickListener {

    /**
     * The order here is the order of the rows.
     */
    private final ArrayList<ActionSheetItem> items = new ArrayList<ActionSheetItem>();
    /**
     * Only one listener is kept; each of the four setters writes this same field and replaces the
     * last.
     */
    private ActionSheetListener listener;
    private CharSequence title;
    private boolean checkable;
    private boolean showCancel;

    public ActionSheet(Context context) {
        super(context);
        // Must come before any content is set; the sheet draws its own title row in place of the
        // window's.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    public final void setListener(ActionSheetListener listener) {
        this.listener = listener;
    }

    public final void setActionSheetListener(ActionSheetListener listener) {
        this.listener = listener;
    }

    public final void setOnItemClickListener(ActionSheetListener listener) {
        this.listener = listener;
    }

    public final void setOnItemSelectedListener(ActionSheetListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog's title so the text goes to the sheet's own title row, not the hidden
        // window title.
        this.title = title;
    }

    public final void setSheetTitle(CharSequence title) {
        this.title = title;
    }

    public final void setMenuTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * Items added while this is true are shown with a check box.
     */
    public final void setCheckable(boolean checkable) {
        // Read when each item is made, not when the sheet is shown, so turning it on later does
        // not change items already added.
        this.checkable = checkable;
    }

    /**
     * Adds a cancel row below the items that only closes the sheet.
     */
    public final void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    /**
     * The sheet's checkable flag at this moment decides whether the row gets a check box.
     */
    public final ActionSheetItem addItem(int id, String name) {
        return addItem(id, name, null);
    }

    public final ActionSheetItem addItem(int id, String name, Object data) {
        ActionSheetItem item = createItem(this, id, name, data);
        items.add(item);
        return item;
    }

    public final ActionSheetItem addDataItem(int id, String name, Object data) {
        return addItem(id, name, data);
    }

    /**
     * An item for the sheet, checkable when the sheet is; callers may make items before their
     * sheet exists (a null sheet), and those are plain.
     */
    public static ActionSheetItem createItem(ActionSheet sheet, int id, String name, Object data) {
        ActionSheetItem item = new ActionSheetItem(id, name, data);
        // The flag is copied from the sheet at this moment.
        item.checkable = sheet != null && sheet.checkable;
        return item;
    }

    /**
     * Replaces the items with the given ones.
     */
    public final void setItems(List<ActionSheetItem> list) {
        // Items keep the checkable state they were made with; the list is copied, so later changes
        // to the caller's list do not reach the sheet.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    public final void clear() {
        items.clear();
    }

    public final void clearItems() {
        items.clear();
    }

    public final int getItemCount() {
        return items.size();
    }

    @Override
    public void show() {
        // Content is rebuilt on every show, so items changed since the last show appear.
        setContentView(buildContent());
        Window window = getWindow();
        if (window != null) {
            // A transparent window background and full width put the white rows flush against the
            // bottom edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.show();
    }

    public final void showSheet() {
        show();
    }

    public final void showMenu() {
        show();
    }

    public final void dismissSheet() {
        dismiss();
    }

    public final void dismissMenu() {
        dismiss();
    }

    /**
     * Closes the sheet; its owner is going away.
     */
    public final void release() {
        dismiss();
    }

    public final boolean isMenuShowing() {
        return isShowing();
    }

    private View buildContent() {
        Context context = getContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // An empty or null title adds no row; the title row has no listener or tag, so tapping it
        // does nothing.
        if (title != null && title.length() > 0) {
            TextView titleView = createRow(context, false);
            titleView.setText(title);
            titleView.setTextColor(Color.GRAY);
            list.addView(titleView);
        }
        for (ActionSheetItem item : items) {
            TextView row = createRow(context, item.checkable);
            row.setText(item.getName());
            // The item rides on the row's tag, and onClick reads it back.
            row.setTag(item);
            row.setOnClickListener(this);
            list.addView(row);
        }
        if (showCancel) {
            TextView cancel = createRow(context, false);
            cancel.setText(android.R.string.cancel);
            // The cancel row has no tag, so a tap on it only dismisses the sheet.
            cancel.setOnClickListener(this);
            list.addView(cancel);
        }
        // Wrapped in a scroll view so every row of a long list can be reached.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        return scroll;
    }

    private static TextView createRow(Context context, boolean checkable) {
        TextView row;
        if (checkable) {
            CheckedTextView checked = new CheckedTextView(context);
            checked.setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
            row = checked;
        } else {
            row = new TextView(context);
        }
        // 14 dp is converted to pixels for this screen's density, for example 28 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        row.setTextColor(Color.BLACK);
        row.setBackgroundResource(android.R.drawable.list_selector_background);
        return row;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the listener runs, so a listener that shows another sheet, or this one
        // again, does so after this one has closed.
        dismiss();
        Object tag = v.getTag();
        // With no listener, a tap only closes the sheet.
        if (tag instanceof ActionSheetItem && listener != null) {
            listener.onActionSheetItemClick(this, (ActionSheetItem) tag);
        }
    }

    /**
     * One choice of the sheet: its id, the text shown and the object it stands for.
     */
    public static class Item {
        private final int id;
        private final String name;
        private final Object data;

        Item(int id, String name, Object data) {
            this.id = id;
            this.name = name;
            this.data = data;
        }

        public final int getId() {
            return id;
        }

        /**
         * Returns the same value as getId.
         */
        public final int getActionId() {
            return id;
        }

        public final String getName() {
            return name;
        }

        public final Object getData() {
            return data;
        }
    }

    public static final class ActionSheetItem extends Item {
        /**
         * Set only by createItem.
         */
        boolean checkable;

        ActionSheetItem(int id, String name, Object data) {
            super(id, name, data);
        }
    }

    /**
     * Told which item was picked. Listeners name their callback in several ways; each default
     * hands the pick on to the next name, so the sheet calls the first and the one a listener
     * overrides receives it.
     */
    public interface ActionSheetListener {

        /**
         * The sheet calls this one. If a listener overrides none of the chain, the pick ends at
         * onChooserItemSelected, which does nothing.
         */
        default void onActionSheetItemClick(ActionSheet sheet, ActionSheetItem item) {
            onMenuItemSelected(sheet, item);
        }

        default void onMenuItemSelected(ActionSheet sheet, ActionSheetItem item) {
            onItemSelected(sheet, item);
        }

        default void onItemSelected(ActionSheet sheet, ActionSheetItem item) {
            onItemClick(sheet, item);
        }

        default void onItemClick(ActionSheet sheet, ActionSheetItem item) {
            onOptionSelected(sheet, item);
        }

        default void onOptionSelected(ActionSheet sheet, ActionSheetItem item) {
            onDialogItemSelected(sheet, item);
        }

        default void onDialogItemSelected(ActionSheet sheet, ActionSheetItem item) {
            onDialogItemClick(sheet, item);
        }

        default void onDialogItemClick(ActionSheet sheet, ActionSheetItem item) {
            onPopupItemSelected(sheet, item);
        }

        default void onPopupItemSelected(ActionSheet sheet, ActionSheetItem item) {
            onPopupItemClick(sheet, item);
        }

        /**
         * The cast to Item picks the overload that takes Item, so this method does not call
         * itself; that overload casts back to continue the chain.
         */
        default void onPopupItemClick(ActionSheet sheet, ActionSheetItem item) {
            onPopupItemClick(sheet, (Item) item);
        }

        default void onPopupItemClick(ActionSheet sheet, Item item) {
            onPopupMenuItemClick(sheet, (ActionSheetItem) item);
        }

        default void onPopupMenuItemClick(ActionSheet sheet, ActionSheetItem item) {
            onActionItemClick(sheet, item);
        }

        default void onActionItemClick(ActionSheet sheet, ActionSheetItem item) {
            onActionItemSelected(sheet, item);
        }

        default void onActionItemSelected(ActionSheet sheet, ActionSheetItem item) {
            onChooserItemSelected(sheet, item);
        }

        /**
         * The end of the chain.
         */
        default void onChooserItemSelected(ActionSheet sheet, ActionSheetItem item) {
        }
    }
}
