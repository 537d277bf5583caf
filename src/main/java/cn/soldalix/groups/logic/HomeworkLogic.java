/*
 * Fetches a homework's score list and the list of members who have not handed it in, and sends a
 * reminder tip to chosen users. Both fetches put a HomeworkRequest with the group and homework ids
 * in the ResponseHeader. They send through a ListenerAdapter that pairs this class with the
 * caller's listener. handleResponse then caches each code-1 ScoreResp under a key built from those
 * ids, with the group id as cache owner. The load and get…CacheKey methods are aliases, so callers
 * read the cache with the same keys the handler writes.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.ScoreResp;
import cn.soldalix.groups.logic.transport.http.base.ListenerAdapter;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.RequestHandle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

public final class HomeworkLogic extends BaseLogic implements TransportResponse.ResponseListener {

	public HomeworkLogic(Context context) {
		super(context);
	}

	/**
	 * Group id comes first: group "g7" and homework "15" give "g7_15_un_commit".
	 */
	public static String unCommittedKey(String groupId, String id) {
		return String.format("%s_%s_un_commit", groupId, id);
	}

	/**
	 * Same layout as unCommittedKey but with a "_score" suffix, such as "g7_15_score", so the two
	 * lists for one homework keep separate keys.
	 */
	public static String scoreKey(String groupId, String id) {
		return String.format("%s_%s_score", groupId, id);
	}

	/**
	 * A non-static inner class, so each instance holds a reference to the HomeworkLogic that
	 * created it. Outside code must create it through an instance.
	 */
	public final class HomeworkRequest {

		private String groupId;

		private String homeworkId;

		public final String getGroupId() {
			return groupId;
		}

		public final void setGroupId(String groupId) {
			this.groupId = groupId;
		}

		public final String getHomeworkId() {
			return homeworkId;
		}

		public final void setHomeworkId(String homeworkId) {
			this.homeworkId = homeworkId;
		}
	}

	/**
	 * The id is used both in the URL path and in the header data. The group id travels only in the
	 * header, where it is used for the cache key and owner.
	 */
	public final RequestHandle requestUncommitted(String groupId, String id, ResponseListener listener) {
		ResponseHeader header = new ResponseHeader();
		header.setRequestType(6656);
		HomeworkRequest homeworkRequest = new HomeworkRequest();
		homeworkRequest.setGroupId(groupId);
		homeworkRequest.setHomeworkId(id);
		header.setData(homeworkRequest);
		com.android.volley.i request = new com.android.volley.i(getContext(), 0,
				UrlBuilder.formatUrl("/rest/homework/uncommitted/%1$s.json", id), null, header,
				new ListenerAdapter(this, listener), ScoreResp.class);

		MGApp.getRequestQueue().a(request);
		return new RequestHandle(request);
	}

	public final RequestHandle requestScore(String groupId, String id, ResponseListener listener) {
		ResponseHeader header = new ResponseHeader();
		header.setRequestType(6657);
		HomeworkRequest homeworkRequest = new HomeworkRequest();
		homeworkRequest.setGroupId(groupId);
		homeworkRequest.setHomeworkId(id);
		header.setData(homeworkRequest);
		com.android.volley.i request = new com.android.volley.i(getContext(), 0,
				UrlBuilder.formatUrl("/rest/homework/score/%1$s.json", id), null, header, new ListenerAdapter(this, listener),
				ScoreResp.class);

		MGApp.getRequestQueue().a(request);
		return new RequestHandle(request);
	}

	/**
	 * Builds {"id": number, "toUsers": [{"userId": n}, ...]}. Id "15" with users 3 and 8 gives
	 * {"id":15,"toUsers":[{"userId":3},{"userId":8}]}, and an empty list gives "toUsers":[]. A
	 * non-numeric id makes Long.parseLong throw before anything is sent, and a null list throws in
	 * the loop. No RequestHandle is returned.
	 */
	public final void sendUncommittedTip(String id, ArrayList<Long> userIds, ResponseListener listener) {
		ResponseHeader header = new ResponseHeader();
		header.setRequestType(6658);
		JsonObject jsonObject = new JsonObject();
		Long l = Long.parseLong(id);
		jsonObject.add("id", new JsonPrimitive(l));
		JsonArray array = new JsonArray();
		for (Long userId : userIds) {
			JsonObject object = new JsonObject();
			object.add("userId", new JsonPrimitive(userId));
			array.add(object);
		}
		jsonObject.add("toUsers", array);

		com.android.volley.i request = new com.android.volley.i(getContext(), 1,
				UrlBuilder.getUrl("/rest/homework/uncommitted/tip.json"), String.valueOf(jsonObject), header,
				new ListenerAdapter(this, listener), AvatarUploadResponse.class);

		MGApp.getRequestQueue().a(request);
	}

	/**
	 * Public aliases of scoreKey and unCommittedKey that return the same strings, so callers
	 * outside this class can use these names.
	 */
	public static String getScoreCacheKey(String groupId, String id) {
		return scoreKey(groupId, id);
	}

	public static String getUnsubmitCacheKey(String groupId, String id) {
		return unCommittedKey(groupId, id);
	}

	/**
	 * The scores of a homework, as requestScore.
	 */
	public final RequestHandle loadScoreList(String groupId, String id, ResponseListener listener) {
		return requestScore(groupId, id, listener);
	}

	/**
	 * Who has not handed in a homework, as requestUncommitted.
	 */
	public final RequestHandle loadUnsubmitList(String groupId, String id, ResponseListener listener) {
		return requestUncommitted(groupId, id, listener);
	}

	@Override
	public final void handleResponse(TransportResponse response) {
		ResponseHeader header = response.getHeader();
		switch (header.getRequestType()) {
		// Both branches cache only when the reply's code is 1, taking the ids from the
		// HomeworkRequest in the header. Code 6658 from sendUncommittedTip has no branch, so its
		// reply is not cached.
		case 6656: {
			ScoreResp resp = (ScoreResp) response.getResult();
			if (resp != null && resp.getCode() == 1) {
				HomeworkRequest homeworkRequest = (HomeworkRequest) header.getData();
				String id = homeworkRequest.getHomeworkId();
				String groupId = homeworkRequest.getGroupId();
				String key = unCommittedKey(groupId, id);
				CacheHelper.saveCache(getContext(), groupId, key, resp);
			}
			break;
		}
		case 6657: {
			ScoreResp resp = (ScoreResp) response.getResult();
			if (resp != null && resp.getCode() == 1) {
				HomeworkRequest homeworkRequest = (HomeworkRequest) header.getData();
				String id = homeworkRequest.getHomeworkId();
				String groupId = homeworkRequest.getGroupId();
				String key = scoreKey(groupId, id);
				CacheHelper.saveCache(getContext(), groupId, key, resp);
			}
			break;
		}
		}
	}

}
