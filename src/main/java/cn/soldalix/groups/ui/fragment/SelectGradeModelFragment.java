/*
 * Configures the shared selection screen for grade models: it supplies the title and category type
 * to the base class and turns options off. When a row is tapped, it returns that row's value to
 * the caller under the "text" extra.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.hn.yhqjyj.R;

public final class SelectGradeModelFragment extends BaseSelectFragment {

    @Override
    protected int getTitleResId() {
        return R.string.grade_select_model;
    }

    @Override
    protected String getCategoryType() {
        return "33";
    }

    @Override
    protected boolean isOptionEnabled() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            int headerCount = ((ListView) parent).getHeaderViewsCount();
            // Taps on list header rows give a negative adjusted position and are ignored, so only
            // data rows reach the cast below; parents that are not ListViews skip this check.
            if (position - headerCount < 0) {
                return;
            }
        }
        ResourceListResponse.MemberItem item = (ResourceListResponse.MemberItem) parent.getItemAtPosition(position);
        if (item != null) {
            Intent intent = new Intent();
            intent.putExtra("text", item.getValue());
            finishWithResult(intent);
        }
    }

    public static SelectGradeModelFragment newInstance(Bundle data) {
        SelectGradeModelFragment f = new SelectGradeModelFragment();
        f.setArguments(data);
        return f;
    }
}
