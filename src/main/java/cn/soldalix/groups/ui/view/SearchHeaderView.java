package cn.soldalix.groups.ui.view;

/**
 * The head of a list with a search bar above it: the screen showing the bar implements its
 * OnToggleListener.
 */
public final class SearchHeaderView {

    private SearchHeaderView() {
    }

    /** Shows (hide false) or hides the search bar. */
    public interface OnToggleListener {
        void animateSearchView(boolean hide);
    }
}
