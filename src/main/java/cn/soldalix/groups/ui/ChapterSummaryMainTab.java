/*
 * Shows a two-page tabbed screen whose pages are a ChapterSummaryFragment2 and a
 * ClassSearchFragment, both built from the same launch extras. newIntent packs the group, message
 * type, subject and subtitle into the intent. onCreate reads message_type and sub_title back to
 * choose the title and subtitle, then styles the PagerSlidingTabStrip. It finally wires a
 * ChapterFragmentAdapter into the ViewPager and binds the strip to it. The adapter keeps the
 * fragments it is given and takes page titles from the activity's tabTitles field, so titles and
 * pages share indices.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ChapterSummaryFragment2;
import cn.soldalix.groups.ui.fragment.ClassSearchFragment;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public class ChapterSummaryMainTab extends MGBaseFragmentActivity  implements View.OnClickListener {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    private String messageType;
    /**
     * Loaded from R.array.chapter_array in onCreate; getPageTitle indexes it by page position, and
     * its length divides the screen width into tab widths.
     */
    private String[] tabTitles;
    private String subTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_sub_tab);

        // This bundle is passed unchanged to both page fragments below, so every key set in
        // newIntent reaches them.
        Bundle data = getIntent().getExtras();
        messageType = data.getString("message_type");
        subTitle = data.getString("sub_title");

        UiHelper.setBackButton(findViewById(R.id.title_left_img_btn), this);
        TextView titleTv = (TextView) findViewById(R.id.title_text);
        // The constant is on the left, so a missing message_type (null) falls through to the
        // resource title instead of throwing.
        if ("1047".equals(messageType)) {
            titleTv.setText(getString(R.string.praxis_collect_title));
        } else {
            titleTv.setText(getString(R.string.resource_collect_title));
        }
        TextView subTitleTv = (TextView) findViewById(R.id.sub_title_text);
        subTitleTv.setText(StringUtils.nullToEmpty(subTitle));

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabTitles = getResources().getStringArray(R.array.chapter_array);

        // The strip's set-up calls run before the colours and sizes below are applied to it.
        tabStrip.initTabs();
        tabStrip.setupUnderline();

        tabStrip.setupViews();
        Resources res = getResources();

        tabStrip.setIndicatorColor(res.getColor(R.color.tab_line_color));
        tabStrip.setIndicatorHeight(res.getDimensionPixelOffset(R.dimen.tab_line_height));
        tabStrip.setTabBackgroundColor(res.getColor(R.color.tab_line_color));
        tabStrip.setTextColor(res.getColor(R.color.second_text_color));
        tabStrip.setTextSize(res.getDimensionPixelSize(R.dimen.ts_30));
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        // Each tab gets an equal share of the display width: a 1080-pixel-wide screen with two
        // titles gives tabs 540 pixels wide.
        tabStrip.setTabWidth(width / tabTitles.length);

        // Insertion order sets page order: index 0 is the chapter summary and index 1 the class
        // search, matching the positions in tabTitles.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(ChapterSummaryFragment2.newInstance(data));
        fragments.add(ClassSearchFragment.newInstance(data));

        ChapterFragmentAdapter adapter = new ChapterFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // The strip is bound after the adapter is set, so the pager already has its pages when the
        // strip is attached.
        tabStrip.setViewPager(viewPager);
        // Only in debug mode on API 19 or later: pads the root view with id window by the status
        // bar height, and makes the status bar translucent when that padding was applied; a zero
        // height skips both steps.
        if (AppConfig.debugMode && Build.VERSION.SDK_INT >= 19) {
            int sbHeight = KeyboardUtils.getStatusBarHeight(this);
            if (sbHeight > 0) {
                if (UiHelper.addStatusBarPadding(findViewById(R.id.window), sbHeight)) {
                    UiHelper.setTranslucentStatus(this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title back button is handled, and it closes the activity.
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                finish();
                break;
        }
    }


    /**
     * Pager adapter over a fixed list of prebuilt fragments. It does not call the base
     * destroyItem, so a fragment stays added when its page leaves the screen and only its view is
     * taken out of the container.
     */
    public final class ChapterFragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;

        public ChapterFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public final Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public final int getCount() {
            // A null list yields zero pages instead of an exception.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Needs tabTitles to hold at least as many entries as there are fragments.
            return tabTitles[position];
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the fragment's view; skipping the base call keeps the fragment added,
            // so instantiateItem can reuse it later.
            Fragment fragment = getItem(position);
            if (fragment != null) {
                View view = fragment.getView();

                if (view != null) {
                    container.removeView(view);
                }
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = getItem(position);
            // A fragment that is already added is reused: its view is reattached if it has no
            // parent, and the fragment is returned directly. A fragment not yet added, or one
            // without a view, goes through the base class instead.
            if (fragment.isAdded()) {
                final View view = fragment.getView();
                if (view != null) {
                    if (view.getParent() == null) {
                        container.addView(fragment.getView());
                    }
                    return fragment;
                }
            }
            return super.instantiateItem(container, position);
        }
    }

    /**
     * The extras keys written here must match those read back in onCreate (message_type,
     * sub_title).
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String name, String type, String messageType, String subTypeId, String subTitle) {
        Intent i = new Intent(context, ChapterSummaryMainTab.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_number", groupNumber);
        i.putExtra("group_name", name);
        i.putExtra("group_type", type);
        i.putExtra("message_type", messageType);
        i.putExtra("subject_id", subTypeId);
        i.putExtra("sub_title", subTitle);
        return i;
    }
}
