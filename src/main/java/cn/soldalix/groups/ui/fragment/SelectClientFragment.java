package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * Turns GroupListFragment's group list into a picker. Tapping a group returns its id, number and
 * name to the caller. The title's image button is hidden and replaced by a text button; pressing
 * it returns a null Intent, meaning no group is chosen. Every other click goes to the inherited
 * handler.
 */
public final class SelectClientFragment extends GroupListFragment {

    public static SelectClientFragment newInstance(Bundle bundle) {
        SelectClientFragment f = new SelectClientFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.select_client_title);
        view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
        UiHelper.setRightButton(view, R.string.dont_select, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes the inherited list holds GroupItem rows.
        GroupListFragment.GroupData.GroupItem data = (GroupListFragment.GroupData.GroupItem) parent.getItemAtPosition(position);
        if (data != null) {
            Intent intent = new Intent();
            intent.putExtra("group_id", data.getId());
            intent.putExtra("group_number", data.getNumber());
            intent.putExtra("group_name", data.getName());
            finishWithResult(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_btn) {
            // The null Intent tells the caller that the user chose not to pick a group.
            finishWithResult((Intent) null);
        } else {
            super.onClick(v);
        }
    }
}
