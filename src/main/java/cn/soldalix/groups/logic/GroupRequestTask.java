package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.EvaluateResult;
import cn.soldalix.groups.logic.transport.data.ExchangeResult;
import cn.soldalix.groups.logic.transport.data.PrizeResp;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.RequestHandle;

import java.util.HashMap;

/**
 * Evaluation results and prize exchange of a group. Results and prize lists are kept in the
 * cache, where the screens show them before the reply arrives.
 */
public final class GroupRequestTask extends BaseLogic {

	public GroupRequestTask(Context context) {
		super(context);
	}

	/** The user's own evaluation result in a group, e.g. "evaluate_result_7_g1". */
	public static String getCacheKey(String userId, String groupNumber) {
		return String.format("evaluate_result_%1$s_%2$s", userId, groupNumber);
	}

	/** The group's evaluation result, e.g. "evaluate_group_result_7_g1". */
	public static String getGroupResultCacheKey(String userId, String groupNumber) {
		return String.format("evaluate_group_result_%1$s_%2$s", userId, groupNumber);
	}

	/** E.g. "prize_list_7_g1". */
	public static String getPrizeListCacheKey(String userId, String groupNumber) {
		return String.format("prize_list_%1$s_%2$s", userId, groupNumber);
	}

	/** The user's evaluation result (code 4608). */
	public RequestHandle requestEvaluateResult(String userId, String groupNumber, ResponseListener listener) {
		return sendCached(4608, 0, UrlBuilder.formatUrl("/rest/evaluate/query/result/%1$s/%2$s.json", userId,
				groupNumber), null, groupNumber, userId, getCacheKey(userId, groupNumber), listener,
				EvaluateResult.class);
	}

	public RequestHandle requestPersonResult(String userId, String groupNumber, ResponseListener listener) {
		return requestEvaluateResult(userId, groupNumber, listener);
	}

	/** The whole group's evaluation result (code 4613). */
	public RequestHandle requestGroupResult(String userId, String groupNumber, ResponseListener listener) {
		return sendCached(4613, 0, UrlBuilder.formatUrl("/rest/evaluate/query/group/result/%1$s/%2$s.json", userId,
				groupNumber), null, groupNumber, userId, getGroupResultCacheKey(userId, groupNumber), listener,
				EvaluateResult.class);
	}

	/** The prizes a contact of the group can exchange points for (code 4610). */
	public RequestHandle requestPrizeList(String userId, String groupNumber, String contactId,
			ResponseListener listener) {
		return sendCached(4610, 0, UrlBuilder.formatUrl("/rest/prize/query/list/%1$s.json?userId=%2$s&contactId=%3$s",
				groupNumber, userId, contactId), null, groupNumber, userId, getPrizeListCacheKey(userId, groupNumber),
				listener, PrizeResp.class);
	}

	/** Exchanges a contact's points for a prize (code 4611). */
	public RequestHandle requestConvert(Long prizeId, String groupNumber, String contactId, ResponseListener listener) {
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("prizeId", prizeId);
		body.put("groupId", groupNumber);
		body.put("contactId", contactId);
		body.put("userId", UserInfo.getInstance().getUserId());
		return send(4611, 1, UrlBuilder.buildUrl("/rest/prize/exchange.json"), JsonHelper.getGson().toJson(body), prizeId,
				listener, ExchangeResult.class);
	}
}
