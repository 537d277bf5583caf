/*
 * Shows a titled list of course resources with a back button, an add button and tappable rows. The
 * add button opens a course-adding screen for this group, and tapping a row finishes with an empty
 * result. The group number and name come from the argument bundle in onCreate and are passed on to
 * the add screen. The list adapter is created once and reattached each time the view is rebuilt.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.ui.AddResourceCourse;
import cn.soldalix.groups.ui.adapter.SimpleListAdapter2;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

public final class CourseListFragment3 extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private String groupNumber;
    private String groupName;
    private SimpleListAdapter2 adapter;

    /**
     * The bundle becomes the fragment's arguments, and onCreate reads "group_number" and
     * "group_name" from it. Passing null makes onCreate throw a NullPointerException when it calls
     * getString.
     */
    public static CourseListFragment3 newInstance(Bundle bundle) {
        CourseListFragment3 f = new CourseListFragment3();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode != -1){
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                // The add screen's result comes back to onActivityResult under request code 24576.
                // That is not -1, so it is passed on to the base class.
                startActivityForResult(AddResourceCourse.createIntent(getActivity(), groupNumber, groupName), 24576);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (parent instanceof ListView) {
            // A tap on a header view gives a position below the header count. It is ignored so
            // that only adapter rows reach the cast below.
            if (position - ((ListView)parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        ResourceListResponse.MemberItem item = (ResourceListResponse.MemberItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        // The Intent handed to finishWithResult carries no extras, so nothing about the tapped
        // item is returned to the caller.
        Intent intent = new Intent();
        finishWithResult(intent);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiHelper.setTitle(this, getString(R.string.my_course_title));
        UiHelper.setBackButton(view, this);
        UiHelper.setRightButton(view, R.drawable.ic_add, this);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        UiHelper.setupListView(listView, getActivity(), -1, null);

        // The adapter is kept in a field, so a rebuilt view reuses the same adapter and its data.
        // Only the first onViewCreated of this fragment instance creates it.
        if(adapter==null){
            adapter = new SimpleListAdapter2(getActivity());
        }
        listView.setAdapter(adapter);

    }
}
