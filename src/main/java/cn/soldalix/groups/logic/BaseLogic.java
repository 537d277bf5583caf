package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.http.base.ListenerAdapter;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.RequestHandle;

/**
 * Keeps the Context from construction; subclasses reach it through getContext.
 */
public abstract class BaseLogic {

	private Context context;

	public BaseLogic(Context context) {
		this.context = context;
	}

	protected final Context getContext() {
		return context;
	}

	/**
	 * Queues a request whose reply goes straight to the listener: method 0 is GET and 1 is POST
	 * with the JSON body. The reply carries the request code and data in its header, so the
	 * listener can tell replies apart and read back what was asked.
	 */
	protected final RequestHandle send(int code, int method, String url, String body, Object data,
			ResponseListener listener, Class<?> replyType) {
		ResponseHeader header = new ResponseHeader();
		header.setRequestType(code);
		header.setData(data);
		com.android.volley.i request = new com.android.volley.i(context, method, url, body, header,
				listener, replyType);
		MGApp.getRequestQueue().a(request);
		return new RequestHandle(request);
	}

	/**
	 * As send, and the reply is also kept in the user's cache under the key, where the screens
	 * read it back before they ask again.
	 */
	protected final RequestHandle sendCached(int code, int method, String url, String body, Object data,
			String userId, String cacheKey, ResponseListener listener, Class<?> replyType) {
		return send(code, method, url, body, data,
				new ListenerAdapter(new CacheWriter(context, userId, cacheKey), listener), replyType);
	}

	private static final class CacheWriter implements ResponseListener {

		private final Context context;
		private final String userId;
		private final String key;

		CacheWriter(Context context, String userId, String key) {
			this.context = context;
			this.userId = userId;
			this.key = key;
		}

		@Override
		public void handleResponse(TransportResponse response) {
			Object reply = response.getData();
			if (reply != null) {
				CacheHelper.saveCache(context, userId, key, reply);
			}
		}
	}
}
