/*
 * Publishes praise as soon as an item is tapped, reusing the base selection screen. The submit
 * button and the text box are hidden. Each tap that leaves at least one item selected calls
 * submit(). A failed publish clears the selection, so the grid shows nothing chosen. On success a
 * toast is added after the base class finishes with a result. Back presses are never intercepted
 * because hasSelection() returns false.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * 快速发布表扬
 */
public final class QuickSelectEncourageFragment extends SelectEncourageFragment {

    /**
     * 获取新实例
     *
     * @param arg 参数
     */
    public static QuickSelectEncourageFragment newQuickInstance(Bundle arg) {
        QuickSelectEncourageFragment fragment = new QuickSelectEncourageFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    protected final synchronized void updateEvaluationList(List<MemberItem> evaluations) {
        super.updateEvaluationList(evaluations);
        // Hidden after the base call, because the base shows the button whenever the list is
        // non-empty.
        submitButton.setVisibility(View.GONE);
    }

    @Override
    public final boolean onGridItemClick(MemberGrid radioGridMemberGrid, int position, int row, View view, Object o) {
        // The base handler toggles the tapped item first. Deselecting the only item leaves the map
        // empty, so nothing is sent. A tap past the limit of three keeps the earlier selection,
        // and that selection is still submitted.
        boolean ret = super.onGridItemClick(radioGridMemberGrid, position, row, view, o);
        if (selectedMap != null && !selectedMap.isEmpty()) {
            submit();
        }
        return ret;
    }

    @Override
    protected final boolean hasSelection() {
        // 快速评价, 不处理返回键
        return false;
    }

    @Override
    protected final void onRequestFailed(TransportResponse response) {
        super.onRequestFailed(response);

        // 发布失败, 前面选中的项需要重置
        if (selectedMap != null) {
            selectedMap.clear();
        }

        if (selectedIds != null) {
            selectedIds.clear();
        }

        if (adapter != null) {
            // Passing the now-empty id list to the adapter and refreshing the grid removes the
            // highlight from the items that failed to publish.
            adapter.setSelectedIds(selectedIds);
            gridView.refresh();
        }
    }

    @Override
    protected final void finishWithResult() {
        super.finishWithResult();
        showToastResource(R.string.publish_evaluate_quickly_save_successful);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hidden so that quick mode only sends the members' mention text built by the base class.
        contentEdit.setVisibility(View.GONE);
    }
}
