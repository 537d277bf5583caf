/*
 * Requests the list of meeting rooms and the reservations of one room. Both calls send through a
 * ListenerAdapter that pairs this class with the caller's listener. handleResponse is empty, so
 * nothing here caches the replies or acts on them.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.AddressBook;
import cn.soldalix.groups.logic.transport.http.base.ListenerAdapter;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.RequestHandle;

public final class MeetingLogic extends BaseLogic implements TransportResponse.ResponseListener {

	public MeetingLogic(Context context) {
		super(context);
	}
	
	@Override
	public final void handleResponse(TransportResponse response) {
		
	}
	
	/**
	 * Posts the body from ar.toJson8() and parses the reply as AddressBook. A null ar throws
	 * before the request is built.
	 */
	public final RequestHandle requestMeetingRooms(AddressBook.AddressRequest ar, ResponseListener listener) {
		ResponseHeader header = new ResponseHeader();
		header.setRequestType(4096);
		com.android.volley.i request = new com.android.volley.i(getContext(), 1,
				UrlBuilder.getUrl("/rest/meeting/list/meetingRoom.json"), ar.toJson8() , header,
				new ListenerAdapter(this, listener), AddressBook.class);

		MGApp.getRequestQueue().a(request);
		return new RequestHandle(request);
	}
	
	/**
	 * The room id goes into the path, so room "12" gives /rest/meeting/listRoomReserve/12.json. No
	 * body is sent, and the reply is also parsed as AddressBook.
	 */
	public final RequestHandle requestRoomReserves(String roomId, ResponseListener listener) {
		ResponseHeader header = new ResponseHeader();
		header.setRequestType(4097);
		com.android.volley.i request = new com.android.volley.i(getContext(), 0,
				UrlBuilder.formatUrl("/rest/meeting/listRoomReserve/%1$s.json", roomId), null, header,
				new ListenerAdapter(this, listener), AddressBook.class);

		MGApp.getRequestQueue().a(request);
		return new RequestHandle(request);
	}


}
