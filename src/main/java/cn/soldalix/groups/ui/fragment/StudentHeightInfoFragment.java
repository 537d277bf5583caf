/*
 * Shows a student's growth report in a WebView and lets permitted users open an editor for it.
 * onCreate reads the contact and group number from the arguments. onViewCreated configures the
 * WebView and adds the right title button only if checkEditPermission passes. onActivityCreated
 * recomputes editable with a different set of checks, then loads the report URL with clientId and
 * tokenId headers. Subclasses can change the title, report URL and edit type through the protected
 * getters. A successful edit result is passed on through finishWithResult.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.ui.EditHeightOrWeightInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.tencent.smtt.sdk.WebSettings;

import java.util.HashMap;

public class StudentHeightInfoFragment extends BaseFragment implements
		View.OnClickListener {

	private MGWebView webView;
	private String groupNumber;
	protected String contactId;
	/**
	 * Set first by checkEditPermission in onViewCreated, then overwritten in onActivityCreated;
	 * only the first value decides whether the edit button appears.
	 */
	private boolean editable;

	private GroupMember groupMember;

	public static StudentHeightInfoFragment newInstance(Bundle bundle) {
		StudentHeightInfoFragment f = new StudentHeightInfoFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	protected final View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.student_height_info, container, false);
	}

	protected String getTitle() {
		return getString(R.string.student_info_height_title);
	}

	/**
	 * The pattern's placeholders take contactId, groupId and 1. For example "c1" and "g1" give
	 * "/rest/user/report/grow/c1?groupId=g1&type=1".
	 */
	protected String getReportUrl(String contactId, String groupId) {
		return UrlBuilder
				.buildUrl("/rest/user/report/grow/%1$s?groupId=%2$s&type=%3$d",
						contactId, groupId, Integer.valueOf(1));
	}

	protected String getType() {
		return "m_height";
	}

	/**
	 * The checks run in order and the first match wins: the caller's own role is "1"; the caller
	 * is the contact; or the group type is "3" and the caller's own member record relates to
	 * contactId. Also refreshes the groupMember field.
	 */
	protected boolean checkEditPermission() {
		groupMember = GroupMember.query(getActivity(), groupNumber,
				contactId, UserInfo.getInstance().getUserId());
		String userId = UserInfo.getInstance().getUserId();
		String selfRole = GroupMember.getUserType(getActivity(), groupNumber,
				userId, userId);
		String gType = GroupMember.getGroupType(getActivity(), groupNumber,
				userId, userId);

		if ("1".equals(selfRole)) {
			editable = true;
			// 自己可以修改自己
		} else if ((editable = StringUtils.isEqual(UserInfo.getInstance().getUserId(), contactId))) {

		} else {

			if ("3".equals(gType)) {
				GroupMember claiming = GroupMember.query(getActivity(),
						groupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
				if (claiming != null) {
					editable = StringUtils.isEqual(contactId, claiming.getRelatedUserId());

				}

			}

		}
		return editable;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		groupMember = GroupMember.query(getActivity(), groupNumber,
				contactId, UserInfo.getInstance().getUserId());

		String userId = UserInfo.getInstance().getUserId();
		String selfRole = GroupMember.getUserType(getActivity(), groupNumber,
				userId, userId);

		// These rules differ from checkEditPermission: role "1"; the caller is the contact; the
		// caller is the contact's related user; or the caller's own record has identity "2".
		if ("1".equals(selfRole)) {
			editable = true;
			// 自己可以修改自己
		} else if ((editable = StringUtils.isEqual(UserInfo.getInstance().getUserId(), contactId))) {

		} else {
			if (groupMember != null) {
				editable = StringUtils.isEqual(UserInfo.getInstance().getUserId(),
						groupMember.getRelatedUserId());
			}
			if (!editable) {
				GroupMember claiming = GroupMember.query(getActivity(),
						groupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
				if (claiming != null) {
					editable = "2".equals(claiming.getIdentity());
				}
			}

		}
		// The group number fills the URL's groupId slot. An empty URL skips the load.
		String url = getReportUrl(contactId, groupNumber);
		if (!StringUtils.isEmpty(url)) {
			HashMap<String, String> headers = new HashMap<String, String>(3);
			headers.put("clientId", MGApp.getClientId());
			headers.put("tokenId", UserInfo.getInstance().getTokenId());
			webView.loadUrl(url, headers);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isAdded())
			return;
		// Request code 1 is the editor started in onClick. Only RESULT_OK with data is forwarded;
		// every other case goes to the base class.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case 1:
				finishWithResult(data);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.item || id == R.id.title_right_btn) {
			Intent intent = EditHeightOrWeightInfo.newIntent(getActivity(),
					contactId, groupNumber, getType());
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		contactId = args.getString("contact_id");
		groupNumber = args.getString("group_number");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiHelper.setTitle(this, getTitle());
		UiHelper.setBackButton(view, this);
		if (checkEditPermission()) {
			UiHelper.setRightButton(view, R.string.student_info_update_title, this);
		}

		// Must be assigned here, because onActivityCreated, which runs later, loads the report
		// into it.
		webView = (MGWebView) view.findViewById(R.id.webview);
		webView.setWebViewClient(new HeightWebClient());

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	/**
	 * On a load error the view shows about:blank. Link navigation is loaded into the same view.
	 */
	private final class HeightWebClient extends MGWebView.MGWebViewClient {

		@Override
		public final void onReceivedError(MGWebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// 当webview加载错误时，加载空白页面
			view.loadUrl("about:blank");
		}

		@Override
		public final boolean shouldOverrideUrlLoading(MGWebView view, String url) {
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public final void onPageFinished(MGWebView arg0, String arg1) {
			super.onPageFinished(arg0, arg1);
		}
	}
}
