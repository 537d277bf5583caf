/*
 * Shows a user's collected items for one message type as two ChapterItemListFragment tabs in a
 * ViewPager. onCreate copies the group fields from the arguments. onViewCreated sets the title
 * from a database CollectInfo row for this user and message type, falling back to fixed strings
 * for "1047" and "1072" and to an empty title otherwise. It then styles the tab strip and builds
 * the tabs with catalog ids "2" and then "1". The right title button clears a type flag for this
 * group and message type, then opens message search in mode 2 for that type.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.TabPagerAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.hn.yhqjyj.R;

public final class CollectTabFragment extends BaseFragment implements View.OnClickListener{

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private String[] tabTitles;
    private TabPagerAdapter tabAdapter;
    private String  groupId;
    private String  groupNumber;
    private String  groupName;
    private String  groupType;
    private String messageType;

    public static CollectTabFragment newInstance(Bundle args) {
        CollectTabFragment f = new CollectTabFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.course_main_tab, container, false);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;

            case R.id.title_right_btn:
                // The flag is stored for this user, group number and message type, and it is set
                // to false before the search page opens.
                UserPrefs.setTypeFlag(getActivity(), UserInfo.getInstance().getUserId(),
                        groupNumber, messageType, false);
                // Search is scoped to this group's id, number, type and name, and restricted by
                // the type code to the current message type.
                SearchMessageFragment.SearchOptions searchOptions = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                searchOptions.setMode(2);
                searchOptions.setTypeCode(messageType);
                startNextPage(SearchMessage.createIntent(getActivity(), searchOptions));
                break;

            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle data = getArguments();
        groupId = data.getString("group_id");
        groupNumber = data.getString("group_number");
        groupName = data.getString("group_name");
        groupType = data.getString("group_type");
        messageType = data.getString("message_type");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Resources r = getResources();
        UiHelper.setBackButton(view, this);
        UiHelper.setRightTextButton(view, R.string.search_message_detail, this);
        DbSqlUtils.CollectInfo title = DbSqlUtils.CollectInfo.query(getActivity(), UserInfo.getInstance().getUserId(), messageType);
        // Stays "" when there is no database row and messageType is neither "1047" nor "1072", so
        // the title is then empty.
        String titleStr = "";
        if (title != null) {
            titleStr = title.getTitle();
        } else {
            if ("1047".equals(messageType)) {
                titleStr = getString(R.string.praxis_collect_title);
            } else if ("1072".equals(messageType)) {
                titleStr = getString(R.string.resource_collect_title);
            }
        }

        UiHelper.setTitle(this, titleStr);

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        tabTitles = r.getStringArray(R.array.chapter_array);
        tabStrip.expandTabs();
        tabStrip.hideDivider();
        tabStrip.hideUnderline();
        final Resources resource = getResources();
        tabStrip.setIndicatorColor(resource.getColor(R.color.tab_line_color));
        tabStrip.setIndicatorHeight(resource.getDimensionPixelOffset(R.dimen.tab_line_height));
        tabStrip.setSelectedTextColor(resource.getColor(R.color.tab_line_color));
        tabStrip.setTextColor(resource.getColor(R.color.second_text_color));
        tabStrip.setTextSize(resource.getDimensionPixelSize(R.dimen.ts_30));
        // Each tab gets an equal share of the screen width, using integer division. For example,
        // 1081 pixels across two titles gives 540 each, and the leftover pixel is dropped.
        int screenW = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int tabWidth = screenW / tabTitles.length;
        tabStrip.setTabWidth(tabWidth);

        // Both tabs get the same arguments bundle; they differ only in the catalogId set after
        // newInstance. The order "2" then "1" is the order matched against the chapter_array
        // titles.
        Bundle b = getArguments();
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        ChapterItemListFragment fc = ChapterItemListFragment.newInstance(b);
        fc.setCatalogId("2");
        fragments.add(fc);

        fc = ChapterItemListFragment.newInstance(b);
        fc.setCatalogId("1");
        fragments.add(fc);

        // The child fragment manager makes the two list fragments children of this fragment rather
        // than of the activity.
        tabAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(tabAdapter);
        tabStrip.setViewPager(viewPager);
    }
}
