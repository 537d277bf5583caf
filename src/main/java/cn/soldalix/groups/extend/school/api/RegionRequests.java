/*
 * Fetches province, city and area lists for a school and caches each successful, non-empty answer.
 * Each query method puts the school key, the parent id and, for cities and areas, the sub id into
 * a RegionQuery on the request header. It also tags the header with a code: 1792 for provinces,
 * 1793 for cities and 1794 for areas. The request goes on the app-wide queue with a
 * ListenerAdapter built from this object and the caller's listener. onResponse reads the code and
 * the RegionQuery back and stores the whole reply under a joinKey key, so readers of that cache
 * must call joinKey with the same values.
 */
package cn.soldalix.groups.extend.school.api;

import android.content.Context;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.extend.school.api.data.model.RegionResp;
import cn.soldalix.groups.logic.BaseLogic;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.http.base.ListenerAdapter;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.RequestHandle;

import java.util.ArrayList;

/**
 * 区域查询
 */
public final class RegionRequests extends BaseLogic implements TransportResponse.ResponseListener {

    /**
     * Builds the cache key as schoolKey-id-parentId, leaving out the middle part and its dash when
     * StringUtils.isEmpty accepts id. For example ("s1", "32", "0") gives "s1-32-0" and ("s1",
     * null, "0") gives "s1-0". It is public and static so cache readers can rebuild the key
     * onResponse saved under.
     */
    public static String joinKey(String schoolKey, String id, String parentId) {
        StringBuilder builder = new StringBuilder();
        builder.append(schoolKey).append("-");
        if(!StringUtils.isEmpty(id)) {
            builder.append(id).append("-");
        }
        builder.append(parentId);
        return builder.toString();
    }

    /**
     * 构造函数
     * 
     * @param context 上下文
     */
    public RegionRequests(Context context) {
        super(context);
    }

    /**
     * 查询省列表
     *
     * @param schoolKey 学校标识
     * @param parentId 父id
     * @param lastUpdateTime 最后一次更新的时间
     * @param listener 响应监听器
     * @return 请求句柄
     */
    public final RequestHandle queryProvinces(String schoolKey, String parentId, Long lastUpdateTime, TransportResponse.ResponseListener listener) {
        // No sub id is set here, so the province cache key has only the school key and the parent
        // id; lastUpdateTime goes only into the ts query parameter, not into the key.
        RegionQuery regionQuery = new RegionQuery();
        regionQuery.setSchoolKey(schoolKey);
        regionQuery.setParentId(parentId);
        ResponseHeader header = new ResponseHeader();
        // onResponse uses this code to choose getProvinces as the list to check.
        header.setRequestId(1792);
        header.setData(regionQuery);
        // method 0 = GET
        com.android.volley.i request = new com.android.volley.i(getContext(), 0, UrlBuilder.formatUrl("/rest/common/query/province.json?ts=%1$d", lastUpdateTime), null, header, new ListenerAdapter(this, listener),
                RegionResp.class);
        MGApp.getRequestQueue().add(request);
        return new RequestHandle(request);
    }

    /**
     *
     * @param schoolKey 学校标识
     * @param subId     子id
     * @param parentId 父id
     * @param lastUpdateTime 最后一次更新的时间
     * @param listener 响应监听器
     * @return 请求句柄
     */
    public final RequestHandle queryCities(String schoolKey, String subId, String parentId, Long lastUpdateTime, TransportResponse.ResponseListener listener) {
        // subId is both the provinceId query parameter and the middle part of the cache key, so
        // cities of different provinces under one parent id are cached separately; code 1793 makes
        // onResponse check getCities.
        RegionQuery regionQuery = new RegionQuery();
        regionQuery.setSchoolKey(schoolKey);
        regionQuery.setParentId(parentId);
        regionQuery.setSubId(subId);
        ResponseHeader header = new ResponseHeader();
        header.setRequestId(1793);
        header.setData(regionQuery);
        com.android.volley.i request = new com.android.volley.i(getContext(), 0, UrlBuilder.formatUrl("/rest/common/query/city.json?provinceId=%1$s&ts=%2$d", subId, lastUpdateTime), null, header, new ListenerAdapter(this, listener),
                RegionResp.class);
        MGApp.getRequestQueue().add(request);
        return new RequestHandle(request);
    }

