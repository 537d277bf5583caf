package cn.soldalix.groups.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * Shows a web page in the app. Without a title the page's own title is shown. Pages of a group's
 * apps are told the user and the group; a page may end the screen with a result text through
 * the script object "app" (app.finish(text)), as the registration page returns the account.
 */
public class ViewWebPage extends MGBaseFragmentActivity implements View.OnClickListener,
        ActionSheet.ActionSheetListener {

    private static final int MENU_REFRESH = 1;
    private static final int MENU_BROWSER = 2;
    private static final int MENU_SHARE = 3;

    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    private ActionSheet menu;
    private String url;
    private boolean hasTitle;

    public static Intent newIntent(Context context, String title, String url) {
        return new Intent(context, ViewWebPage.class).putExtra("title", title).putExtra("url", url);
    }

    /**
     * Adds the page menu: refresh, open in the browser and, unless turned off, share.
     */
    public static void setShowMenu(Intent intent) {
        intent.putExtra("show_menu", true);
    }

    /**
     * The page is not offered for sharing.
     */
    public static void setNoShare(Intent intent) {
        intent.putExtra("share", false);
    }

    /**
     * Offers the page for sharing from the page menu.
     */
    public static void putShareFlag(Intent intent) {
        intent.putExtra("show_menu", true).putExtra("share", true);
    }

    /**
     * The page belongs to one of the app's group apps: the user and the group are added to its
     * address.
     */
    public static void putAppFlag(Intent intent) {
        intent.putExtra("app_page", true);
    }

    public static void putGroupNumber(Intent intent, String groupNumber) {
        intent.putExtra("group_number", groupNumber);
    }

    /**
     * The group the page belongs to: its number goes to an app page, its name under the title.
     */
    public static void putGroupInfo(Intent intent, String groupId, String groupNumber, String groupName,
                                    String groupType, String appType) {
        intent.putExtra("group_number", groupNumber).putExtra("group_name", groupName);
    }

    /**
     * Wide pages such as tables and summaries: laid out at their full width and zoomable.
     */
    public static void setFeatured(Intent intent) {
        intent.putExtra("wide_page", true);
    }

    @Override
    protected final boolean skipsLoginCheck() {
        // The registration page opens before anyone is logged in.
        return true;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_home_view_web_page);
        Intent intent = getIntent();

        View root = getWindow().getDecorView();
        UiHelper.setBackButton(root, this);
        titleView = (TextView) findViewById(R.id.title_text);
        String title = intent.getStringExtra("title");
        hasTitle = !StringUtils.isEmpty(title);
        titleView.setText(StringUtils.nullToEmpty(title));
        String groupName = intent.getStringExtra("group_name");
        if (!StringUtils.isEmpty(groupName)) {
            TextView subtitle = (TextView) findViewById(R.id.sub_title_text);
            subtitle.setText(groupName);
            subtitle.setVisibility(View.VISIBLE);
        }
        if (intent.getBooleanExtra("show_menu", false)) {
            UiHelper.setRightImageButton(root, R.drawable.ic_more, this);
        }

        progressBar = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (intent.getBooleanExtra("wide_page", false)) {
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        }
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new PageChromeClient());
        webView.addJavascriptInterface(new PageBridge(), "app");

        url = intent.getStringExtra("url");
        if (StringUtils.isEmpty(url)) {
            finish();
            return;
        }
        if (intent.getBooleanExtra("app_page", false)) {
            url = MessageService2.appendUserId(url, UserInfo.getInstance().getUserId());
            String groupNumber = intent.getStringExtra("group_number");
            if (!StringUtils.isEmpty(groupNumber) && !url.contains("groupId=")) {
                url += "&groupId=" + groupNumber;
            }
        }
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            if (menu == null) {
                menu = new ActionSheet(this);
                menu.setListener(this);
                menu.addItem(MENU_REFRESH, getString(R.string.screens_home_web_refresh));
                menu.addItem(MENU_BROWSER, getString(R.string.screens_home_web_open_browser));
                if (getIntent().getBooleanExtra("share", true)) {
                    menu.addItem(MENU_SHARE, getString(R.string.screens_home_web_share));
                }
            }
            menu.show();
        }
    }

    @Override
    public void onActionSheetItemClick(ActionSheet sheet, ActionSheet.ActionSheetItem item) {
        switch (item.getId()) {
            case MENU_REFRESH:
                webView.reload();
                break;
            case MENU_BROWSER:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl() != null ? webView.getUrl() : url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case MENU_SHARE:
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, titleView.getText().toString())
                        .putExtra(Intent.EXTRA_TEXT, webView.getUrl() != null ? webView.getUrl() : url);
                startActivity(Intent.createChooser(send, getString(R.string.screens_home_web_share)));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    private final class PageChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (!hasTitle) {
                titleView.setText(StringUtils.nullToEmpty(title));
            }
        }
    }

    /**
     * The script object "app" of the shown page.
     */
    private final class PageBridge {

        /**
         * Ends the screen with RESULT_OK and the text as the "text" extra.
         */
        @JavascriptInterface
        public void finish(String text) {
            setResult(RESULT_OK, new Intent().putExtra("text", text));
            ViewWebPage.this.finish();
        }
    }
}
