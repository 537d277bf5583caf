package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.TopicListResp;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.RequestHandle;

/**
 * The topics (#tags) used in a group's messages.
 */
public final class TopicManager extends BaseLogic {

	public TopicManager(Context context) {
		super(context);
	}

	/**
	 * A page of the group's topics, or of those starting with the key (code 1536); the header tag
	 * carries the request's sequence number.
	 */
	public RequestHandle queryTopics(String key, String groupNumber, int sequence, int page, ResponseListener listener) {
		String url = UrlBuilder.formatUrl("/rest/topic/query/%1$s.json?page=%2$d", groupNumber, page);
		if (key != null) {
			url = url + "&key=" + android.net.Uri.encode(key);
		}
		return send(1536, 0, url, null, new RequestTag(sequence, page), listener, TopicListResp.class);
	}

	/** The sequence number and page of a topic request. */
	public static final class RequestTag {

		private final int sequence;
		private final int page;

		RequestTag(int sequence, int page) {
			this.sequence = sequence;
			this.page = page;
		}

		public int getSequence() {
			return sequence;
		}

		public int getPage() {
			return page;
		}
	}
}
