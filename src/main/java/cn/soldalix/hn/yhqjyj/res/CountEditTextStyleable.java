package cn.soldalix.hn.yhqjyj.res;

import cn.soldalix.hn.yhqjyj.R;

/**
 * Attribute sets that the app's own views read with obtainStyledAttributes.
 */
public final class CountEditTextStyleable {

    /**
     * NotifyNumberView: 0 inflate the inner layout (boolean), 1 that layout, 2 the count
     * background, 3 the dot image.
     */
    public static final int[] NOTIFY_NUMBER_VIEW = R.styleable.NotifyNumberView;

    private CountEditTextStyleable() {
    }
}
