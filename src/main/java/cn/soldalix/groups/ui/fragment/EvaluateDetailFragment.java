/*
 * Shows the evaluation summary for one contact in one group inside a web view, with a button that
 * opens a message search for that contact. onCreate reads the ids and subtitle from the arguments.
 * onViewCreated configures the web view and the button, and onActivityCreated then loads a URL
 * built from the group number and contact id, so the web view is ready before the load.
 * onDestroyView clears and destroys the web view when the view is torn down.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.logic.AppManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupInfo2;
import cn.soldalix.groups.logic.database.DbTables.GroupContract;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.tencent.smtt.sdk.WebSettings;

/**
 * 学生评价结果
 * 
 */
public final class EvaluateDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used both as a segment of the summary URL and as the contact passed to the message search.
     */
    private String contactId;
    private String subTitle;
    private String groupId;
    private String groupNumber;
    private MGWebView webView;
    private Button evaluateButton;

    /**
     * 建立一个一个新的‘EvaluateDetailFragment’对象。
     * 
     * @param args
     *            参数。
     * @return EvaluateDetailFragment对象
     */
    public static EvaluateDetailFragment newInstance(Bundle args) {
        EvaluateDetailFragment f = new EvaluateDetailFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.single_student_evaluate_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The positional placeholders take groupNumber and contactId in order; for example, group
        // "100" and contact "7" fill the path as /rest/evaluation/summary/100/7.
        String url = UrlBuilder.buildUrl("/rest/evaluation/summary/%1$s/%2$s", groupNumber, contactId);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn: {
                getActivity().onBackPressed();
            }
            break;
            case R.id.evaluate_list: {
                // Looks up the locally stored group by its number for the current user. If no row
                // is found, the tap does nothing.
                GroupInfo2 groupInfo = GroupInfo2.query(getActivity(),
                        GroupContract.GROUP_NUMBER_COLUMN,groupNumber, UserInfo.getInstance().getUserId());
                if (groupInfo != null) {
                    // Carries the group's id, number, type and name from the database row, plus
                    // the contact, to the search screen.
                    ChatFragment.ChatParams chatParamsBuilder = new ChatFragment.ChatParams(groupInfo.getGroupId(),
                            groupInfo.getGroupNumber(), groupInfo.getGroupType(), groupInfo.getGroupName(), contactId);
                    chatParamsBuilder.setMode(2);
                    chatParamsBuilder.setTypeCode("1005");
                    Intent intent = SearchMessage.createIntent(getActivity(), chatParamsBuilder);
                    startActivity(intent);
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        contactId = args.getString("contact_id");
        subTitle = args.getString("sub_title");
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache and history are cleared before destroy, since the view can no longer be used
        // after it is destroyed.
        if (webView != null) {
            AppManager manager = AppConfig.manager;
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
            webView.destroyDrawingCache();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 标题视图
        UiHelper.setTitle(this, getString(R.string.evaluation_result));

        // 子标题视图
        UiHelper.setSubTitle(this, StringUtils.nullToEmpty(subTitle));

        // 返回按钮
        UiHelper.setBackButton(view, this);

        // 设置webview
        webView = (MGWebView) view.findViewById(R.id.webview);
        // Links the page opens stay inside this web view, and load errors are handled as described
        // in DetailWebViewClient.
        webView.setWebViewClient(new DetailWebViewClient());
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled so the summary page's scripts can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Wide viewport plus overview mode make the page start fitted to the screen width, and the
        // zoom settings above let the user enlarge it.
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes every load fetch the summary afresh rather than from cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        evaluateButton = (Button) view.findViewById(R.id.evaluate_list);
        evaluateButton.setOnClickListener(this);
    }

    private final class DetailWebViewClient extends MGWebView.MGWebViewClient {

        public DetailWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(MGWebView view, String url) {
            // Every requested URL is loaded in this same view; the method returns whatever the
            // base client decides.
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(MGWebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // After the base handling, the failed page is replaced by a blank page.
            view.loadUrl("about:blank");
        }

        @Override
        public void onPageFinished(MGWebView view, String url) {
            super.onPageFinished(view, url);
        }

    }
}
