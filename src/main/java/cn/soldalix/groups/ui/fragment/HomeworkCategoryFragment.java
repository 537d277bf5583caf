/*
 * A homework category picker built on BaseSelectFragment. The base class is given category type
 * "24" and this title; this class only handles the tap, returning the chosen MemberItem serialized
 * by toJson under "text" and finishing.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 作业类别: picks the category of a homework; the tapped category is returned whole, as JSON
 * under "text".
 */
public final class HomeworkCategoryFragment extends BaseSelectFragment {

    public static HomeworkCategoryFragment newInstance(Bundle args) {
        HomeworkCategoryFragment f = new HomeworkCategoryFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getTitleRes() {
        return R.string.screens_msg_homework_category_title;
    }

    @Override
    protected String getCategoryType() {
        return "24";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MemberItem item = (MemberItem) parent.getItemAtPosition(position);
        // A null item or an item without an id is ignored, so the screen stays open.
        if (item != null && item.getId() != null) {
            Intent intent = new Intent();
            intent.putExtra("text", item.toJson());
            finishWithResult(intent);
        }
    }
}
