/*
 * Shows a paged member catalog for one category, whose id comes from the "category_id" argument;
 * the fragment closes itself in onCreate when that argument is empty. Once the activity exists, it
 * loads the matching group record for the current user from the local database. A member tap
 * combines that record with the tapped item to open message search in mode 5. The title's right
 * button opens the course score screen for the same category, and every other click goes to the
 * superclass.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.ui.CollegeCourseScore;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.hn.yhqjyj.R;

public class CategoryListFragment extends CourseCollegeCatalogFragment {

    /**
     * Loaded in onActivityCreated by category type, category id and current user; it stays null
     * until then or if no row matches, and onItemClick ignores taps while it is null.
     */
    private DbSqlUtils.GroupInfo2 queryInfo;

    /**
     * Set in onCreate from the "category_id" argument; the database lookup and both screens opened
     * from here depend on it.
     */
    private String categoryId;

    public static CategoryListFragment newInstance(Bundle bundle) {
        CategoryListFragment fragment = new CategoryListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }


    @Override
    protected final String getRequestUrl() {
        // Positional format template: %1$s takes a string and %2$d an integer.
        return "/rest/subjectmerge/query/unit/%1$s.json?ts=%2$d";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate in the fragment lifecycle, so categoryId is already filled when the
        // group row is looked up.
        queryInfo = DbSqlUtils.GroupInfo2.queryGroupInfo(getActivity(), DbTables.GroupInfo.CATEGORY_TYPE,
                categoryId, UserInfo.getInstance().getUserId());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            // Uses the same two-placeholder layout as getRequestUrl, with a string first and an
            // integer second.
            String url = "/rest/subjectmerge/query/user/score/%1$s.json?ts=%2$d";
            startActivity(CollegeCourseScore.newIntent(getActivity(), categoryId,
                    getString(R.string.college_course_score_title), url));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        categoryId = bundle.getString("category_id");
        if (StringUtils.isEmpty(categoryId)) {
            // closeSelf is the last statement, so no early return is needed after it.
            closeSelf();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (queryInfo == null) {
            return;
        }

        if (parent instanceof ListView) {
            // Header rows take the first list positions; with one header, position 0 is the header
            // and is ignored.
            int headCount = ((ListView) parent).getHeaderViewsCount();
            if (position - headCount < 0) {
                return;
            }
        }

        // The cast assumes the adapter supplies ResourceListResponse.MemberItem rows.
        ResourceListResponse.MemberItem item = (ResourceListResponse.MemberItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        if (item.getId() == null) {
            return;
        }

        // Arguments in order: group id, category id, group type and group name from the database
        // row, then the member's name and the member's numeric id as a string.
        ChatFragment.ChatParams builder = new ChatFragment.ChatParams(queryInfo.getGroupId(),
                categoryId, queryInfo.getGroupType(), queryInfo.getGroupName(), item.getName(), String.valueOf(item.getId()));
        builder.setMode(5);
        startActivity(SearchMessage.createIntent(getActivity(), builder));
    }

}
