/*
 * Shows portal category items in a search-style list and recommends message msgId to the item the
 * user taps. loadMembers first shows any cached list for the given openId, then always runs a
 * fresh query, passing the cache's timestamp or 0. A tap sends a recommendation with the literal
 * "2" and the item's id. A code 1056 reply either shows the error or toasts success and finishes.
 * msgId is read in onCreate and stays null when there are no arguments.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

public final class RecommendToSchoolFragment extends GroupSearchFragment2 {

	private String msgId;

	@Override
	protected int getItemLayout() {
		return R.layout.pref_item;
	}

	public static RecommendToSchoolFragment newInstance(Bundle b) {
		RecommendToSchoolFragment fragment = new RecommendToSchoolFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MemberItem item = (MemberItem) parent.getItemAtPosition(position);
		// Items without an id are ignored, and no request or progress is shown for them.
		if(item != null && item.getId() != null) {
			showProgress(getString(R.string.submitting_data), false);
			ensureResultHandler();
			MessageService2 service = MessageService2.getInstance(getActivity().getApplicationContext());
			UserInfo.getInstance().getUserId();
			// The result comes back as code 1056 in onMessageReceived below.
			service.sendRecommend(null, msgId, "2", item.getId(), new ResponseCallback(this));
		}
	}

	@Override
	protected void onMessageReceived(final TransportResponse response) {
		// The parent sees every reply first; only code 1056 is handled here.
		super.onMessageReceived(response);
		if (!isAdded()) {
			return;
		}
		switch (response.getHeader().getCode()) {
		case 1056: {
			BaseResponse resp = (BaseResponse) response.getData();
			// On failure progress is dismissed and the list stays open for another tap; on success
			// a toast shows and the screen finishes with a null result.
			if (resp == null || resp.getResultCode() != 1) {
				dismissProgress();
				UiHelper.showResponseError(this, getActivity(), response, 0);
				return;
			}
			showToastResource(R.string.action_successful);
			finishWithResult(null);
			break;
		}
		}
	}

	@Override
	protected void loadMembers(String openId) {
		String url = CategoryTransport.columnCategoryName(UserInfo.getInstance().getUserId(), openId);
		// The cache is keyed by user id and a URL built from openId, so each openId has its own
		// cached list.
		ResourceListResponse r = CacheHelper.readCache(getActivity(), UserInfo.getInstance().getUserId(), url, ResourceListResponse.class);
		// The timestamp stays 0 when there is no cache or the cache has no ts; a cache with ts
		// 1500 sends 1500.
		long ts = 0;
		if (r != null) {
			if (r.getTs() != null) {
				ts = r.getTs();
			}
			// Cached rows show immediately, and the network query below runs whether or not the
			// cache was found.
			showMembers(r);
		}
		ensureResultHandler();
		Context c = getActivity().getApplicationContext();
		new CategoryTransport(c).queryPortalSecondAll(
				UserInfo.getInstance().getUserId(), ts, openId, new ResponseCallback(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			msgId = bundle.getString("msg_id");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiHelper.setTitle(this, R.string.card_message_list_recommend_to_school);
	}
}
