/*
 * Fetches rating types, today's class ratings and rating categories, and submits class ratings.
 * Each method puts a request object, or nothing, in the ResponseHeader and sends through a
 * ListenerAdapter pairing this class with the caller's listener. handleResponse acts by request
 * code, and only on replies whose code is 1. A category reply is cached under ratingCategoryKey
 * with the class id as owner, and a 4864 reply is cached per user. A submit reply sends a local
 * broadcast. Replies to the type and today requests are not handled here.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.logic.transport.data.RatingResp;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.http.base.ListenerAdapter;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.RequestHandle;

import java.util.ArrayList;

public final class RatingLogic extends BaseLogic implements TransportResponse.ResponseListener {

	public RatingLogic(Context context) {
		super(context);
	}
	
	/**
	 * Class id comes first, then category id: "c3" and "9" give "c3_9_rating_category".
	 */
	public static String ratingCategoryKey(String groupId, String id) {
		return String.format("%1$s_%2$s_rating_category", groupId, id);
	}
	
	/**
	 * Adds a type id and a school or class id to RatingClassRequest. requestRatingTypes sets only
	 * the type, and requestTodayRatings sets only the id.
	 */
	public final class RatingTypeRequest extends RatingClassRequest {

		private Long typeId;
		private String schoolId;

		public final void setTypeId(Long typeId) {
			this.typeId = typeId;
		}

		public final void setSchoolId(String schoolId) {
			this.schoolId = schoolId;
		}
	}

	/**
	 * Carries a counter and the submitted items in the header. Each request method that builds one
	 * calls resetCount before sending.
	 */
	public class RatingClassRequest {

		private int count;

		private ArrayList<RatingItem> items;

		public final void resetCount() {
			count = 0;
		}

		public final void setItems(ArrayList<RatingItem> items) {
			this.items = items;
		}
	}
	
	public final RequestHandle requestRatingTypes(Long typeId, String schoolId, ResponseListener listener) {
		ResponseHeader header = new ResponseHeader();
		header.setRequestType(4866);
		RatingTypeRequest ratingTypeRequest = new RatingTypeRequest();
		ratingTypeRequest.setTypeId(typeId);
		ratingTypeRequest.resetCount();
		header.setData(ratingTypeRequest);

		// Type 5 with school "s1" gives a path ending in /rest/rating/type/5.json?schoolId=s1.
		// When StringUtils.isEmpty reports the school id empty, the URL ends at .json with no
		// query.
		String url = UrlBuilder.formatUrl("/rest/rating/type/%1$d.json", typeId);
		if (!StringUtils.isEmpty(schoolId)) {
			url = String.format("%s?schoolId=%s", url, schoolId);
		}
		com.android.volley.i request = new com.android.volley.i(getContext(),
				0, url, null, header, new ListenerAdapter(this, listener),
				RatingResp.class);

		MGApp.getRequestQueue().a(request);
		return new RequestHandle(request);
	}
	
	public final RequestHandle requestTodayRatings(String classId, ResponseListener listener) {
		ResponseHeader header = new ResponseHeader();
		header.setRequestType(4865);
		RatingTypeRequest ratingTypeRequest = new RatingTypeRequest();
		// The class id is stored through setSchoolId. The 4865 reply has no branch in
		// handleResponse, so this header data is not read back here.
		ratingTypeRequest.setSchoolId(classId);
		ratingTypeRequest.resetCount();
		header.setData(ratingTypeRequest);

		com.android.volley.i request = new com.android.volley.i(getContext(),
				0, UrlBuilder.formatUrl("/rest/rating/class/%1$s/today.json", classId), null, header, new ListenerAdapter(
						this, listener), RatingResp.class);

		MGApp.getRequestQueue().a(request);
		return new RequestHandle(request);
	}

	public final RequestHandle requestRatingCategory(String classId, String categoryId, ResponseListener listener) {
		ResponseHeader header = new ResponseHeader();
		header.setRequestType(4868);
		// The CategoryRequest keeps the class and category ids, so the 4868 branch can build the
		// same cache key and owner that readers of the category cache use.
		CategoryRequest request1 = new CategoryRequest();
		request1.setSchoolId(classId);
		request1.setCategoryId(categoryId);
		header.setData(request1);

		com.android.volley.i request = new com.android.volley.i(getContext(),
				0, UrlBuilder.formatUrl("/rest/rating/category/%1$s.json", categoryId), null, header,
				new ListenerAdapter(this, listener), ResourceListResponse.class);

		MGApp.getRequestQueue().a(request);
		return new RequestHandle(request);
	}


	/**
	 * The body is the Gson JSON of items alone. The header's RatingClassRequest also holds the
	 * items, but the 4867 branch reads only the reply. No RequestHandle is returned.
	 */
	public final void submitClassRatings(ArrayList<RatingItem> items, ResponseListener listener) {
		ResponseHeader header = new ResponseHeader();
		header.setRequestType(4867);

		RatingClassRequest ratingClassRequest = new RatingClassRequest();
		ratingClassRequest.resetCount();
		ratingClassRequest.setItems(items);
		header.setData(ratingClassRequest);

		com.android.volley.i request = new com.android.volley.i(getContext(),
				1,
				UrlBuilder.getUrl("/rest/rating/class.json"), cn.soldalix.groups.util.JsonHelper.getGson().toJson(items),header, new ListenerAdapter(
						this, listener), RatingResp.class);

		MGApp.getRequestQueue().a(request);
	}

	@Override
	public final void handleResponse(TransportResponse response) {
		ResponseHeader header = response.getHeader();
		switch (header.getRequestType()) {
		// This branch expects the header data to be a user id string. User "u1" is cached under
		// "u1_group_evaluate_group_list", with the same id as owner.
		case 4864: {
			GroupResp resp = (GroupResp) response.getResult();
			if (resp != null && resp.getCode() == 1) {
				String userId = (String) header.getData();
				String key = String.format("%1$s_group_evaluate_group_list", userId);
				CacheHelper.saveCache(getContext(), userId, key, resp);
			}
			break;
		}
		case 4867: {
			RatingResp result = (RatingResp) response.getResult();
			if (result != null && result.getCode() == 1) {
				// Sent only after a code-1 reply. It reaches only receivers in this app process
				// that are registered with LocalBroadcastManager for this action string.
				Intent intent = new Intent("cn.soldalix.hn.yhqjyj.action.SAVE_GROUP_EVALUATES");
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
			}
			break;
		}
		case 4868: {
			ResourceListResponse resp = (ResourceListResponse) response.getResult();
			if (resp != null && resp.getCode() == 1) {
				CategoryRequest categoryRequest = (CategoryRequest) header.getData();
				String classId = categoryRequest.getSchoolId();
				String key = ratingCategoryKey(classId, categoryRequest.getCategoryId());
				CacheHelper.saveCache(getContext(), classId, key, resp);
			}
			break;
		}
		}
	}

	/**
	 * The setter's parameter is a class id even though it fills schoolId. handleResponse reads it
	 * back as the class id for both the cache owner and the key.
	 */
	public final class CategoryRequest {

		private String schoolId;

		private String categoryId;

		public final String getSchoolId() {
			return schoolId;
		}

		public final void setSchoolId(String classId) {
			this.schoolId = classId;
		}

		public final String getCategoryId() {
			return categoryId;
		}

		public final void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}
	}


}
