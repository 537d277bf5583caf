/*
 * Shows a practice list that has no rows, only an empty view carrying a tip string. The list gets
 * a null adapter, so the empty view is all that appears. The tip depends on
 * AppConfig.CURRENT_VERSION, and the back button is the only handled click.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

public final class PraxisListFragment extends BaseFragment implements View.OnClickListener {

    private String categoryId;
    private String categoryName;

    private ListView listView;

    /**
     * 练习列表界面
     * <p/>
     * 参数:
     * <ul>
     * <li>category_id:类型ID</li>
     * <li>category_name:类型名称</li>
     * </ul>
     */
    public static PraxisListFragment newInstance(Bundle bundle) {
        PraxisListFragment f = new PraxisListFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        categoryId = bundle.getString("category_id");
        categoryName = bundle.getString("category_name");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, getString(R.string.praxis_new_title));
        UiHelper.setBackButton(view, this);

        listView = (ListView) view.findViewById(R.id.list);
        // With a null adapter the list has no rows, so the empty view set below is what the user
        // sees.
        listView.setAdapter(null);

        // Versions.DEFAULT selects praxis_please_login_v_qi, and every other version selects
        // praxis_please_login_web.
        int emptyTipResId = AppConfig.CURRENT_VERSION == Versions.DEFAULT
                ? R.string.praxis_please_login_v_qi
                : R.string.praxis_please_login_web;
        UiHelper.setEmptyView(listView, getActivity(), emptyTipResId, null);
    }
}
