/*
 * Queries the group id of the client-exclusive version for a group number and handles the reply.
 * queryExclusiveVersion tags the header with code 6400 and the group number, adds the built object
 * to MGApp's request queue, and returns it wrapped in a RequestHandle. On a reply with code 1,
 * onResponse passes the response to a new GroupManager, and the header's code is switched just for
 * that call.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.http.base.ListenerAdapter;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.util.RequestHandle;

/**
 * 客户端专用版本
 * 
 */
public final class ClientVersionManager extends BaseLogic implements TransportResponse.ResponseListener {
	/**
	 * 构造函数
	 * @param context 上下文对象
	 */
	public ClientVersionManager(Context context) {
		super(context);
	}

	/**
	 * 查询客户端专用版本群id
	 * @param groupNumber 群号
	 * @return 本次请求的句柄, 参见 {@link RequestHandle}
	 */
	public RequestHandle queryExclusiveVersion(String groupNumber) {
		ResponseHeader header = new ResponseHeader();
		header.setCode(6400);
		header.setPayload(groupNumber);
		com.android.volley.i cr = new com.android.volley.i(getContext(),
				0 /* GET */, UrlBuilder.buildUrl("/rest/group/version/exclusive.json"),
				null, header, new ListenerAdapter(this, null), GroupResp.class);
		MGApp.getRequestQueue().add(cr);

		return new RequestHandle(cr);
	}

	@Override
	public void onResponse(TransportResponse response) {
		ResponseHeader header = response.getHeader();
		int code = header.getCode();
		switch (code) {
		case 6400:
			GroupResp r = (GroupResp) response.getData();
			// A null reply, or one whose code is not 1, is dropped without touching local data.
			if (r == null || r.getCode() != 1) {
				return;
			}
			GroupManager m = new GroupManager(getContext());
			// 临时换用 GroupManager 处理的消息码, 处理完后恢复
			header.setCode(291);
			// GroupManager reads the header of this same response object, so the code must already
			// be 291 here; restoring it afterwards leaves the header as queryExclusiveVersion
			// built it.
			m.onResponse(response);
			header.setCode(code);
			break;
		}
	}
}
