/*
 * A LinearLayout that always stacks its children vertically: every constructor calls
 * setOrientation(VERTICAL) after the superclass constructor, so an orientation given in XML
 * attributes is overridden.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MetaDatasLayout extends LinearLayout {

    public MetaDatasLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @SuppressWarnings("UnusedDeclaration")
    public MetaDatasLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @SuppressWarnings("UnusedDeclaration")
    public MetaDatasLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    @SuppressWarnings("UnusedDeclaration")
    public MetaDatasLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(VERTICAL);
    }
}
