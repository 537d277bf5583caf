package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import cn.soldalix.groups.util.ImageLoader;

/**
 * Shows the icon of a message category: its picture on the category's colour.
 */
public final class CategoryIconLoader {

    private static CategoryIconLoader instance;

    private final int defaultColor;

    private CategoryIconLoader(Context context) {
        defaultColor = context.getResources().getColor(android.R.color.darker_gray);
    }

    public static synchronized CategoryIconLoader getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryIconLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Shows icon (an address) on color (such as "#3A8EE6"); an empty or unreadable colour gives
     * grey, an empty icon none.
     */
    public void load(ImageView view, String icon, String color) {
        int background = defaultColor;
        if (color != null && color.length() > 0) {
            try {
                background = Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException e) {
                background = defaultColor;
            }
        }
        view.setBackgroundColor(background);
        if (icon != null && icon.length() > 0) {
            ImageLoader.displayIcon(view, icon);
        } else {
            ImageLoader.cancelDisplay(view);
            view.setImageDrawable(null);
        }
    }
}
