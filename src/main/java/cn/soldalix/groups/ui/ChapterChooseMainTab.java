/*
 * Chapter picker with two tabs, a ChapterTabFragment and a ChapterTabDataFragment, both built from
 * the launching intent's extras. A version id is required: when none is given, onCreate at once
 * opens SelectExampleCourse under request 24576, and cancelling it while still without a version
 * closes this screen. A newly chosen version updates the subtitle and both tabs, and sets
 * hasVersion so finishWithSelection adds version, grade and subject to the result. An ActionSheet
 * choice opens SelectPraxisList under request 40961, whose OK data becomes this screen's own
 * result.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.ui.adapter.TabPagerAdapter;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ChapterTabDataFragment;
import cn.soldalix.groups.ui.fragment.ChapterTabFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 选择章节界面
 */
public class ChapterChooseMainTab extends MGBaseFragmentActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

    /**
     * Source of the id and name passed to SelectPraxisList; while it is null, choices in the
     * praxis dialog do nothing.
     */
    private ResourceListResponse.MemberItem praxisInfo;

    /**
     * Code "1" to "6" picks the page title in onCreate; any other value, or none, shows the
     * questions title.
     */
    private String type;

    /**
     * 选择的版本id
     */
    private String versionId;
    /**
     * These six fields are replaced together when a different version is picked, and copied into
     * the result only when hasVersion is true.
     */
    private String gradeId;
    private String subjectId;
    private String versionName;
    private String gradeName;
    private String subjectName;

    /**
     * Filled from extras only when the key exists; groupNumber is forwarded to SelectExampleCourse
     * and SelectPraxisList.
     */
    private String groupId;
    private String groupNumber;
    private String groupType;
    private String groupName;

    /**
     * Initial subtitle from the extras; after a new version is chosen the view shows the grade,
     * subject and version names instead.
     */
    private String subTitle;

    private String messageType;

    private TabPagerAdapter pagerAdapter;

    private Button rightButton;

    private TextView subTitleView;

    private ChapterTabFragment chapterFragment;
    private ChapterTabDataFragment praxisFragment;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Tab titles from a string array; their count also divides the screen width in onCreate.
     */
    private String[] chapterNames;
    private ViewPager viewPager;

    /**
     * Ids from "selected_ids_in", forwarded to SelectPraxisList; null when that extra is absent.
     */
    private ArrayList<String> selectedIds;

    /**
     * Compared by identity in onDialogItemSelected, so only items from this sheet start the praxis
     * list.
     */
    private ActionSheet praxisDialog;
    /**
     * 是否重新选择了版本，为true时版本信息随结果返回
     */
    private boolean hasVersion;

    private boolean inDualPanel;

    /**
     * 创建一个可以打开这个界面的intent
     */
    public static Intent newIntent(Context context, String versionId, String subTitle, String subjectId) {
        Intent intent = new Intent(context, ChapterChooseMainTab.class);
        intent.putExtra("version_id", versionId);
        intent.putExtra("sub_title", subTitle);
        intent.putExtra("subject_id", subjectId);
        return intent;
    }

    public static void putType(Intent intent, String type) {
        intent.putExtra("type", type);
    }

    /**
     * Each value is optional, since onCreate copies a field only if its key is present.
     */
    public static void putGroupExtras(Intent intent, String groupId, String groupNumber, String groupName, String groupType,String messageType) {
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
    }

    /**
     * Fills the given intent and finishes with RESULT_OK. The six version keys are added only
     * after a different version was picked on this screen; otherwise the caller gets back just the
     * data passed in.
     */
    public final void finishWithSelection(Intent data) {
        if (hasVersion) {
            data.putExtra("version_id", versionId);
            data.putExtra("version_name", versionName);
            data.putExtra("subject_id", subjectId);
            data.putExtra("subject_name", subjectName);
            data.putExtra("grade_id", gradeId);
            data.putExtra("grade_name", gradeName);
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public final void onDialogItemSelected(ActionSheet dialog, ActionSheet.ActionSheetItem actionSheetItem) {
        if (dialog == praxisDialog) {
            if (praxisInfo != null) {
                Intent intent = SelectPraxisList.createIntent(this, String.valueOf(praxisInfo.getId()), praxisInfo.getName(), groupNumber, selectedIds);
                // Item id 0 keeps the intent as built, item id 1 also calls enableMySelf, and any
                // other id returns before anything is started.
                switch (actionSheetItem.getId()) {
                    case 0:
                        break;
                    case 1:
                        SelectPraxisList.enableMySelf(intent);
                        break;
                    default:
                        return;
                }
                // The result comes back to onActivityResult under 40961.
                startActivityForResult(intent, 40961);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // OK results for 40961 end this screen with the returned data, OK results for 24576
            // may change the version, and other codes go to super.
            switch (requestCode) {
                case 40961:
                    finishWithSelection(data);
                    break;
                case 24576:
                    String tempVersionId = data.getStringExtra("version_id");
                    // Picking the same version id again changes nothing and leaves hasVersion as
                    // it was.
                    if (!StringUtils.isEqual(tempVersionId, versionId)) {
                        versionId = tempVersionId;
                        gradeId = data.getStringExtra("grade_id");
                        gradeName = data.getStringExtra("grade_name");
                        subjectId = data.getStringExtra("subject_id");
                        subjectName = data.getStringExtra("subject_name");
                        versionName = data.getStringExtra("version_name");
                        hasVersion = true;
                        // The parts are joined with no separator and empty ones are skipped; for
                        // grade "G1", no subject and version "V2" the subtitle becomes "G1V2".
                        StringBuilder titleBuilder = new StringBuilder();
                        if (!StringUtils.isEmpty(gradeName)) {
                            titleBuilder.append(gradeName);
                        }
                        if (!StringUtils.isEmpty(subjectName)) {
                            titleBuilder.append(subjectName);
                        }
                        if (!StringUtils.isEmpty(versionName)) {
                            titleBuilder.append(versionName);
                        }
                        subTitleView.setText(StringUtils.toDisplayText(titleBuilder.toString()));
                        if (chapterFragment != null) {
                            chapterFragment.setVersionAndSubject(versionId, subjectId);
                        }
                        if (praxisFragment != null) {
                            praxisFragment.setVersionAndSubject(versionId, subjectId);
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            // A cancelled version pick closes the screen only if no version exists yet; with an
            // earlier version the screen stays as it was.
            if (requestCode == 24576) {
                if (StringUtils.isEmpty(versionId)) {
                    finish();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            finish();
        } else if (id == R.id.title_right_btn) {
            // Opens the same picker as onCreate under the same request code, so its result goes
            // through the 24576 branch.
            Intent intent = SelectExampleCourse.createIntent(this, "5");
            SelectExampleCourse.putTitle(getString(R.string.select_grade_title), intent);
            SelectExampleCourse.putGroupNumber(intent, groupNumber);
            startActivityForResult(intent, 24576);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_sub_tab);
        // getExtras is used without a null check; newIntent always puts extras, so intents built
        // with it give a non-null bundle.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("selected_ids_in")) {
            selectedIds = bundle.getStringArrayList("selected_ids_in");
        }
        versionId = bundle.getString("version_id");
        subTitle = bundle.getString("sub_title");
        // Absent optional keys leave these fields at null or false.
        if (bundle.containsKey("in_dual_panel")) {
            inDualPanel = bundle.getBoolean("in_dual_panel");
        }
        if (bundle.containsKey("group_number")) {
            groupNumber = bundle.getString("group_number");
        }
        if (bundle.containsKey("group_id")) {
            groupId = bundle.getString("group_id");
        }
        if (bundle.containsKey("group_name")) {
            groupName = bundle.getString("group_name");
        }
        if (bundle.containsKey("group_type")) {
            groupType = bundle.getString("group_type");
        }
        if (bundle.containsKey("message_type")) {
            messageType = bundle.getString("message_type");
        }
        if (bundle.containsKey("type")) {
            type = bundle.getString("type");
        }

        UiHelper.setBackButton(findViewById(R.id.title_left_img_btn), this);
        TextView title = (TextView) findViewById(R.id.title_text);
        if ("1".equals(type)) {
            title.setText(getString(R.string.from_public_praxis_lib));
        } else if ("2".equals(type)) {
            title.setText(getString(R.string.from_school_praxis_lib));
        } else if ("3".equals(type)) {
            title.setText(getString(R.string.from_my_praxis_lib));
        } else if ("4".equals(type)) {
            title.setText(getString(R.string.from_common_resource_title));
        } else if ("5".equals(type)) {
            title.setText(getString(R.string.from_school_resource_title));
        } else if ("6".equals(type)) {
            title.setText(getString(R.string.from_my_resource_title));
        } else {
            title.setText(getString(R.string.questions_title));
        }
        rightButton = (Button) findViewById(R.id.title_right_btn);
        rightButton.setOnClickListener(this);
        rightButton.setText(getString(R.string.change_chapter));
        rightButton.setVisibility(View.VISIBLE);

        subTitleView = (TextView) findViewById(R.id.sub_title_text);
        subTitleView.setText(StringUtils.toDisplayText(subTitle));

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        chapterNames = getResources().getStringArray(R.array.chapter_array);
        // 设置标签栏的样式和每个标签的宽度
        tabStrip.expandTabs();
        tabStrip.hideDivider();
        tabStrip.hideUnderline();
        final Resources resources = getResources();
        tabStrip.setIndicatorColor(resources.getColor(R.color.tab_line_color));
        tabStrip.setIndicatorHeight(resources.getDimensionPixelOffset(R.dimen.tab_line_height));
        tabStrip.setSelectedTextColor(resources.getColor(R.color.tab_line_color));
        tabStrip.setTextColor(resources.getColor(R.color.second_text_color));
        tabStrip.setTextSize(resources.getDimensionPixelSize(R.dimen.ts_30));
        // Integer division of the display width by the number of tab titles; with 1080 px and two
        // titles each tab is 540 px wide.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int tabWidth = width / chapterNames.length;
        tabStrip.setTabWidth(tabWidth);

        // Pages are added in order, ChapterTabFragment first and ChapterTabDataFragment second,
        // and both receive the full extras bundle.
        ArrayList<Fragment> fragments = new ArrayList<>();
        chapterFragment = ChapterTabFragment.newInstance(bundle);
        fragments.add(chapterFragment);
        praxisFragment = ChapterTabDataFragment.newInstance(bundle);
        fragments.add(praxisFragment);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, chapterNames);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        // Only when AppConfig.debugMode is set, on KitKat or later, with a bottom inset and a
        // visible navigation bar, is the status bar made translucent.
        if (AppConfig.debugMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int bottom = KeyboardUtils.getBottomInset(this);
                if (bottom > 0 && UiHelper.isNavigationBarVisible(findViewById(R.id.window), bottom)) {
                    UiHelper.setTranslucentStatus(this);
                }
            }
        }

        // Without a version the picker opens at once; its result arrives under 24576, where a
        // cancel that still leaves versionId empty finishes this screen.
        if (StringUtils.isEmpty(versionId)) {
            Intent intent = SelectExampleCourse.createIntent(this, "5");
            SelectExampleCourse.putTitle(getString(R.string.select_grade_title), intent);
            SelectExampleCourse.putGroupNumber(intent, groupNumber);
            startActivityForResult(intent, 24576);
        }
    }
}
