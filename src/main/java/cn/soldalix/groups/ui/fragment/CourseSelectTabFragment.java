/*
 * Hosts three ChapterListFragment tabs, picked by message type ("1047" gives types "1"-"3", "1072"
 * gives types "4"-"6"), and keeps a course selection made through the SelectExampleCourse screen.
 * onCreate copies whichever argument keys are present. onActivityCreated opens the selector at
 * once when the id the resource model needs is missing: versionId for "2", subjectId for "1".
 * onActivityResult applies a changed selection to the title text and to every tab, and closes the
 * screen when the selector is cancelled before that id exists. Tabs report a chosen item through
 * finishWithResult2, which adds the selection extras if one was made here.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.ui.SelectExampleCourse;
import cn.soldalix.groups.ui.adapter.TabPagerAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.hn.yhqjyj.R;

public final class CourseSelectTabFragment extends BaseFragment implements View.OnClickListener{

    public String  messageType;
    private String resourceModel;
    private String  groupId;
    private String  groupNumber;
    private String  groupName;
    private String  groupType;
    private String versionId;
    private String subjectId;
    private String versionName;
    private String subjectName;
    /**
     * Becomes true only when a selector result is applied. Until then finishWithResult2 adds no
     * selection extras, even if versionId or subjectId came from the arguments.
     */
    private boolean hasSelection;
    private String gradeId;
    private String gradeName;
    private ArrayList<String> selectedIds;
    private String subTitle;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private String[] tabTitles;
    private TabPagerAdapter tabAdapter;
    /**
     * Holds the same tab instances as the adapter's list, so onActivityResult can pass a new
     * version and subject to each tab.
     */
    private ArrayList<ChapterListFragment> tabFragments;

    public static CourseSelectTabFragment newInstance(Bundle args) {
        CourseSelectTabFragment f = new CourseSelectTabFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Only ever called when resourceModel is "1" or "2". Model "2" opens the selector with "5" and
     * the grade title; model "1" opens it with "47" and the period title.
     */
    private void openSelector() {
        Intent i = null;
        if ("2".equals(resourceModel)) {
            i = SelectExampleCourse.createIntent(getActivity(), "5");
            SelectExampleCourse.putTitle(getString(R.string.select_grade_title), i);
        } else if ("1".equals(resourceModel)) {
            i = SelectExampleCourse.createIntent(getActivity(), "47");
            SelectExampleCourse.putTitle(getString(R.string.select_period_title), i);
        }
        SelectExampleCourse.putGroupNumber(i, groupNumber);
        // request code of the course selector
        startActivityForResult(i, 24576);
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_tab, container, false);
    }

    /**
     * Called by the tabs through ChapterListFragment.onSelectionResult. result must be non-null
     * whenever hasSelection is true, since the extras are written into it.
     */
    public final void finishWithResult2(Intent result) {
        if (hasSelection) {
            result.putExtra("version_id", versionId);
            result.putExtra("version_name", versionName);
            result.putExtra("subject_id", subjectId);
            result.putExtra("subject_name", subjectName);
            result.putExtra("grade_id", gradeId);
            result.putExtra("grade_name", gradeName);
        }
        finishWithResult(result);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A model whose required id is already present, or a model other than "1" or "2", starts
        // on the tabs without opening the selector.
        if ("2".equals(resourceModel) && StringUtils.isEmpty(versionId)) {
            openSelector();
        } else if ("1".equals(resourceModel) && StringUtils.isEmpty(subjectId)) {
            openSelector();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            // Only a cancelled selector can close the screen, and only while the required id is
            // still empty. So cancelling the first selection closes it, while cancelling a later
            // change keeps the current one. At most one of the two checks can match, since
            // resourceModel has a single value.
            if (requestCode == 24576) {
                if (StringUtils.isEmpty(versionId) && "2".equals(resourceModel))
                    closeSelf();
                if (StringUtils.isEmpty(subjectId) && "1".equals(resourceModel))
                    closeSelf();
            }
            // Results that are not OK are still passed to the base class after any closing.
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 24576: {
                String newVersionId = data.getStringExtra("version_id");
                String newCatalogId = data.getStringExtra("subject_id");

                // The new selection is taken when the subject changed, or for model "2" when the
                // version changed. Otherwise the whole result is ignored, so
                // grade and names stay as before.
                if ((!StringUtils.isEqual(newVersionId, versionId) && "2".equals(resourceModel))
                        || !StringUtils.isEqual(newCatalogId, subjectId)) {
                    // For example, with model "1" and subject "7", a result with subject "7" and a
                    // different version fails both tests, because a version change counts only for
                    // model "2"; nothing is updated.
                    versionId = newVersionId;

                    // Grade, subject and version names are all replaced from the result, so an
                    // extra missing from it becomes null.
                    gradeId = data.getStringExtra("grade_id");
                    gradeName = data.getStringExtra("grade_name");

                    subjectId = data.getStringExtra("subject_id");
                    subjectName = data.getStringExtra("subject_name");

                    versionName = data.getStringExtra("version_name");
                    hasSelection = true;

                    // The non-empty names are joined with no separator. For example, grade "G",
                    // subject "S" and version "V" give "GSV", and an empty subject gives "GV".
                    StringBuilder buffer = new StringBuilder();
                    if (!StringUtils.isEmpty(gradeName)) {
                        buffer.append(gradeName);
                    }
                    if (!StringUtils.isEmpty(subjectName)) {
                        buffer.append(subjectName);
                    }
                    if (!StringUtils.isEmpty(versionName)) {
                        buffer.append(versionName);
                    }
                    UiHelper.setTitleText(this, StringUtils.nullToEmpty(buffer.toString()));

                    // tabFragments is null when onViewCreated has not run or returned early
                    // because no tab titles matched.
                    if (tabFragments != null && !tabFragments.isEmpty()) {
                        for (ChapterListFragment f : tabFragments) {
                            f.setVersionAndSubject(versionId, subjectId);
                        }
                    }
                }
                break;
            }

            case 40961: {
                // This result is passed to finishWithResult unchanged, without the selection
                // extras that finishWithResult2 adds.
                finishWithResult(data);
                break;
            }

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Each field is read only when its key is present; otherwise it keeps its default of null.
        if (data.containsKey("message_type")) {
            messageType = data.getString("message_type");
        }
        if (data.containsKey("resource_model")) {
            resourceModel = data.getString("resource_model");
        }
        if (data.containsKey("group_number")) {
            groupNumber = data.getString("group_number");
        }
        if (data.containsKey("group_id")) {
            groupId = data.getString("group_id");
        }
        if (data.containsKey("group_name")) {
            groupName = data.getString("group_name");
        }
        if (data.containsKey("group_type")) {
            groupType = data.getString("group_type");
        }
        if (data.containsKey("version_id")) {
            versionId = data.getString("version_id");
        }
        if (data.containsKey("subject_id")) {
            subjectId = data.getString("subject_id");
        }
        if (data.containsKey("selected_ids_in")) {
            selectedIds = data.getStringArrayList("selected_ids_in");
        }
        if (data.containsKey("sub_title")) {
            subTitle = data.getString("sub_title");
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;

            case R.id.title_right_btn:
                // Both models open the same selector, which branches on the model itself. For any
                // other model the button does nothing.
                if ("2".equals(resourceModel)) {
                    openSelector();
                } else if ("1".equals(resourceModel)) {
                    openSelector();
                }
                break;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // subTitle is the title text until a selector result replaces it with the joined selection
        // names.
        UiHelper.setTitleText(this, StringUtils.nullToEmpty(subTitle));
        UiHelper.setBackButton(view, this);
        if ("2".equals(resourceModel)) {
            UiHelper.setTitle(this, R.string.from_course);
            UiHelper.setRightTextButton(view, R.string.change_course, this);
        } else if ("1".equals(resourceModel)) {
            UiHelper.setTitle(this, R.string.from_language_points);
            UiHelper.setRightTextButton(view, R.string.change_language_points, this);
        }

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        final Resources r = getResources();
        if ("1047".equals(messageType)) {
            tabTitles = r.getStringArray(R.array.praxis_tab_title);
        } else if ("1072".equals(messageType)) {
            tabTitles = r.getStringArray(R.array.resource_tab_title);
        }

        // tabTitles stays null when messageType is neither "1047" nor "1072". The screen then
        // closes before the tabs are built, which leaves tabFragments null.
        if (tabTitles == null || tabTitles.length < 0) {
            closeSelf();
            return ;
        }

        tabStrip.expandTabs();
        tabStrip.hideDivider();
        tabStrip.hideUnderline();
        final Resources resource = getResources();
        tabStrip.setIndicatorColor(resource.getColor(R.color.tab_line_color));
        tabStrip.setIndicatorHeight(resource.getDimensionPixelOffset(R.dimen.tab_line_height));
        tabStrip.setSelectedTextColor(resource.getColor(R.color.tab_line_color));
        tabStrip.setTextColor(resource.getColor(R.color.second_text_color));
        tabStrip.setTextSize(resource.getDimensionPixelSize(R.dimen.ts_30));
        int screenW = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // For example, a 1080-pixel screen with three titles gives 1080 / 3 = 360 pixels per tab.
        int tabWidth = screenW / tabTitles.length;
        tabStrip.setTabWidth(tabWidth);

        Bundle args = getArguments();
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        tabFragments = new ArrayList<ChapterListFragment>();
        // Every tab gets the same arguments bundle and this fragment as its owner, and differs
        // only in its type. They are added in the order of the tab titles.
        if ("1047".equals(messageType)) {
            ChapterListFragment f = ChapterListFragment.newInstance16(args);
            f.setOwner(this);
            f.setGroupNumber("1");
            fragments.add(f);
            tabFragments.add(f);

            f = ChapterListFragment.newInstance16(args);
            f.setOwner(this);
            f.setGroupNumber("2");
            fragments.add(f);
            tabFragments.add(f);

            f = ChapterListFragment.newInstance16(args);
            f.setOwner(this);
            f.setGroupNumber("3");
            fragments.add(f);
            tabFragments.add(f);
        } else if ("1072".equals(messageType)) {
            ChapterListFragment f = ChapterListFragment.newInstance16(args);
            f.setOwner(this);
            f.setGroupNumber("4");
            fragments.add(f);
            tabFragments.add(f);

            f = ChapterListFragment.newInstance16(args);
            f.setOwner(this);
            f.setGroupNumber("5");
            fragments.add(f);
            tabFragments.add(f);

            f = ChapterListFragment.newInstance16(args);
            f.setOwner(this);
            f.setGroupNumber("6");
            fragments.add(f);
            tabFragments.add(f);
        }

        // The child fragment manager makes the tabs children of this fragment, so the adapter
        // manages them inside it.
        tabAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(tabAdapter);
        tabStrip.setViewPager(viewPager);
    }
}
