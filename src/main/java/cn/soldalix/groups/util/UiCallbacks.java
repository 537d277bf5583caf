/*
 * Only a container: the private constructor blocks instances, and Callback lists what a screen
 * reports as its position, counts, selection or alias change.
 */
package cn.soldalix.groups.util;

/**
 * Callbacks a paged or selecting screen gives its host.
 */
public final class UiCallbacks {

    private UiCallbacks() {
    }

    public interface Callback {

        void onAliasChanged(String alias, int position, int count);

        void onCountsChanged(int current, int count, int selectedCount, int tabIndex);

        void onPositionChanged(int current, int count);

        void onReset();

        void onPositionSelected(int current, int count);
    }
}
