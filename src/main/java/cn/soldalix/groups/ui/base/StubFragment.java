/*
 * A BaseFragment that implements UiCallbacks.Callback with empty methods. Subclasses override just
 * the callbacks they use, and all other notifications are ignored.
 */
package cn.soldalix.groups.ui.base;

import cn.soldalix.groups.util.UiCallbacks;

public class StubFragment extends BaseFragment implements UiCallbacks.Callback {

    public StubFragment() {
    }

    @Override
	public void onAliasChanged(String alias, int position, int count) {
	}

    @Override
	public void onCountsChanged(int current, int count, int selectedCount, int tabIndex) {
    }

    @Override
    public void onPositionChanged(int current, int count) {
    }

    @Override
	public void onReset() {
	}

    @Override
    public void onPositionSelected(int current, int count) {
    }
}
