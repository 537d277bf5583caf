/*
 * Shows a student's study report in a WebView. onActivityCreated loads it with clientId and
 * tokenId headers, using the contact and group number that onCreate read from the arguments.
 * onViewCreated sets the titles, configures the WebView and wires the item view, which it then
 * hides. When the item is clicked, it looks up the group locally and opens a message search for
 * that contact.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbTables.GroupContract;
import cn.soldalix.groups.logic.database.model.GroupInfo;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.tencent.smtt.sdk.WebSettings;

import java.util.HashMap;

public final class StudentLearnLevelFragment extends BaseFragment implements
		View.OnClickListener {

	private String contactId;
	private String contactName;
	private MGWebView webView;

	private String groupNumber;

	public static StudentLearnLevelFragment newInstance(Bundle bundle) {
		StudentLearnLevelFragment f = new StudentLearnLevelFragment();
		f.setArguments(bundle);
		return f;
	}

	/**
	 * For example contactId "c1" and groupNumber "g1" give
	 * "/rest/reportcard/report/studies/c1?groupId=g1".
	 */
	private String getReportUrl() {
		return UrlBuilder.buildUrl("/rest/reportcard/report/studies/%1$s?groupId=%2$s", contactId,
				groupNumber);
	}

	@Override
	protected final View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.student_learn_level, container, false);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String url = getReportUrl();
		if (!StringUtils.isEmpty(url)) {
			HashMap<String, String> headers = new HashMap<String, String>(3);
			headers.put("clientId", MGApp.getClientId());
			headers.put("tokenId", UserInfo.getInstance().getTokenId());
			// webView was assigned in onViewCreated, which runs before onActivityCreated.
			webView.loadUrl(url, headers);
		}
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.item) {
			// The group is looked up by number for the current user; if no row is found, the click
			// does nothing.
			GroupInfo groupInfo = GroupInfo.query(
					getActivity(), GroupContract.CONTENT_URI,
					groupNumber, UserInfo.getInstance().getUserId());
			if (groupInfo != null) {
				ChatFragment.ChatParams params = new ChatFragment.ChatParams(
						groupInfo.getGroupId(), groupInfo.getGroupNumber(), groupInfo.getGroupType(),
						groupInfo.getGroupName(), contactId);
				// Mode 2 and type code "1003" set up the search; the contact name is passed
				// through setCoverUrl, and the title is overridden.
				params.setMode(2);
				params.setTypeCode("1003");
				params.setCoverUrl(contactName);
				params.setTitleOverride(getString(R.string.student_grade_detail));
				startActivity(SearchMessage.createIntent(getActivity(), params));
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		contactId = data.getString("contact_id");
		contactName = data.getString("contact_name");
		groupNumber = data.getString("group_number");
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiHelper.setTitle(this, getString(R.string.student_info_learning_level));
		UiHelper.setSubTitle(this, StringUtils.nullToEmpty(contactName));
		UiHelper.setBackButton(view, this);

		webView = (MGWebView) view.findViewById(R.id.webview);
		webView.setWebViewClient(new LearnLevelWebClient());

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// No cache mode is set here, unlike the height report, so the WebView's default caching
		// applies.
		settings.setLoadWithOverviewMode(true);

		view.findViewById(R.id.item).setOnClickListener(this);
		// The listener is attached but the item starts hidden, so its click path runs only after
		// the item is made visible.
		view.findViewById(R.id.item).setVisibility(View.GONE);
	}

	private final class LearnLevelWebClient extends MGWebView.MGWebViewClient {
		@Override
		public final boolean shouldOverrideUrlLoading(MGWebView view, String url) {
			// Uses the fragment's webView field, the only view this client is attached to, so it
			// is the same instance as view.
			webView.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
