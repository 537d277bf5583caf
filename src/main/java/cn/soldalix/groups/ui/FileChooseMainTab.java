/*
 * Lets the user pick files across three tabbed fragments and returns the picks as a serialized
 * ChooseResult in the result's text extra. A previous selection arrives through the same text
 * extra and is parsed in onCreate. After that, addFile and removeFile keep selectedFiles current
 * and refresh the confirm button's total-size label. On confirm, large type-1 files are either
 * pointed at an existing copy in the compress directory or queued in compressQueue. If anything is
 * queued, a progress dialog is shown and the first queued item goes to a background UnzipThread
 * instead of the screen finishing.
 */
package cn.soldalix.groups.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.logic.list.FileChoice.ChooseFileItem;
import cn.soldalix.groups.logic.list.FileChoice.ChooseResult;
import cn.soldalix.groups.ui.adapter.TabPagerAdapter;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.FileListFragment;
import cn.soldalix.groups.ui.fragment.LocalFileFragment;
import cn.soldalix.groups.ui.fragment.VideoFileFragment;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.hn.yhqjyj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileChooseMainTab extends MGBaseFragmentActivity implements View.OnClickListener {


    /**
     * The text extra is set only for a non-empty string, so onCreate's containsKey check skips
     * parsing when there is no prior selection.
     */
    public static Intent createIntent(Context context, String title, String chooseResultString) {
        Intent intent = new Intent(context, FileChooseMainTab.class);
        intent.putExtra("title", title);
        if (!StringUtils.isEmpty(chooseResultString)) {
            intent.putExtra("text", chooseResultString);
        }
        return intent;
    }

    private String title;

    private String[] titles;

    private Button confirmButton;
    /**
     * Names of the selected files, rebuilt from selectedFiles on each refresh of the confirm
     * button and handed to the three fragments.
     */
    private ArrayList<String> selectedNames;

    private PagerSlidingTabStrip tabStrip;

    private ViewPager viewPager;

    private TabPagerAdapter pagerAdapter;

    private FileListFragment recentFragment;

    private LocalFileFragment localFragment;

    private VideoFileFragment folderFragment;

    /**
     * Null until a selection is parsed in onCreate or addFile runs; null and empty both count as
     * no selection on confirm.
     */
    ArrayList<ChooseFileItem> selectedFiles;
    /**
     * Files still waiting for compression, keyed by file name so that a name is queued once;
     * created lazily for the first file that needs it.
     */
    HashMap<String, ChooseFileItem> compressQueue;
    private ProgressDialog progressDialog;

    Handler handler = new Handler(new FileChooseHandler(this));


    /**
     * Always shows the button. The label carries a size only when the summed sizes exceed zero,
     * and only then are the fragments given the name list. For example, sizes "2048" and "1024"
     * sum to 3072, which CacheHelper.formatFileSize formats for file_size_time_fmt beside the
     * confirm word.
     */
    private void updateConfirmButton() {
        confirmButton.setVisibility(View.VISIBLE);
        if (selectedFiles == null) {
            confirmButton.setText(getString(R.string.common_confirm));
        } else {
            if (selectedNames == null) {
                selectedNames = new ArrayList<String>();
            }
            selectedNames.clear();
            long size = 0l;
            for (ChooseFileItem item : selectedFiles) {
                selectedNames.add(item.getName());
                // Empty sizes add nothing; a size that is not a decimal number makes
                // Long.parseLong throw NumberFormatException.
                size = !StringUtils.isEmpty(item.getSize()) ? Long.parseLong(item.getSize()) + size : size;
            }
            if (size <= 0) {
                confirmButton.setText(getString(R.string.common_confirm));
            } else {
                confirmButton.setText(getString(R.string.file_size_time_fmt, getString(R.string.common_confirm),
                        CacheHelper.formatFileSize(size)));
                recentFragment.setSelectedNames(selectedNames);
                folderFragment.setSelectedNames(selectedNames);
                localFragment.setSelectedNames(selectedNames);

            }
        }
    }

    /**
     * No duplicate check is made, so adding the same item twice lists it twice and counts its size
     * twice.
     */
    public final void addFile(ChooseFileItem item) {
        if (selectedFiles == null) {
            selectedFiles = new ArrayList<ChooseFileItem>();
        }

        selectedFiles.add(item);
        updateConfirmButton();
    }

    /**
     * Matches by name, not by identity, and removes only the first match; breaking right after the
     * remove keeps the for-each loop from going on over the modified list.
     */
    public final void removeFile(ChooseFileItem item) {
        if (selectedFiles == null || item == null) {
            return;
        }

        String name = item.getName();
        for (ChooseFileItem fileItem : selectedFiles) {
            if (StringUtils.isEqual(name, fileItem.getName())) {
                selectedFiles.remove(fileItem);
                break;
            }

        }

        updateConfirmButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_main_tab);

        Bundle b = getIntent().getExtras();
        title = b.getString("title");

        if (b.containsKey("text")) {
            final String selectedNamesString = b.getString("text");
            if (!StringUtils.isEmpty(selectedNamesString)) {
                // When fromJson returns null, selectedFiles stays null, the same as having no
                // prior selection.
                ChooseResult chooseResult = ChooseResult.fromJson(selectedNamesString);
                if (chooseResult != null) {
                    selectedFiles = chooseResult.getFiles();
                }
            }
        }

        View titleLeft = findViewById(R.id.title_left_img_btn);
        UiHelper.setBackButton(titleLeft, this);

        TextView titleTV = (TextView) findViewById(R.id.title_text);
        titleTV.setText(StringUtils.toNonNull(title));

        confirmButton = (Button) findViewById(R.id.title_right_btn);
        confirmButton.setOnClickListener(this);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        titles = getResources().getStringArray(R.array.file_choose_array);

        tabStrip.expandTabs();
        tabStrip.hideUnderline();
        tabStrip.hideDivider();
        Resources r = getResources();
        tabStrip.setIndicatorColor(r.getColor(R.color.tab_line_color));
        tabStrip.setIndicatorHeight(r.getDimensionPixelOffset(R.dimen.tab_line_height));
        tabStrip.setSelectedTextColor(r.getColor(R.color.tab_line_color));
        tabStrip.setTextColor(r.getColor(R.color.second_text_color));
        tabStrip.setTextSize(r.getDimensionPixelSize(R.dimen.ts_30));

        // Each tab gets an equal share of the display width; with a 1080-pixel display and three
        // titles, every tab is 360 pixels wide.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int tabGap = width / titles.length;
        tabStrip.setTabWidth(tabGap);

        // This is the order in which the three fragments are handed to TabPagerAdapter along with
        // titles.
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

        folderFragment = new VideoFileFragment();
        fragmentList.add(folderFragment);

        localFragment = new LocalFileFragment();
        fragmentList.add(localFragment);

        recentFragment = new FileListFragment();
        fragmentList.add(recentFragment);


        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragmentList, titles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        // Runs only in debug mode on KitKat or later, and only when a positive keyboard height is
        // known; the status bar is made translucent only if UiHelper.addStatusBarPadding reports
        // success.
        if (AppConfig.debugMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int keyboardHeight = KeyboardUtils.getKeyboardHeight(this);
                if (keyboardHeight > 0) {
                    if (UiHelper.addStatusBarPadding(findViewById(R.id.window), keyboardHeight)) {
                        UiHelper.setTranslucentStatus(this);
                    }
                }
            }
        }

        updateConfirmButton();
    }

    void compressFile(ChooseFileItem item) {
        UnzipThread unzip = new UnzipThread(this, item);
        unzip.start();
    }

    /**
     * Creates one dialog lazily, together with its dismiss listener, and reuses it on later calls,
     * updating only the message.
     */
    private synchronized void showProgress(CharSequence message) {
        if (progressDialog == null) {
            progressDialog = UiHelper.createProgressDialog(this);
            progressDialog.setOnDismissListener(new FileChooseDismissListener(this));
        }
        progressDialog.setMessage(message);
        KeyboardUtils.prepareDialog(progressDialog);
        progressDialog.show();
    }

    public final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            finish();
        } else if (id == R.id.title_right_btn) {
            if (selectedFiles == null || selectedFiles.isEmpty()) {
                showShortToastResource(R.string.select_file_title_empty_toast);
                return;
            }

            // Only items of type 1 are checked for size and compression; other types pass through
            // unchanged.
            for (ChooseFileItem item : selectedFiles) {
                if (1 == item.getType()) {
                    File file = new File(item.getPath());
                    // only files of 5 MB or more are compressed
                    if (!file.exists() || file.length() < (5 * 1024 * 1024)) {
                        continue;
                    }

                    // A copy with the same file name in the compress directory is taken as already
                    // compressed, and the item's path, size and name are switched to that copy.
                    String compressFile = MGApp.getCompressDirPath() + "/" + file.getName();
                    File idHashFile = new File(compressFile);
                    if (idHashFile.exists()) {
                        item.setPath(idHashFile.getPath());
                        item.setSize(String.valueOf(idHashFile.length()));
                        item.setName(idHashFile.getName());
                    } else {
                        if (compressQueue == null) {
                            compressQueue = new HashMap<String, ChooseFileItem>();
                        }
                        // When two selected items share a name, only the first is queued.
                        if (!compressQueue.containsKey(item.getName())) {
                            compressQueue.put(item.getName(), item);
                        }
                    }
                }
            }

            if (compressQueue != null && !compressQueue.isEmpty()) {

                Iterator<Map.Entry<String, ChooseFileItem>> it = compressQueue.entrySet().iterator();
                // Only the first queued item is started here, and the activity stays open with the
                // progress dialog showing; no result is set on this path.
                if (it.hasNext()) {
                    showProgress(getString(R.string.compress_loading));
                    compressFile(it.next().getValue());
                }
            } else {
                // With nothing to compress, the selection goes back in the text extra that
                // createIntent also uses for input, including any paths switched to compressed
                // copies above.
                ChooseResult result = new ChooseResult();
                result.setFiles(selectedFiles);
                Intent intent = new Intent();
                intent.putExtra("text", result.serialize());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
