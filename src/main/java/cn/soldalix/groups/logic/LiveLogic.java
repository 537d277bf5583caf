/*
 * Joins and leaves a live session and queries its chat messages. joinLive and leaveLive give the
 * caller's listener to the request directly, so their replies never reach handleResponse here.
 * queryMessages posts the message's JSON and wraps this class together with the listener. On a
 * code-1 reply with messages, handleResponse passes the list and the pars string carried in the
 * header to ChatSyncHelper.saveMessages.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.http.base.ListenerAdapter;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.RequestHandle;

import java.util.List;

public final class LiveLogic extends BaseLogic implements TransportResponse.ResponseListener {

	public LiveLogic(Context context) {
		super(context);
	}

	public final RequestHandle joinLive(String id, ResponseListener listener) {
		ResponseHeader header = new ResponseHeader();
		// No header data is set and the listener is not wrapped, so this class does not see or
		// cache the reply; leaveLive works the same way with code 5377.
		header.setRequestType(5376);
		com.android.volley.i request = new com.android.volley.i(getContext(), 0,
				UrlBuilder.formatUrl("/rest/live/join/%1$s.json", id), null, header, listener, AvatarUploadResponse.class);

		MGApp.getRequestQueue().a(request);
		return new RequestHandle(request);
	}
	
	public final RequestHandle leaveLive(String id, ResponseListener listener) {
		ResponseHeader header = new ResponseHeader();
		header.setRequestType(5377);
		com.android.volley.i request = new com.android.volley.i(getContext(), 0,
				UrlBuilder.formatUrl("/rest/live/leave/%1$s.json", id), null, header, listener, AvatarUploadResponse.class);

		MGApp.getRequestQueue().a(request);
		return new RequestHandle(request);
	}
	
	/**
	 * pars is not sent to the server. It rides in the header so handleResponse can pass it to
	 * ChatSyncHelper with the returned messages. A null msg throws before any request is built.
	 */
	public final RequestHandle queryMessages(ChatMessage msg, String pars,ResponseListener listener){
		ResponseHeader header = new ResponseHeader();
		header.setRequestType(5378);
		header.setData(pars);
		com.android.volley.i request = new com.android.volley.i(getContext(), 1,
				 UrlBuilder.getUrl("/rest/im/query/message.json"), msg.toJson(), header, new ListenerAdapter(
						 this, listener), MessageListResponse.class);
		MGApp.getRequestQueue().a(request);
	    return new RequestHandle(request);
		
	}
	@Override
	public final void handleResponse(TransportResponse response) {
		ResponseHeader header = response.getHeader();

		switch (header.getRequestType()) {
		case 5378: {
			MessageListResponse resp = (MessageListResponse) response.getResult();
			if (resp != null && resp.getCode() == 1) {
				List<ChatMessage> messages = resp.getMessages();
				// A null or empty list skips the save, so ChatSyncHelper is called only when at
				// least one message arrived.
				if (messages != null && !messages.isEmpty()) {
					String message = (String) header.getData();
					ChatSyncHelper.getInstance(getContext()).saveMessages(messages, message);
				}
			}
			break;
		}
		}
	}
}
