/*
 * Sends cookbook requests and caches successful replies per school. Each request method builds a
 * ResponseHeader with a request code. The detail and order-detail calls also add a CookbookRequest
 * holding the school and cookbook ids. The request is wrapped with this class and the caller's
 * listener in a ListenerAdapter and handed to MGApp.getRequestQueue(). handleResponse switches on
 * the header's code and, when the reply's code is 1, stores the reply through CacheHelper. The key
 * comes from the same static helpers the readers use, and the school id is the cache owner.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.CookbookDetailResp;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.http.base.ListenerAdapter;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.RequestHandle;

public final class CookbookLogic extends BaseLogic implements TransportResponse.ResponseListener {

	public CookbookLogic(Context context) {
		super(context);
	}

	/**
	 * Key for a cookbook's detail reply: school "s1" and id "42" give "food_detail_s1_42". Readers
	 * must pass the same pair that handleResponse used when it saved.
	 */
	public static String detailCacheKey(String schoolId, String id) {
		return String.format("food_detail_%s_%s", schoolId, id);
	}

	/**
	 * Key for a cookbook's order-detail list, such as "food_list_s1_42"; the 6147 branch of
	 * handleResponse writes under it.
	 */
	public static String listCacheKey(String schoolId, String id) {
		return String.format("food_list_%s_%s", schoolId, id);
	}

	public final RequestHandle requestDetail(String schoolId,String id, ResponseListener listener) {
		ResponseHeader header = new ResponseHeader();
		// Code 6144 selects the detail branch of handleResponse. The CookbookRequest placed in the
		// header is how that branch recovers the school and cookbook ids for the cache key.
		header.setRequestType(6144);
		CookbookRequest cookbookrequest = new CookbookRequest();
		cookbookrequest.setSchoolId(schoolId);
		cookbookrequest.setCookbookId(id);
		header.setData(cookbookrequest);

		com.android.volley.i request = new com.android.volley.i(getContext(),
				0, UrlBuilder.formatUrl("/rest/cookbook/detail/%1$s.json", id),
				null, header, new ListenerAdapter(this, listener), CookbookDetailResp.class);

		MGApp.getRequestQueue().a(request);
		return new RequestHandle(request);
		
	}
	
	public final RequestHandle requestOrderDetail(String schoolId ,String id, ResponseListener listener) {
		ResponseHeader header = new ResponseHeader();
		header.setRequestType(6147);
		CookbookRequest cookbookrequest = new CookbookRequest();
		cookbookrequest.setSchoolId(schoolId);
		cookbookrequest.setCookbookId(id);
		header.setData(cookbookrequest);
		
		com.android.volley.i request = new com.android.volley.i(getContext(), 0,
				UrlBuilder.formatUrl("/rest/cookbook/query/order/detail.json?cookbookId=%1$s", id) ,
				null, header, new ListenerAdapter(this, listener), ResourceListResponse.class);
		MGApp.getRequestQueue().a(request);
		return new RequestHandle(request);
	}
	
	/**
	 * Sends cb as the body unchanged, with method 1. The header carries only the id, and
	 * handleResponse has no 6145 branch, so nothing is cached for this reply.
	 */
	public final RequestHandle requestUserOrder(String id, String cb, ResponseListener listener) {
		ResponseHeader header = new ResponseHeader();
		header.setRequestType(6145);
		header.setData(id);
		
		com.android.volley.i request = new com.android.volley.i(getContext(), 1
				, UrlBuilder.getUrl("/rest/cookbook/user/order.json")
				, cb
				, header, new ListenerAdapter(this, listener), AvatarUploadResponse.class);
		MGApp.getRequestQueue().a(request);
		return new RequestHandle(request);
	}
	
	
	@Override
	public final void handleResponse(TransportResponse response) {
		ResponseHeader header = response.getHeader();
		switch (header.getRequestType()) {
			case 6144: {
				CookbookDetailResp resp = (CookbookDetailResp) response.getResult();
				// Only a reply whose code is 1 is saved. A null or failed reply leaves any earlier
				// cached detail untouched.
				if (resp != null && resp.getCode() == 1) {
					CookbookRequest cookbookRequest = (CookbookRequest) header.getData();
					String id = cookbookRequest.getCookbookId();
					String schoolId = cookbookRequest.getSchoolId();
					String key = detailCacheKey(schoolId, id);
					CacheHelper.saveCache(getContext(), schoolId, key, resp);
				}
				break;
			}
			case 6146: {
				ResourceListResponse resp = (ResourceListResponse) response.getResult();
				if (resp != null && resp.getCode() != 1) {
					break;
				}
				CookbookRequest cookbookRequest = (CookbookRequest) header.getData();
				String schoolId = cookbookRequest.getSchoolId();
				String key = String.format("food_category_list_%s_%s", schoolId, cookbookRequest.getCategory());
				CacheHelper.saveCache(getContext(), schoolId, key, resp);
				break;
			}
			case 6147: {
				ResourceListResponse resp = (ResourceListResponse) response.getResult();
				if (resp != null && resp.getCode() == 1) {
					CookbookRequest cookbookRequest = (CookbookRequest) header.getData();
					String id = cookbookRequest.getCookbookId();
					String schoolId = cookbookRequest.getSchoolId();
					String key = listCacheKey(schoolId, id);
					CacheHelper.saveCache(getContext(), schoolId, key, resp);
				}
				break;
			}
		}
    }

	/**
	 * Travels in the ResponseHeader from the send methods to handleResponse, so the cache key is
	 * rebuilt from exactly the ids that were requested.
	 */
	public static final class CookbookRequest {
		
		private String schoolId;
		
		private String cookbookId;
		
		private String category;
		
		public final String getCategory() {
			return category;
		}

		
		public final String getCookbookId() {
			return cookbookId;
		}

		public final void setCookbookId(String id) {
			this.cookbookId = id;
		}

		public final String getSchoolId() {
			return schoolId;
		}

		public final void setSchoolId(String schoolId) {
			this.schoolId = schoolId;
		}

	}
	

}
