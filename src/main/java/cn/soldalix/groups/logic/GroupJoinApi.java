package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.DutyTableResponse;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.RequestHandle;

/**
 * School duty requests: the duty table of an area and the groups a duty list belongs to.
 */
public final class GroupJoinApi extends BaseLogic {

	public GroupJoinApi(Context context) {
		super(context);
	}

	/**
	 * E.g. ("7", "3") gives "duty_table_7_3".
	 */
	public static String dutyTableCacheKey(String userId, String areaId) {
		return String.format("duty_table_%1$s_%2$s", userId, areaId);
	}

	/** The duty table of an area (code 5123), kept in the cache. */
	public RequestHandle queryDutyTable(String userId, String areaId, ResponseListener listener) {
		return sendCached(5123, 0, UrlBuilder.formatUrl("/rest/duty/query/table/%1$s.json?areaId=%2$s", userId, areaId),
				null, areaId, userId, dutyTableCacheKey(userId, areaId), listener, DutyTableResponse.class);
	}

	/** The groups related to a duty list (code 5122). */
	public RequestHandle queryDutyListRelated(String userId, String dutyId, ResponseListener listener) {
		return send(5122, 0, UrlBuilder.formatUrl("/rest/duty/query/related/%1$s.json?dutyId=%2$s", userId, dutyId),
				null, dutyId, listener, GroupResp.class);
	}
}
