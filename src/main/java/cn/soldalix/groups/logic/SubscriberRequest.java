package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.ResponseData;
import cn.soldalix.groups.logic.transport.http.base.ListenerAdapter;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.RequestHandle;

import java.util.HashMap;

/**
 * Public accounts: searching them page by page and subscribing or leaving.
 */
public final class SubscriberRequest extends BaseLogic {

	public SubscriberRequest(Context context) {
		super(context);
	}

	/**
	 * A page of accounts matching the text (code 3586); the header carries the page and the
	 * search's number, so an outdated reply can be dropped.
	 */
	public RequestHandle search(String text, int page, int requestId, ResponseListener listener) {
		return send(3586, 0, UrlBuilder.formatUrl("/rest/subscriber/search.json?key=%1$s&page=%2$d",
				android.net.Uri.encode(text), page), null, new SubscriberPage(text, page, requestId), listener,
				ResponseData.class);
	}

	/**
	 * Subscribes (status "1") or leaves (status "d") an account (code 3585). Once the server took
	 * the change, JOIN_GROUP or EXIT_GROUP is broadcast, so Main syncs the user's groups and the
	 * screens that show the followed accounts follow.
	 */
	public RequestHandle updateSubscription(final String number, String userId, final String status,
			ResponseListener listener) {
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("number", number);
		body.put("userId", userId);
		body.put("status", status);
		ResponseListener notifier = new ResponseListener() {
			@Override
			public void handleResponse(TransportResponse response) {
				ResponseData reply = (ResponseData) response.getData();
				if (reply != null && reply.getCode() == 1) {
					Intent intent = new Intent("1".equals(status) ? "cn.soldalix.hn.yhqjyj.action.JOIN_GROUP"
							: "cn.soldalix.hn.yhqjyj.action.EXIT_GROUP");
					intent.putExtra("group_number", number);
					GroupManager.sendLocalBroadcast(getContext(), intent);
				}
			}
		};
		return send(3585, 1, UrlBuilder.buildUrl("/rest/subscriber/subscribe.json"), JsonHelper.getGson().toJson(body),
				number, new ListenerAdapter(notifier, listener), ResponseData.class);
	}

	public RequestHandle changeSubscribe(String number, String userId, String status, ResponseListener listener) {
		return updateSubscription(number, userId, status, listener);
	}

	/** The text and page a search asked for, and the search's number. */
	public static final class SubscriberPage {

		private final String keyword;
		private final int page;
		private final int requestId;

		SubscriberPage(String keyword, int page, int requestId) {
			this.keyword = keyword;
			this.page = page;
			this.requestId = requestId;
		}

		public String getKeyword() {
			return keyword;
		}

		public int getPage() {
			return page;
		}

		public int getRequestId() {
			return requestId;
		}
	}
}
