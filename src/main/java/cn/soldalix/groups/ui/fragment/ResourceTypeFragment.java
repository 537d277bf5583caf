package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 资源类型: picks the type of a published resource from the categories of type "37"; the picked
 * category comes back whole, as its JSON under "text".
 */
public final class ResourceTypeFragment extends BaseSelectFragment {

    public static ResourceTypeFragment newInstance(Bundle args) {
        ResourceTypeFragment f = new ResourceTypeFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getTitleRes() {
        return R.string.resource_type_title;
    }

    @Override
    protected String getCategoryType() {
        return "37";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MemberItem item = (MemberItem) parent.getItemAtPosition(position);
        if (item == null || item.getId() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text", item.toJson());
        finishWithResult(intent);
    }
}
