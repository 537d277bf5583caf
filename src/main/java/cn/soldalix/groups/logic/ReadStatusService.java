package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.ReadStatusResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.RequestHandle;

/**
 * Who of a group has read, answered or enrolled in a message. Replies are kept in the cache under
 * cacheKey, one entry per message.
 */
public final class ReadStatusService extends BaseLogic {

	public ReadStatusService(Context context) {
		super(context);
	}

	/** E.g. ("m1", "7", "g1") gives "read_status_m1_7_g1". */
	public static String cacheKey(String msgId, String userId, String groupNumber) {
		return String.format("read_status_%1$s_%2$s_%3$s", msgId, userId, groupNumber);
	}

	private RequestHandle load(int code, String kind, String msgId, String userId, String groupNumber,
			ResponseListener listener) {
		return sendCached(code, 0, UrlBuilder.formatUrl("/rest/message/status/%1$s/%2$s.json?userId=%3$s&groupId=%4$s",
				kind, msgId, userId, groupNumber), null, msgId, userId, cacheKey(msgId, userId, groupNumber), listener,
				ReadStatusResponse.class);
	}

	/** Enrolment of a sign-up (code 1040). */
	public RequestHandle loadEnrollStatus(String msgId, String userId, String groupNumber, ResponseListener listener) {
		return load(1040, "enroll", msgId, userId, groupNumber, listener);
	}

	/** Answers to a poll (code 1042). */
	public RequestHandle loadAnswerStatus(String msgId, String userId, String groupNumber, ResponseListener listener) {
		return load(1042, "answer", msgId, userId, groupNumber, listener);
	}

	/** Reading (code 1044). */
	public RequestHandle loadReadStatus(String msgId, String userId, String groupNumber, ResponseListener listener) {
		return load(1044, "read", msgId, userId, groupNumber, listener);
	}
}
