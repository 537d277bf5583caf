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

	/**
	 * tagId is the tag's id in hex.
	 */
	public RequestHandle send(String tagId, String userId, ResponseListener listener) {
		return send(6913, 0, UrlBuilder.formatUrl("/rest/nfc/query/%1$s.json?userId=%2$s", tagId, userId),
				null, userId, listener, RelationResp.class);
	}
}
