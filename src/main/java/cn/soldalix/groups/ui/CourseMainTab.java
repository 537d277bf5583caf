/*
 * Shows the courses of one category as swipeable tabs, with one list page for each course type.
 * newIntent packs the category id and title into extras, and onCreate reads them back. onCreate
 * then styles the tab strip from resources and builds three list fragments for the category. It
 * hands the fragments and labels to the pager through an adapter and binds the strip to the pager.
 * The title bar's back button reaches onClick, which finishes the activity.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CourseListFragment2;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public class CourseMainTab extends MGBaseFragmentActivity implements View.OnClickListener {
    private cn.soldalix.groups.ui.adapter.TabPagerAdapter adapter;
    private String[] courseTypes;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private String categoryId;
    private String title;

    /**
     * The extra keys written here must match the ones onCreate reads back with getString.
     */
    public static Intent newIntent(Context context, String categoryId, String title){
        Intent intent = new Intent(context, CourseMainTab.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the title bar's back button is handled, so clicks from any other view do nothing.
        if (id == R.id.title_left_img_btn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_main_tab);

        // Extras are read with no null check, so the activity expects to be started with the
        // intent built by newIntent.
        Bundle arguments = getIntent().getExtras();
        categoryId = arguments.getString("category_id");
        title = arguments.getString("title");
        UiHelper.setBackButton(findViewById(R.id.title_left_img_btn), this);
        ((TextView) findViewById(R.id.title_text)).setText(StringUtils.toDisplayText(title));

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The course type labels are used both as tab titles and as the divisor for the tab width.
        courseTypes = getResources().getStringArray(R.array.course_type);

        tabStrip.initTabStyle();
        tabStrip.initIndicatorStyle();
        tabStrip.initTextStyle();

        Resources res = getResources();
        tabStrip.setIndicatorColor(res.getColor(R.color.tab_line_color));
        int defaultLineHeight = res.getDimensionPixelOffset(R.dimen.tab_line_height);
        tabStrip.setIndicatorHeight(defaultLineHeight);
        tabStrip.setSelectedTextColor(res.getColor(R.color.tab_line_color));
        tabStrip.setTextColor(res.getColor(R.color.second_text_color));
        tabStrip.setTextSize(res.getDimensionPixelSize(R.dimen.ts_30));
        // Each tab gets an equal share of the display width. For example, a 1080 px display with 3
        // labels gives 360 px tabs, and integer division drops any remainder.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        tabStrip.setTabWidth(width / courseTypes.length);

        // 设置fragment
        ArrayList<Fragment> list = new ArrayList<Fragment>();
        // The loop index is passed to each list fragment as its course type position, so the pages
        // get 0, 1 and 2.
        for (int i=0; i<3; ++i) {
            Fragment cf = CourseListFragment2.newInstance(categoryId, i);
            list.add(cf);
        }
        adapter = new cn.soldalix.groups.ui.adapter.TabPagerAdapter(getSupportFragmentManager(), list, courseTypes);
        // The pager gets its adapter first, and only then is the strip bound to it.
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);

        // The status bar is adjusted only in debug mode on KitKat or later, and only when the
        // measured height is positive; otherwise the layout is left as inflated.
        if (AppConfig.debugMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 根据取得的高度调整窗口布局
            int height = KeyboardUtils.getHeight(this);
            if (height > 0) {
                final View windowFrame = findViewById(R.id.window);
                // The status bar is made translucent only when addStatusBarPadding reports that
                // padding was applied to the window frame.
                if (UiHelper.addStatusBarPadding(windowFrame, height)) {
                    UiHelper.setTranslucentStatus(this);
                }
            }
        }
    }
}
