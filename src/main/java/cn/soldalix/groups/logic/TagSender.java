package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.RelationResp;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.RequestHandle;

/**
 * Asks who an NFC tag belongs to; the reply lists the members bound to it, and the header carries
 * the asking user's id.
 */
public final class TagSender extends BaseLogic {

	public TagSender(Context context) {
		super(context);
	}

	public RequestHandle send(byte[] tagId, String userId, ResponseListener listener) {
		StringBuilder hex = new StringBuilder();
		for (byte b : tagId) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return send(6913, 0, UrlBuilder.formatUrl("/rest/nfc/query/%1$s.json?userId=%2$s", hex.toString(), userId),
				null, userId, listener, RelationResp.class);
	}
}
