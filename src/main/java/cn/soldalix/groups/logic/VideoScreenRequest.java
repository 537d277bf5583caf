/*
 * Sends one request that starts or stops an inspection on a group's screen. The arguments and the
 * current user's id go into a string map, and Gson turns that map into the JSON body posted to
 * /rest/vscreen/inspection.json under request type 6656.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.RequestHandle;

import java.util.HashMap;

/**
 * Requests to a group's smart screens.
 */
public final class VideoScreenRequest extends BaseLogic {

	public VideoScreenRequest(Context context) {
		super(context);
	}

	/**
	 * Starts ("1") or stops an inspection of a screen's video channel (code 6656).
	 */
	public RequestHandle startInspection(String groupNumber, String channelName, long screenId, String state,
			ResponseListener listener) {
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("groupId", groupNumber);
		body.put("channel", channelName);
		// Every body value is a string, so the numeric screen id is converted here. The screen id
		// is also handed to send as a separate argument.
		body.put("screenId", String.valueOf(screenId));
		body.put("state", state);
		body.put("userId", UserInfo.getInstance().getUserId());
		return send(6656, 1, UrlBuilder.buildUrl("/rest/vscreen/inspection.json"), JsonHelper.getGson().toJson(body),
				screenId, listener, AvatarUploadResponse.class);
	}
}
