/*
 * Fragment that shows a list whose single footer row is for adding a course. Tapping that row
 * starts SelectExampleCourse for a result, passing a grade-selection title and the group number
 * from the fragment's arguments. When that activity returns successfully, the returned intent goes
 * to finishWithResult, so this screen closes with the same data. The title bar's back button sends
 * a back press to the host activity.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.ui.SelectExampleCourse;
import cn.soldalix.groups.ui.adapter.SimpleListAdapter2;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

public final class CourseSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private SimpleListAdapter2 adapter;
    private String groupName;
    private String groupNumber;
    private ListView listView;

    /**
     * Callers must supply the arguments bundle here. onCreate reads group_number and group_name
     * from it and throws a NullPointerException if no bundle was set.
     */
    public static CourseSelectFragment newInstance(Bundle bundle) {
        CourseSelectFragment courseSelectFragment = new CourseSelectFragment();
        courseSelectFragment.setArguments(bundle);
        return courseSelectFragment;
    }

    @Override
    protected final View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.pref_list_view, viewGroup, false);
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        // -1 is Activity.RESULT_OK. Any other result code goes to the superclass, while successful
        // results with an unknown request code are dropped.
        if (i2 != -1) {
            super.onActivityResult(i, i2, intent);
            return;
        }
        switch (i) {
            case 24576:
                finishWithResult(intent);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.item) {
            Intent createIntent = SelectExampleCourse.createIntent(getActivity(), "5");
            SelectExampleCourse.putTitle(getString(R.string.select_grade_title), createIntent);
            SelectExampleCourse.putGroupNumber(createIntent, this.groupNumber);
            // 24576 is the request code matched in onActivityResult, so a successful pick returns
            // through finishWithResult.
            startActivityForResult(createIntent, 24576);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        this.groupNumber = arguments.getString("group_number");
        this.groupName = arguments.getString("group_name");
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        UiHelper.setTitle(this, getString(R.string.main_left_menu_act_add_course));
        UiHelper.setBackButton(view, this);
        this.listView = (ListView) view.findViewById(R.id.list);
        UiHelper.setupListView(this.listView, getActivity(), -1, null);
        this.listView.setOnItemClickListener(this);
        // The footer row takes the list as parent for its layout parameters but is not attached
        // here, because addFooterView attaches it below.
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item, this.listView, false);
        ((TextView) inflate.findViewById(R.id.key)).setText(getString(R.string.common_course_action_title));
        inflate.findViewById(R.id.item).setOnClickListener(this);
        // Added as not selectable, so the list's item-click callback does not fire for it. Its
        // inner item view handles the click through onClick instead.
        this.listView.addFooterView(inflate, this.listView, false);
        ListView listView2 = this.listView;
        // The adapter is created once and reused when the view is recreated
        if (this.adapter == null) {
            this.adapter = new SimpleListAdapter2(getActivity());
        }
        listView2.setAdapter(this.adapter);
    }
}
