/*
 * Shows evaluation results as two tab pages with a stack of web-view rows beneath them. The pager
 * hosts two EvaluateSummaryFragment pages built from this fragment's arguments, one bound as
 * "person" and one as "group". Each page loads its own data, and the "person" page pushes its link
 * list back through updateEvaluateList. Each link becomes one row that shows either a URL or a
 * plain server message, with a convert button that opens EvaluateConvert. Views are looked up in
 * onViewCreated and read in onActivityCreated, which Android calls afterwards, so tabStrip,
 * viewPager and tabTitles are set before use.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.data.EvaluateResult;
import cn.soldalix.groups.ui.EvaluateConvert;
import cn.soldalix.groups.ui.adapter.TabPagerAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ExtendViewPager;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

public final class EvaluateResultFragment extends BaseFragment implements View.OnClickListener {

    private String contactId;
    private String subTitle;
    private String groupId;
    private String groupNumber;
    private String groupName;

    private LinearLayout rootView;

    /**
     * Rows detached from rootView by the last update, reused oldest first so web views are not
     * inflated and configured again; created lazily by the first update that finds children to
     * detach.
     */
    private ArrayList<View> cachedViews;


    private PagerSlidingTabStrip tabStrip;

    private ExtendViewPager viewPager;

    private TabPagerAdapter pagerAdapter;
    private String[] tabTitles;
    private ScrollView scrollView;

    public static EvaluateResultFragment newInstance(Bundle args) {
        EvaluateResultFragment fragment = new EvaluateResultFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evaluate_result, container, false);
    }


    /**
     * Rebuilds rootView from the given links. All current rows are first detached into
     * cachedViews, then each link takes the oldest cached row or a newly inflated one. A null or
     * empty list leaves rootView empty, with every old row kept in the cache. Surplus rows stay
     * cached; for example, 3 rows followed by 1 link leaves 2 rows in the cache. This must run
     * after onViewCreated has set rootView. It is synchronized on the fragment, so two overlapping
     * calls do not interleave the detach and refill steps.
     */
    public final synchronized void updateEvaluateList(List<EvaluateResult.EvaluateLink> evaluateList) {
        final LinearLayout rootView = this.rootView;
        // 移除已有视图并缓存以便复用
        while (rootView.getChildCount() > 0) {
            if (cachedViews == null) {
                cachedViews = new ArrayList<View>();
            }
            View view = rootView.getChildAt(0);
            cachedViews.add(view);
            rootView.removeViewAt(0);
        }

        if (evaluateList == null || evaluateList.isEmpty()) {
            return;
        }

        for (final EvaluateResult.EvaluateLink link : evaluateList) {
            View convertView = null;
            if (cachedViews != null && !cachedViews.isEmpty()) {
                convertView = cachedViews.remove(0);
            }
            // Client and settings are applied only when a row is inflated; a reused row keeps the
            // setup it got when it was first created.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_webview, rootView, false);
                WebView webView = (MGWebView) convertView.findViewById(R.id.webview);
                webView.setWebViewClient(new EvaluateWebViewClient());
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setSupportZoom(true);
                settings.setBuiltInZoomControls(true);
                settings.setUseWideViewPort(true);
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                settings.setLoadWithOverviewMode(true);
                // 不使用缓存
                settings.setCacheMode(2);
            }
            // The same web view is used whether the row is new or reused, so any earlier content
            // is replaced by the text or URL below.
            MGWebView webView = (MGWebView) convertView.findViewById(R.id.webview);
            // An entry that carries only the server's message shows that text.
            if (link.getUrl() == null) {
                webView.showRichText(link.getMessage());
            } else {
                webView.loadUrl(link.getUrl());
            }
            // The link travels as the button's tag so onClick can read its id and name; the button
            // is hidden when the link's id is empty.
            Button button = (Button) convertView.findViewById(R.id.evaluate_covert);
            button.setOnClickListener(this);
            button.setTag(link);
            if (StringUtils.isEmpty(link.getId())) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
            }
            rootView.addView(convertView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tabStrip.hideDivider();
        tabStrip.hideUnderline();
        tabStrip.expandTabs();
        Resources resources=getResources();
        tabStrip.setIndicatorColor(resources.getColor(R.color.tab_line_color));
        tabStrip.setIndicatorHeight(resources.getDimensionPixelOffset(R.dimen.tab_line_height));
        tabStrip.setSelectedTextColor(resources.getColor(R.color.tab_line_color));
        tabStrip.setTextColor(resources.getColor(R.color.second_text_color));
        tabStrip.setTextSize(resources.getDimensionPixelSize(R.dimen.ts_30));
        // Tabs split the screen width evenly; for example, a 1080 px display with 2 titles gives
        // each tab 540 px.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int offset = width / tabTitles.length;
        tabStrip.setTabWidth(offset);
        Bundle arguments = getArguments();
        ArrayList<Fragment> pagers = new ArrayList<Fragment>();

        // Both pages get the same arguments. The type passed to bindParentFragment decides which
        // request and cache key each page uses, and only the non-"group" page feeds
        // updateEvaluateList.
        EvaluateSummaryFragment pagerFragment = EvaluateSummaryFragment.newInstance(arguments);
        pagerFragment.bindParentFragment(this, "person");
        pagers.add(pagerFragment);

        EvaluateSummaryFragment pagerFragment2 = EvaluateSummaryFragment.newInstance(arguments);
        pagerFragment2.bindParentFragment(this, "group");
        pagers.add(pagerFragment2);

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), pagers, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.evaluate_covert) {
            // The tag was set in updateEvaluateList; the null checks keep a row without a link or
            // an id from starting the convert screen.
            EvaluateResult.EvaluateLink link = (EvaluateResult.EvaluateLink) view.getTag();
            if (link != null && link.getId() != null) {
                startActivity(EvaluateConvert.newIntent(getActivity(), String.valueOf(link.getId()), link.getName(), groupId, groupNumber));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments must be set, as newInstance does; a missing key leaves its field null.
        contactId = arguments.getString("contact_id");
        subTitle = arguments.getString("sub_title");
        groupId = arguments.getString("group_id");
        groupNumber = arguments.getString("group_number");
        groupName = arguments.getString("group_name");
    }

    private final class EvaluateWebViewClient extends MGWebView.MGWebViewClient {
        public EvaluateWebViewClient() {
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(MGWebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On a load error the row is switched to a blank page, so the failed content does not
            // stay visible.
            view.loadUrl("about:blank");
        }

        @Override
        public boolean shouldOverrideUrlLoading(MGWebView view, String url) {
            // A tapped link is loaded in the same row's web view, and the return value is left to
            // the base client.
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(MGWebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackButton(view, this);
        UiHelper.setTitle(this, getString(R.string.teacher_evaluate_result_title));
        UiHelper.setSubTitle(this, StringUtils.nullToEmpty(groupName));
        // These lookups must happen before onActivityCreated, which reads tabStrip, viewPager and
        // tabTitles. They must also happen before any updateEvaluateList call, which reads
        // rootView.
        rootView = (LinearLayout) view.findViewById(R.id.root_view);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ExtendViewPager) view.findViewById(R.id.view_pager);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        tabTitles= getResources().getStringArray(R.array.evaluate_result_tab_title);

    }



}
