package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;

/**
 * 目录: the catalog (categories of type "9") of the textbook version "category_id". The picked
 * entry is returned as "category_id" and "category_name", and goes back through the levels that
 * led here.
 */
public final class CourseCatalogFragment extends CourseListFragment {

    public static CourseCatalogFragment newInstance(Bundle args) {
        args.putString("type", "9");
        CourseCatalogFragment f = new CourseCatalogFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object o = parent.getItemAtPosition(position);
        if (!(o instanceof MemberItem) || ((MemberItem) o).getId() == null) {
            return;
        }
        MemberItem item = (MemberItem) o;
        Intent data = new Intent();
        data.putExtra("category_id", String.valueOf(item.getId()));
        data.putExtra("category_name", item.getName());
        finishWithResult(data);
    }
}
