package cn.soldalix.groups.ui.view;

/**
 * Told by a DetectKeyboardRelativeLayout when the soft keyboard opens or closes and of the back
 * key. Listeners name their callbacks in several ways; each default hands on to the next name, so
 * the one a listener overrides is called.
 */
public interface KeyboardStateListener {

    /**
     * The back key was released; returns true when the listener consumed it (say, by closing a
     * panel).
     */
    default boolean onKeyBack(int keyCode) {
        return shouldConsumeKey(keyCode);
    }

    default boolean shouldConsumeKey(int keyCode) {
        return onFooterKey(keyCode);
    }

    default boolean onFooterKey(int keyCode) {
        return false;
    }

    /**
     * The layout was placed at l, t, r, b; shown tells whether the keyboard is open.
     */
    default void onKeyboardChanged(boolean shown, int l, int t, int r, int b) {
        onLayoutChange(shown, l, t, r, b);
    }

    default void onLayoutChange(boolean shown, int l, int t, int r, int b) {
        onPanelLayout(shown, l, t, r, b);
    }

    default void onPanelLayout(boolean shown, int l, int t, int r, int b) {
        onFooterLayout(shown, l, t, r, b);
    }

    default void onFooterLayout(boolean shown, int l, int t, int r, int b) {
        onLayoutChanged(shown, l, t, r, b);
    }

    default void onLayoutChanged(boolean shown, int l, int t, int r, int b) {
    }

    /**
     * The keyboard is open and takes height pixels.
     */
    default void onKeyboardHeight(int height) {
    }
}