    /**
     *
     * @param schoolKey 学校标识
     * @param subId     子id
     * @param parentId 父id
     * @param lastUpdateTime 最后一次更新的时间
     * @param listener 响应监听器
     * @return 请求句柄
     */
    public final RequestHandle queryAreas(String schoolKey, String subId, String parentId, Long lastUpdateTime, TransportResponse.ResponseListener listener) {
        // Same as queryCities, except subId is sent as cityId and code 1794 makes onResponse check
        // getAreas.
        RegionQuery regionQuery = new RegionQuery();
        regionQuery.setSchoolKey(schoolKey);
        regionQuery.setParentId(parentId);
        regionQuery.setSubId(subId);
        ResponseHeader header = new ResponseHeader();
        header.setRequestId(1794);
        header.setData(regionQuery);
        com.android.volley.i request = new com.android.volley.i(getContext(), 0, UrlBuilder.formatUrl("/rest/common/query/area.json?cityId=%1$s&ts=%2$d", subId, lastUpdateTime), null, header, new ListenerAdapter(this, listener),
                RegionResp.class);
        MGApp.getRequestQueue().add(request);
        return new RequestHandle(request);
    }

    @Override
    public final void onResponse(TransportResponse response) {
        ResponseHeader header = response.getHeader();
        int requestId = header.getRequestId();
        // Codes other than the three region codes match no case, and nothing is done.
        switch (requestId) {
            // 省、市、区
            case 1792:
            case 1793:
            case 1794:
                RegionResp regionResponse = (RegionResp)response.getData();
                if(regionResponse != null) {
                    // Only a reply with code 1 is considered, and noData comes from the list that
                    // matches the request code. A null or empty list skips the save, so any
                    // earlier answer cached under the same key is left as it was.
                    if(regionResponse.getCode() == 1) {
                        boolean noData;
                        if(requestId == 1792) {
                            ArrayList<RegionResp.Province> list = regionResponse.getProvinces();
                            noData = list == null || list.isEmpty();
                        } else if(requestId == 1793) {
                            ArrayList<RegionResp.City> list = regionResponse.getCities();
                            noData = list == null || list.isEmpty();
                        } else {
                            ArrayList<RegionResp.Area> list = regionResponse.getAreas();
                            noData = list == null || list.isEmpty();
                        }
                        if (!noData) {
                            // The RegionQuery set by the query method is read back to rebuild the
                            // key; a city query with school key "s1", subId "32" and parentId "0"
                            // is saved under "s1-32-0".
                            RegionQuery regionQuery = (RegionQuery) header.getData();
                            String schoolKey = regionQuery.getSchoolKey();
                            String subId = regionQuery.getSubId();
                            String parentId = regionQuery.getParentId();
                            String key = joinKey(schoolKey, subId, parentId);
                            // The full RegionResp is stored, scoped by the school key.
                            CacheHelper.saveCache(getContext(), schoolKey, key, regionResponse);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Carries the values from a query method to onResponse through the request header, where they
     * rebuild the cache key.
     */
    public final class RegionQuery {
        private String schoolKey;
        private String parentId;
        private String subId;

        public final String getSchoolKey() {
            return schoolKey;
        }

        public final void setSchoolKey(String schoolKey) {
            this.schoolKey = schoolKey;
        }

        public final String getParentId() {
            return parentId;
        }

        public final void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public final String getSubId() {
            return subId;
        }

        public final void setSubId(String subId) {
            this.subId = subId;
        }
    }

}
