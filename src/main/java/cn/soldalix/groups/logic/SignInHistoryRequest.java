/*
 * Requests the sign-in and sign-out records of one message with request code 6912. The message id
 * is passed as header data, and the reply is parsed as SignResp.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.SignResp;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.RequestHandle;

/**
 * The sign-in and sign-out records of a sign-in message.
 */
public final class SignInHistoryRequest extends BaseLogic {

	public SignInHistoryRequest(Context context) {
		super(context);
	}

	/** Code 6912. */
	public RequestHandle querySignInHistory(String msgId, ResponseListener listener) {
		// The user id comes from UserInfo when the call is made, so it follows whoever is logged
		// in at that moment.
		return send(6912, 0, UrlBuilder.formatUrl("/rest/sign/query/history/%1$s.json?userId=%2$s", msgId,
				UserInfo.getInstance().getUserId()), null, msgId, listener, SignResp.class);
	}
}
