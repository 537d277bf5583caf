/*
 * Builds server queries for categories, columns, outlines, versions, units and knowledge lists,
 * and caches successful results under string keys made by the static name helpers. Each query
 * method fills a ResponseHeader with a numeric request code and a QueryParams or TypedParams
 * holder. It then builds the request with a ListenerAdapter that wraps this object and the
 * caller's listener, adds it to the shared queue from MGApp, and returns a RequestHandle. When a
 * response arrives, handleResponse reads the request code and the stored params back from the
 * header, rebuilds the matching cache key and saves the result through CacheHelper. The code
 * chosen in a query method therefore decides both the params class the handler casts to and the
 * key the data is saved under.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.http.base.ListenerAdapter;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.RequestHandle;

import com.android.volley.i;

import java.util.ArrayList;

/**
 * 分类传输逻辑
 */
public final class CategoryTransport extends BaseLogic implements TransportResponse.ResponseListener {

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public CategoryTransport(Context context) {
        // The context is kept by BaseLogic; later calls read it through getContext for building
        // requests and for CacheHelper.saveCache.
        super(context);
    }

    /**
     * 分类缓存名
     *
     * @param groupId    群组id
     * @param categoryId 分类id
     * @return 缓存名
     */
    public static String categoryName(String groupId, String categoryId) {
        // Positional format arguments keep the order fixed; for example groupId "g1" and
        // categoryId "7" give "category_g1_7".
        return String.format("category_%1$s_%2$s", groupId, categoryId);
    }

    /**
     * 分类子项缓存名
     *
     * @param groupId      群组id
     * @param categoryId   分类id
     * @param categorySubId 分类子KEY，为空时同 categoryName
     * @return 缓存名
     */
    public static String categorySubName(String groupId, String categoryId, String categorySubId) {
        // An empty sub id yields exactly the categoryName key, so a lookup with or without an
        // empty sub id reads the same cache entry.
        if (StringUtils.isEmpty(categorySubId)) {
            return categoryName(groupId, categoryId);
        }
        // Example: "g1", "7", "a" gives "category_g1_7_a", which differs from the two-part key, so
        // results with and without a sub id are cached apart.
        return String.format("category_%1$s_%2$s_%3$s", groupId, categoryId, categorySubId);
    }

    /**
     * 带范围的分类缓存名
     *
     * @param groupId       群组id
     * @param categoryId    分类id
     * @param categorySubId 分类子KEY
     * @param range         范围
     * @return 缓存名
     */
    public static String categoryFullName(String groupId, String categoryId, String categorySubId, String range) {
        // All four parts are formatted unconditionally; String.format writes a null argument as
        // the text "null", so "g1", "7", null, "2" gives "category_g1_7_null_2".
        return String.format("category_%1$s_%2$s_%3$s_%4$s", groupId, categoryId, categorySubId, range);
    }

    /**
     * 栏目分类缓存名
     *
     * @param groupId       群组id
     * @param columnType 栏目类型
     * @return 缓存名
     */
    public static String columnCategoryName(String groupId, String columnType) {
        // Used by handleResponse for request code 1285; for example "g1" and "3" give
        // "column_category_g1_3".
        return String.format("column_category_%1$s_%2$s", groupId, columnType);
    }

    /**
     * 版本分类缓存名
     *
     * @param groupId           群组id
     * @param versionId         版本id
     * @param categoryId        分类id，可为空
     * @return 缓存名
     */
    public static String versionCategoryName(String groupId, String versionId, String categoryId) {
        // With no category id the key has two parts, as in "version_category_g1_v2";
        // handleResponse for code 1286 depends on this when the range given to queryPraxisVersion
        // was empty.
        if (StringUtils.isEmpty(categoryId)) {
            return String.format("version_category_%1$s_%2$s", groupId, versionId);
        }
        return String.format("version_category_%1$s_%2$s_%3$s", groupId, versionId, categoryId);
    }

    /**
     * 大纲查询缓存名
     *
     * @param groupId       群组id
     * @param unitId        分类id
     * @param categoryId    分类id
     * @param versionId     版本id，可为空
     * @return 缓存名
     */
    public static String categoryQueryOutlineName(String groupId, String unitId, String categoryId, String versionId) {
        // Without a version id the key ends after the third part; "g1", "u", "c" gives
        // "category_query_outline_g1_u_c", and adding "v" appends "_v".
        if (StringUtils.isEmpty(versionId)) {
            return String.format("category_query_outline_%1$s_%2$s_%3$s", groupId, unitId, categoryId);
        }
        return String.format("category_query_outline_%1$s_%2$s_%3$s_%4$s", groupId, unitId, categoryId, versionId);
    }

    /**
     * 我的栏目分类缓存名
     *
     * @param groupId        群组id
     * @param columnType        栏目类型
     * @return 缓存名
     */
    public static String myColumnCategoryName(String groupId, String columnType) {
        // Written for request code 1292 so the personal column list never overwrites the one
        // cached for 1285 under columnCategoryName.
        return String.format("my_column_category_%1$s_%2$s", groupId, columnType);
    }

    /**
     * 分类汇总缓存名
     *
     * @param groupId        群组id
     * @param categoryId        分类id
     * @param versionId        版本id
     * @return 缓存名
     */
    public static String categorySummaryName(String groupId, String categoryId, String versionId) {
        // Written for request code 1288; handleResponse passes the params' sub id and category id
        // as the second and third parts.
        return String.format("category_summary_%1$s_%2$s_%3$s", groupId, categoryId, versionId);
    }

    /**
     * 单元查询缓存名
     *
     * @param categoryId        分类id
     * @param categorySubId        分类子KEY
     * @return 缓存名
     */
    public static String categoryQueryUnitName(String groupId, String categoryId, String categorySubId, String versionId) {
        // Written for request code 1290 with the params' category id, range and sub id in that
        // order, so the range slot of TypedParams lands in the third position of the key.
        return String.format("category_query_unit_%1$s_%2$s_%3$s_%4$s", groupId, categoryId, categorySubId, versionId);
    }


    /**
     * 版本汇总缓存名
     *
     * @param groupId           群组id
     * @param categoryId        分类id
     * @return 缓存名
     */
    public static String versionSummaryName(String groupId, String categoryId) {
        // Written for request code 1287; the second part is the outline id that
        // querySubjectMergeOutline stores as the sub id.
        return String.format("version_summary_%1$s_%2$s", groupId, categoryId);
    }

    /**
     * 知识点查询缓存名
     *
     * @param categoryId        分类id
     * @param categorySubId        分类子KEY
     * @return 缓存名
     */
    public static String categoryQueryKnowledgeName(String groupId, String categoryId, String categorySubId, String versionId) {
        // Same slot order as categoryQueryUnitName but with a distinct prefix, so unit and
        // knowledge lists for the same ids are cached apart.
        return String.format("category_query_knowledge_%1$s_%2$s_%3$s_%4$s", groupId, categoryId, categorySubId, versionId);
    }


    /**
     * 查询分类，结果会被缓存
     *
     * @param categoryType      群组id
     * @param categoryId        时间戳
     * @param displayCount      查询的分类
     * @param l                 结果监听器
     * @return 请求句柄
     */
    public final RequestHandle queryCategory(String categoryType, long categoryId, String displayCount, TransportResponse.ResponseListener l) {
        // Passes true for the cache flag, so a successful result is saved by handleResponse under
        // categoryName(categoryType, displayCount).
        return queryCategoryWithTs(categoryType, categoryId, displayCount, true, l);
    }

    /**
     * 按群组查询分类
     *
     * @param categoryType      群组id
     * @param categoryId        时间戳
     * @param range             groupId 参数
     * @param l                 结果监听器
     * @return 请求句柄
     */
    public final RequestHandle queryCategoryRange(String categoryType, long categoryId, String displayCount, String range, TransportResponse.ResponseListener l) {
        // The first argument is stored as the group id, the long goes into the ts query parameter,
        // displayCount is the path segment and cache category id, and range becomes both the
        // groupId query parameter and the cached sub id.
        ResponseHeader rh = new ResponseHeader();
        // Code 1280 sends the response into the first handleResponse branch, which caches only
        // while the params' displayCount flag is true, its default here.
        rh.setRequestCode(1280);
        QueryParams params = new QueryParams();
        params.setGroupId(categoryType);
        params.setCategoryId(displayCount);
        // Range is stored as the sub id and the params' range stays unset, so the cache key is
        // categorySubName(categoryType, displayCount, range), for example "category_g1_7_9" for
        // range "9".
        params.setSubCategoryId(range);
        rh.setParams(params);

        String url = UrlBuilder.formatUrl("/rest/category/query/%1$s.json?ts=%2$d&groupId=%3$s", displayCount, categoryId, range);
        // The request receives the context, the integer 0, the URL, a null body, the header and
        // the adapter; the header is what handleResponse later reads the code and params from.
        i r = new i(getContext(),
                                                  0,
                                                  url,
                                                  null,
                                                  rh,
                                                  new ListenerAdapter(this, l),
                                                  ResourceListResponse.class);


        // The request is queued before the handle is made, so the caller gets a handle to a
        // request that is already pending.
        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    /**
     * 按群组和范围查询分类
     *
     * @param categoryType      群组id
     * @param categoryId        时间戳
     * @param range             groupId 参数
     * @param displayNum        范围，可为空
     * @param l                 结果监听器
     * @return 请求句柄
     */
    public final RequestHandle queryCategoryRange(String categoryType, long categoryId, String displayCount, String range, String displayNum, TransportResponse.ResponseListener l) {
        // Same as the five-argument form, but displayNum is also stored as the params' range,
        // which changes the cache key to the four-part form.
        ResponseHeader rh = new ResponseHeader();
        rh.setRequestCode(1280);
        QueryParams params = new QueryParams();
        params.setGroupId(categoryType);
        params.setCategoryId(displayCount);
        params.setSubCategoryId(range);
        // A non-empty displayNum makes handleResponse pick categoryFullName; for example "g1",
        // "7", "9", "2" is saved under "category_g1_7_9_2". An empty one leaves the three-part sub
        // key.
        params.setRange(displayNum);
        rh.setParams(params);

        String url = UrlBuilder.formatUrl("/rest/category/query/%1$s.json?ts=%2$d&groupId=%3$s", displayCount, categoryId, range);
        // The range parameter is appended only when present, so an empty displayNum gives the same
        // URL as the five-argument form.
        if (!StringUtils.isEmpty(displayNum)) {
            url += "&range=" + displayNum;
        }
        i r = new i(getContext(),
                0,
                url,
                null,
                rh,
                new ListenerAdapter(this, l),
                ResourceListResponse.class);


        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    /**
     * 查询分类
     *
     * @param categoryType      群组id
     * @param categoryId        时间戳
     * @param displayCount      查询的分类
     * @param isDisplayCountP   为 false 时不缓存结果
     * @param l                 结果监听器
     * @return 请求句柄
     */
    public final RequestHandle queryCategoryWithTs(String categoryType, long categoryId, String displayCount, boolean isDisplayCountP, TransportResponse.ResponseListener l) {
        // The boolean is copied into the params' displayCount flag; false makes handleResponse
        // skip caching for code 1280, while the request itself is unchanged.
        ResponseHeader rh = new ResponseHeader();
        rh.setRequestCode(1280);
        QueryParams params = new QueryParams();
        params.setGroupId(categoryType);
        params.setCategoryId(displayCount);
        params.setDisplayCount(isDisplayCountP);
        rh.setParams(params);

        // Unlike queryCategoryRange, no groupId query parameter is sent and no sub id is stored,
        // so the cache key is categoryName(categoryType, displayCount).
        i r = new i(getContext(),
                                                  0,
                UrlBuilder.formatUrl("/rest/category/query/%1$s.json?ts=%2$d", displayCount, categoryId),
                                                  null,
                                                  rh,
                                                  new ListenerAdapter(this, l),
                                                  ResourceListResponse.class);
        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    /**
     * 查询习题版本
     *
     * @param groupId   群组id
     * @param unitType 查询的id
     * @param l         结果监听器
     * @return 请求句柄
     */
    public final RequestHandle queryPraxisVersion(String groupId, String unitType, long categoryId, boolean isIncludeZero, String range, TransportResponse.ResponseListener l) {
        // Code 1286 is cached as versionCategoryName(groupId, unitType, range); the params'
        // displayCount flag is never read for this code, so this method has no way to turn caching
        // off.
        ResponseHeader rh = new ResponseHeader();
        rh.setRequestCode(1286);
        QueryParams params = new QueryParams();
        params.setGroupId(groupId);
        params.setSubCategoryId(unitType);
        // The range goes into the category id slot only when non-empty, so an empty range makes
        // handleResponse use the two-part version key.
        if (!StringUtils.isEmpty(range)) {
            params.setCategoryId(range);
        }
        rh.setParams(params);

        String url = UrlBuilder.formatUrl("/rest/praxis/query/version/%1$s.json?ts=%2$d", unitType, categoryId);
        // isIncludeZero only chooses the URL flag value, 1 for true and 0 for false; it has no
        // effect on caching.
        if (isIncludeZero) {
            url += "&isDisplayCount=1";
        } else {
            url += "&isDisplayCount=0";
        }

        // The range is appended after isDisplayCount; with "5" the URL ends in
        // "&isDisplayCount=1&range=5" when isIncludeZero is true.
        if (!StringUtils.isEmpty(range)) {
            url += "&range=" + range;
        }
        i r = new i(getContext(),
                                                  0,
                                                  url,
                                                  null,
                                                  rh,
                                                  new ListenerAdapter(this, l),
                                                  ResourceListResponse.class);

        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    /**
     * 查询合并科目大纲
     *
     * @param groupId   群组id
     * @param outlineId 大纲id
     * @param l         结果监听器
     * @return 请求句柄
     */
    public final RequestHandle querySubjectMergeOutline(String groupId, String outlineId, TransportResponse.ResponseListener l) {
        // No timestamp is sent; code 1287 makes a successful result be cached under
        // versionSummaryName(groupId, outlineId).
        ResponseHeader rh = new ResponseHeader();
        rh.setRequestCode(1287);
        QueryParams params = new QueryParams();
        params.setSubCategoryId(outlineId);
        params.setGroupId(groupId);
        rh.setParams(params);

        i r = new i(getContext(),
                                                  0,
                                                  UrlBuilder.formatUrl("/rest/subjectmerge/query/outline/%1$s.json", outlineId),
                                                  null,
                                                  rh,
                                                  new ListenerAdapter(this, l),
                                                  ResourceListResponse.class);

        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    /**
     * 查询合并科目版本
     *
     * @param groupId   群组id
     * @param unitType 科目id
     * @param summaryId 类似categoryId
     * @param l         结果监听器
     * @return 请求句柄
     */
    public final RequestHandle querySubjectMergeVersion(String groupId, String unitType, String summaryId, TransportResponse.ResponseListener l) {
        // Both unitType and summaryId are path segments, and code 1288 caches under
        // categorySummaryName(groupId, unitType, summaryId).
        ResponseHeader rh = new ResponseHeader();
        rh.setRequestCode(1288);
        QueryParams params = new QueryParams();
        params.setSubCategoryId(unitType);
        params.setGroupId(groupId);
        params.setCategoryId(summaryId);
        rh.setParams(params);
        i r = new i(getContext(),
                                                  0,
                                                  UrlBuilder.formatUrl("/rest/subjectmerge/query/version/%1$s/%2$s.json", unitType, summaryId),
                                                  null,
                                                  rh,
                                                  new ListenerAdapter(this, l),
                                                  ResourceListResponse.class);

        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    /**
     * 添加分类
     *
     * @param groupId            群组id
     * @param memberItem         要添加的数据对象
     * @param l                  结果监听器
     * @return 请求句柄
     */
    public final RequestHandle addCategory(String groupId, String typeName, String unitType, ResourceListResponse.MemberItem memberItem, TransportResponse.ResponseListener l) {
        // Code 1284 has no case in handleResponse, so an add response falls through to default and
        // nothing is cached.
        ResponseHeader rh = new ResponseHeader();
        rh.setRequestCode(1284);
        QueryParams params = new QueryParams();
        params.setGroupId(groupId);
        params.setCategoryId(typeName);
        params.setSubCategoryId(unitType);
        rh.setParams(params);

        // The single item is wrapped in a one-element list inside a new ResourceListResponse so
        // the body has the same JSON shape as the list responses.
        ArrayList<ResourceListResponse.MemberItem> membersList = new ArrayList<ResourceListResponse.MemberItem>();
        membersList.add(memberItem);
        ResourceListResponse addCategoryResponse = new ResourceListResponse();
        addCategoryResponse.setData(membersList);

        // Unlike the queries this passes the integer 1 and the toJson output as the body, and
        // builds the URL with buildUrl because there are no placeholders.
        i r = new i(getContext(),
                1,
                UrlBuilder.buildUrl("/rest/category/add.json"),
                addCategoryResponse.toJson(),
                rh,
                new ListenerAdapter(this, l),
                ResourceListResponse.class);

        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    /**
     * 查询子分类
     *
     * @param groupId         群组id
     * @param unitType     分类类型
     * @param categoryId      分类ID
     * @param range           范围
     * @param l               结果监听器
     * @return 请求句柄
     */
    public final RequestHandle queryChildCategory(String groupId, String unitType, String categoryId, String range, TransportResponse.ResponseListener l) {
        // Code 1281 shares the caching branch of 1280; unitType is the cached category id and
        // categoryId the sub id, so with no range the key is categorySubName(groupId, unitType,
        // categoryId).
        ResponseHeader rh = new ResponseHeader();
        rh.setRequestCode(1281);
        QueryParams params = new QueryParams();
        params.setGroupId(groupId);
        params.setCategoryId(unitType);
        params.setSubCategoryId(categoryId);
        params.setRange(range);
        rh.setParams(params);

        // The timestamp is fixed at 0L, so this query never sends a caller-supplied ts.
        String url = UrlBuilder.formatUrl("/rest/category/query/child/%1$s.json?ts=%2$d", categoryId, 0L);

        // 只有类型 28 和 48 带 type 参数
        if ("28".equals(unitType) || "48".equals(unitType)) {
            url += "&type=" + unitType;
        }
        // The display-count flag is sent as 1 on every call, after the optional type and before
        // the optional range.
        url += "&isDisplayCount=1";

        // A non-empty range is sent and was also stored in the params, so handleResponse switches
        // to the four-part categoryFullName key.
        if (!StringUtils.isEmpty(range)) {
            url += "&range=" + range;
        }

        i r = new i(getContext(),
                0,
                url,
                null,
                rh,
                new ListenerAdapter(this, l),
                ResourceListResponse.class);

        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    /**
     * Returns the key used by handleResponse for codes 1280 to 1283 when neither a sub id nor a
     * range was stored.
     */
    public static String getCacheKey(String groupId, String categoryId) {
        return categoryName(groupId, categoryId);
    }

    /**
     * Matches the key written when a range was stored, including the "null" text if the sub id was
     * null.
     */
    public static String getCacheKey(String groupId, String categoryId, String categorySubId, String range) {
        return categoryFullName(groupId, categoryId, categorySubId, range);
    }

    /**
     * Same key as the two-argument getCacheKey.
     */
    public static String getCategoryCacheKey(String groupId, String categoryId) {
        return categoryName(groupId, categoryId);
    }

    /**
     * Same as categorySubName, so an empty sub id gives the plain category key.
     */
    public static String buildCacheKey(String groupId, String categoryId, String categorySubId) {
        return categorySubName(groupId, categoryId, categorySubId);
    }

    /**
     * Same key as buildCacheKey; it matches what queryChildCategory caches when its range is
     * empty.
     */
    public static String getChildCategoryCacheKey(String groupId, String categoryId, String categorySubId) {
        return categorySubName(groupId, categoryId, categorySubId);
    }

    /**
     * A category list, cached (as queryCategory).
     */
    public final RequestHandle loadCategories(String groupId, long ts, String categoryId, TransportResponse.ResponseListener l) {
        // Argument order is carried straight through, so groupId, ts and categoryId become
        // queryCategory's first three arguments.
        return queryCategory(groupId, ts, categoryId, l);
    }

    /**
     * Forwards to the five-argument queryCategoryRange, so range is used as both the groupId query
     * parameter and the cached sub id.
     */
    public final RequestHandle requestCategories(String groupId, long ts, String categoryId, String range, TransportResponse.ResponseListener l) {
        return queryCategoryRange(groupId, ts, categoryId, range, l);
    }

    /**
     * The cached flag reaches queryCategoryWithTs unchanged; false stops handleResponse from
     * saving the result.
     */
    public final RequestHandle requestCategories(String groupId, long ts, String categoryId, boolean cached, TransportResponse.ResponseListener l) {
        return queryCategoryWithTs(groupId, ts, categoryId, cached, l);
    }

    /**
     * A school's columns: the portal's column list named by the group number (code 1285).
     */
    public final RequestHandle querySchoolColumns(String groupId, String groupNumber, TransportResponse.ResponseListener l) {
        // Passes 0L as the timestamp and uses the group number as the column type, so the result
        // is cached under columnCategoryName(groupId, groupNumber).
        return queryPortalSecondAll(groupId, 0L, groupNumber, l);
    }

    @Override
    public final void handleResponse(TransportResponse response) {
        // The header is the one attached when the request was built, so its request code and
        // params identify which query produced this response.
        ResponseHeader h = response.getHeader();
        int requestCode = h.getRequestCode();
        // Each case checks that the data is non-null, that getCode() equals 1 and that the list is
        // non-empty before saving; any other response is left uncached.
        switch (requestCode) {
            // Codes 1280 to 1283 share one branch that casts the params to QueryParams; a request
            // using one of these codes with TypedParams would fail on the cast.
            case 1280:
            case 1281:
            case 1282:
            case 1283: {
                QueryParams params = (QueryParams) h.getParams();
                // Only this branch reads the flag; it is true unless queryCategoryWithTs was given
                // false.
                if (params.isDisplayCount()) {
                    ResourceListResponse r = (ResourceListResponse) response.getData();
                    if (r == null || r.getCode() != 1) {
                        break;
                    }
                    ArrayList<ResourceListResponse.MemberItem> categories = r.getData();
                    if (categories == null || categories.isEmpty()) {
                        break;
                    }
                    String groupId = params.getGroupId();
                    String category = params.getCategoryId();
                    String categorySubId = params.getSubCategoryId();
                    // The key is refined in steps: plain name first, replaced by the sub form if a
                    // sub id exists, then by the full form if a range exists, so range takes
                    // priority.
                    String categoryName = categoryName(groupId, category);
                    String range = params.getRange();
                    if (!StringUtils.isEmpty(categorySubId)) {
                        categoryName = categorySubName(groupId, category, categorySubId);
                    }
                    // Range replaces the key even when the sub id is empty, in which case the sub
                    // id slot holds that empty or null value.
                    if (!StringUtils.isEmpty(range)) {
                        categoryName = categoryFullName(groupId, category, categorySubId, range);
                    }

                    // The group id is also passed to saveCache on its own, next to the key that
                    // already contains it.
                    CacheHelper.saveCache(getContext(), groupId, categoryName, r);
                }
                break;
            }

            // 1285 and 1292 share this branch and differ only in the key prefix; both read the
            // column type from the sub id slot.
            case 1285:
            case 1292: {
                ResourceListResponse r = (ResourceListResponse) response.getData();
                if (r == null || r.getCode() != 1) {
                    break;
                }
                ArrayList<ResourceListResponse.MemberItem> categories = r.getData();
                if (categories == null || categories.isEmpty()) {
                    break;
                }
                QueryParams params = (QueryParams) h.getParams();
                String groupId = params.getGroupId();
                String columnType = params.getSubCategoryId();
                String categoryName = columnCategoryName(groupId, columnType);
                // Example: group "g1" and column "3" go to "column_category_g1_3" for 1285 and
                // "my_column_category_g1_3" for 1292.
                if (requestCode == 1292) {
                    categoryName = myColumnCategoryName(groupId, columnType);
                }
                CacheHelper.saveCache(getContext(), groupId, categoryName, r);
                break;
            }

            // Reads the version id from the sub id slot and the optional range from the category
            // id slot, matching how queryPraxisVersion filled them.
            case 1286: {
                ResourceListResponse r = (ResourceListResponse) response.getData();
                if (r == null || r.getCode() != 1) {
                    break;
                }
                ArrayList<ResourceListResponse.MemberItem> categories = r.getData();
                if (categories == null || categories.isEmpty()) {
                    break;
                }
                QueryParams params = (QueryParams) h.getParams();
                String groupId = params.getGroupId();
                // When queryPraxisVersion left the category id unset because the range was empty,
                // versionCategoryName gets an empty or null third part and uses its two-part form.
                String categoryName = versionCategoryName(groupId, params.getSubCategoryId(), params.getCategoryId());
                CacheHelper.saveCache(getContext(), groupId, categoryName, r);
                break;
            }

            // Reads only the sub id, which querySubjectMergeOutline filled with the outline id.
            case 1287: {
                ResourceListResponse r = (ResourceListResponse) response.getData();
                if (r == null || r.getCode() != 1) {
                    break;
                }
                ArrayList<ResourceListResponse.MemberItem> categories = r.getData();
                if (categories == null || categories.isEmpty()) {
                    break;
                }
                QueryParams params = (QueryParams) h.getParams();
                String groupId = params.getGroupId();
                // Example: group "g1" and outline "o5" give "version_summary_g1_o5".
                String categoryName = versionSummaryName(groupId, params.getSubCategoryId());
                CacheHelper.saveCache(getContext(), groupId, categoryName, r);
                break;
            }

            // Uses the sub id and category id that querySubjectMergeVersion filled with unitType
            // and summaryId.
            case 1288: {
                ResourceListResponse r = (ResourceListResponse) response.getData();
                if (r == null || r.getCode() != 1) {
                    break;
                }
                ArrayList<ResourceListResponse.MemberItem> categories = r.getData();
                if (categories == null || categories.isEmpty()) {
                    break;
                }
                QueryParams params = (QueryParams) h.getParams();
                String groupId = params.getGroupId();
                String categoryName = categorySummaryName(groupId, params.getSubCategoryId(), params.getCategoryId());
                CacheHelper.saveCache(getContext(), groupId, categoryName, r);
                break;
            }

            // Codes 1289 to 1291 cast to TypedParams, so their query methods must use that class
            // and not QueryParams.
            case 1289: {
                ResourceListResponse r = (ResourceListResponse) response.getData();
                if (r == null || r.getCode() != 1) {
                    break;
                }
                ArrayList<ResourceListResponse.MemberItem> categories = r.getData();
                if (categories == null || categories.isEmpty()) {
                    break;
                }
                TypedParams params = (TypedParams) h.getParams();
                String groupId = params.getGroupId();
                String outlineId = params.getSubCategoryId();
                // Example: queryOutlineRange with unitType "u", outlineId "o" and range "r" is
                // saved as "category_query_outline_g1_u_o_r"; queryOutlineTyped stores no range,
                // so its key has three parts.
                String categoryName = categoryQueryOutlineName(groupId, params.getCategoryId(), outlineId, params.getRange());
                CacheHelper.saveCache(getContext(), groupId, categoryName, r);
                break;
            }

            // Reads the unit list request built by queryCategoryUnit, which put summaryId in the
            // range slot and versionId in the sub id slot.
            case 1290: {
                ResourceListResponse r = (ResourceListResponse) response.getData();
                if (r == null || r.getCode() != 1) {
                    break;
                }
                ArrayList<ResourceListResponse.MemberItem> categories = r.getData();
                if (categories == null || categories.isEmpty()) {
                    break;
                }
                TypedParams params = (TypedParams) h.getParams();
                String groupId = params.getGroupId();
                String outlineId = params.getSubCategoryId();
                // The range is passed as the third key part and the sub id as the fourth, so the
                // key order matches the URL order unitType, summaryId, versionId.
                String categoryName = categoryQueryUnitName(groupId, params.getCategoryId(), params.getRange(), outlineId);
                CacheHelper.saveCache(getContext(), groupId, categoryName, r);
                break;
            }

            // Same slot layout as 1290, with queryCategoryKnowledge as the source.
            case 1291: {
                ResourceListResponse r = (ResourceListResponse) response.getData();
                if (r == null || r.getCode() != 1) {
                    break;
                }
                ArrayList<ResourceListResponse.MemberItem> categories = r.getData();
                if (categories == null || categories.isEmpty()) {
                    break;
                }
                TypedParams params = (TypedParams) h.getParams();
                String groupId = params.getGroupId();
                String outlineId = params.getSubCategoryId();
                // Example: "g1", unitType "u", summaryId "s", versionId "v" gives
                // "category_query_knowledge_g1_u_s_v".
                String categoryName = categoryQueryKnowledgeName(groupId, params.getCategoryId(), params.getRange(), outlineId);
                CacheHelper.saveCache(getContext(), groupId, categoryName, r);
                break;
            }
            // Any other code, such as 1284 from addCategory, is not cached.
            default:
                break;
        }
    }

    /**
     * 查询全部二级栏目分类
     *
     * @param columnType        栏目类型
     * @param categoryId        时间戳
     * @param l                 结果监听器
     * @return 请求句柄
     */
    public final RequestHandle queryPortalSecondAll(String groupId, long categoryId, String columnType, TransportResponse.ResponseListener l) {
        // The column type is both the path segment and the sub id; the group id is kept only for
        // the cache key and is not sent in the URL.
        ResponseHeader rh = new ResponseHeader();
        rh.setRequestCode(1285);
        QueryParams params = new QueryParams();
        params.setGroupId(groupId);
        params.setSubCategoryId(columnType);
        rh.setParams(params);

        i r = new i(getContext(),
                                                  0,
                UrlBuilder.formatUrl("/rest/portal/category/second/all/%1$s.json?ts=%2$d", columnType, categoryId),
                                                  null,
                                                  rh,
                                                  new ListenerAdapter(this, l),
                                                  ResourceListResponse.class);
        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    /**
     * 查询某分类下的子项
     */
    public final RequestHandle queryChildCategoryTyped(String groupId, long   categoryId, String unitType, String type, TransportResponse.ResponseListener l) {
        // Shares code 1281 and its caching with queryChildCategory; the key uses unitType as the
        // category id and type as the sub id.
        ResponseHeader rh = new ResponseHeader();
        rh.setRequestCode(1281);
        QueryParams params = new QueryParams();
        params.setGroupId(groupId);
        params.setCategoryId(unitType);
        params.setSubCategoryId(type);
        rh.setParams(params);

        // Here the path segment is type and the long becomes ts, whereas queryChildCategory always
        // sends 0.
        String url = UrlBuilder.formatUrl("/rest/category/query/child/%1$s.json?ts=%2$d", type, categoryId);

        // Only "28" adds the type parameter here; "48" does not, unlike queryChildCategory, and no
        // isDisplayCount or range is sent.
        if ("28".equals(unitType)) {
            url += "&type=" + unitType;
        }

        i r = new i(getContext(),
                0,
                url,
                null,
                rh,
                new ListenerAdapter(this, l),
                ResourceListResponse.class);
        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    /**
     * 查询我的栏目分类
     *
     * @param columnType        栏目类型
     * @param l                 结果监听器
     * @return 请求句柄
     */
    public final RequestHandle queryPortalSecondMe(String groupId, String columnType, TransportResponse.ResponseListener l) {
        // No timestamp is sent; code 1292 stores the result under myColumnCategoryName(groupId,
        // columnType).
        ResponseHeader rh = new ResponseHeader();
        rh.setRequestCode(1292);
        QueryParams params = new QueryParams();
        params.setGroupId(groupId);
        params.setSubCategoryId(columnType);
        rh.setParams(params);

        i r = new i(getContext(),
                                                  0,
                                                  UrlBuilder.formatUrl("/rest/portal/category/second/me/%1$s.json", columnType),
                                                  null,
                                                  rh,
                                                  new ListenerAdapter(this, l),
                                                  ResourceListResponse.class);
        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    /**
     * 查询大纲
     *
     * @param groupId         群组id
     * @param unitType     分类类型
     * @param outlineId     类型参数
     * @param l               结果监听器
     * @return 请求句柄
     */
    public final RequestHandle queryOutlineTyped(String groupId, String unitType, String outlineId, TransportResponse.ResponseListener l) {
        // Uses TypedParams with no range, so handleResponse for code 1289 builds the three-part
        // outline key.
        ResponseHeader rh = new ResponseHeader();
        rh.setRequestCode(1289);
        TypedParams params = new TypedParams();
        params.setGroupId(groupId);
        params.setCategoryId(unitType);
        params.setSubCategoryId(outlineId);
        rh.setParams(params);

        // unitType is the path segment and outlineId the type parameter, mirroring the category id
        // and sub id slots.
        i r = new i(getContext(),
                                                      0,
                                                      UrlBuilder.formatUrl("/rest/category/query/outline/%1$s.json?type=%2$s", unitType, outlineId),
                                                      null,
                                                      rh,
                                                      new ListenerAdapter(this, l),
                                                      ResourceListResponse.class);

        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    /**
     * 按范围查询大纲
     *
     * @param groupId         群组id
     * @param unitType     分类类型
     * @param outlineId     类型参数
     * @param range         范围，可为空
     * @param l               结果监听器
     * @return 请求句柄
     */
    public final RequestHandle queryOutlineRange(String groupId, String unitType, String outlineId, String range, TransportResponse.ResponseListener l) {
        // Same request code and key layout as queryOutlineTyped, plus an optional range that adds
        // a fourth key part.
        ResponseHeader rh = new ResponseHeader();
        rh.setRequestCode(1289);
        TypedParams params = new TypedParams();
        params.setGroupId(groupId);
        params.setCategoryId(unitType);
        params.setSubCategoryId(outlineId);
        // The range is stored even when empty; categoryQueryOutlineName then treats it as absent
        // and drops the fourth part.
        params.setRange(range);
        rh.setParams(params);

        String url = UrlBuilder.formatUrl("/rest/category/query/outline/%1$s.json?type=%2$s", unitType, outlineId);

        // The URL gets the range only when non-empty, in step with how the cache key drops it.
        if (!StringUtils.isEmpty(range)) {
            url += "&range=" + range;
        }
        i r = new i(getContext(),
                0,
                url,
                null,
                rh,
                new ListenerAdapter(this, l),
                ResourceListResponse.class);

        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    /**
     * 查询科目单元
     *
     * @param groupId         群组id
     * @param unitType        时间戳
     * @param summaryId     id
     * @param l               结果监听器
     * @return 请求句柄
     */
    public final RequestHandle querySubjectUnit(String groupId, long unitType, String summaryId, String versionId, TransportResponse.ResponseListener l) {
        // Despite its type, the long unitType is sent as the ts value, and versionId is the path
        // segment.
        ResponseHeader rh = new ResponseHeader();
        // Code 1282 shares the cached branch of 1280, so the key is categorySubName(groupId,
        // summaryId, versionId) and falls back to categoryName when versionId is empty.
        rh.setRequestCode(1282);
        QueryParams params = new QueryParams();
        params.setGroupId(groupId);
        params.setCategoryId(summaryId);
        params.setSubCategoryId(versionId);
        rh.setParams(params);

        i r = new i(getContext(),
                                                      0,
                                                      UrlBuilder.formatUrl("/rest/subject/query/unit/%1$s.json?ts=%2$d", versionId, unitType),
                                                      null,
                                                      rh,
                                                      new ListenerAdapter(this, l),
                                                      ResourceListResponse.class);
        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    /**
     * 查询分类单元列表
     *
     * @param groupId         群组id
     * @param unitType     分类类型
     * @param summaryId     id
     * @param l               结果监听器
     * @return 请求句柄
     */
    public final RequestHandle queryCategoryUnit(String groupId, String unitType, String summaryId, String versionId, TransportResponse.ResponseListener l) {
        // summaryId goes into the range slot and versionId into the sub id slot, the layout that
        // handleResponse for code 1290 expects.
        ResponseHeader rh = new ResponseHeader();
        rh.setRequestCode(1290);
        TypedParams params = new TypedParams();
        params.setGroupId(groupId);
        params.setCategoryId(unitType);
        params.setSubCategoryId(versionId);
        params.setRange(summaryId);
        rh.setParams(params);

        // Both unitType and summaryId are path segments and versionId is the type parameter.
        i r = new i(getContext(),
                                                      0,
                                                      UrlBuilder.formatUrl("/rest/category/query/unit/%1$s/%2$s.json?type=%3$s", unitType, summaryId, versionId),
                                                      null,
                                                      rh,
                                                      new ListenerAdapter(this, l),
                                                      ResourceListResponse.class);
        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    /**
     * 查询分类知识点列表
     *
     * @param groupId         群组id
     * @param unitType     分类类型
     * @param summaryId     id
     * @param l               结果监听器
     * @return 请求句柄
     */
    public final RequestHandle queryCategoryKnowledge(String groupId, String unitType, String summaryId, String versionId, TransportResponse.ResponseListener l) {
        // Same slot layout as queryCategoryUnit, but code 1291 selects the knowledge key prefix in
        // handleResponse.
        ResponseHeader rh = new ResponseHeader();
        rh.setRequestCode(1291);
        TypedParams params = new TypedParams();
        params.setGroupId(groupId);
        params.setCategoryId(unitType);
        params.setSubCategoryId(versionId);
        params.setRange(summaryId);
        rh.setParams(params);

        // Differs from queryCategoryUnit only in the knowledge path, with the same argument order.
        i r = new i(getContext(),
                                                      0,
                                                      UrlBuilder.formatUrl("/rest/category/query/knowledge/%1$s/%2$s.json?type=%3$s", unitType, summaryId, versionId),
                                                      null,
                                                      rh,
                                                      new ListenerAdapter(this, l),
                                                      ResourceListResponse.class);
        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    /**
     * 查询的参数
     */
    public final class QueryParams {

        /** 群组id **/
        private String groupId;
        /** 分类类型 **/
        private String categoryId;
        /** 分类ID **/
        private String subCategoryId;
        /** 是否缓存结果 **/
        private boolean displayCount = true;
        /** 范围 **/
        private String range;

        /**
         * QueryParams is a non-static inner class, so each instance belongs to a
         * CategoryTransport; the query methods create one per request.
         */
        public final String getGroupId() {
            return groupId;
        }

        public final void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        /**
         * Defaults to true; only queryCategoryWithTs calls this, and only codes 1280 to 1283 read
         * the flag back.
         */
        public final void setDisplayCount(boolean displayCount) {
            this.displayCount = displayCount;
        }

        public final String getCategoryId() {
            return categoryId;
        }

        public final void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public final String getSubCategoryId() {
            return subCategoryId;
        }

        public final void setSubCategoryId(String subCategoryId) {
            this.subCategoryId = subCategoryId;
        }

        public final String getRange() {
            return range;
        }

        public final void setRange(String range) {
            this.range = range;
        }

        /**
         * Read by handleResponse to decide whether the 1280 to 1283 branch saves the response.
         */
        public final boolean isDisplayCount() {
            return displayCount;
        }
    }

    /**
     * 带类型的查询参数
     */
    public final class TypedParams {

        /** 群组id **/
        private String groupId;
        /** 分类类型 **/
        private String categoryId;
        /** 分类ID **/
        private String subCategoryId;
        /** 范围 **/
        private String range;

        /**
         * TypedParams has the same slots as QueryParams but no cache flag, so results for codes
         * 1289 to 1291 are cached whenever the response passes the code and non-empty checks.
         */
        public final String getGroupId() {
            return groupId;
        }

        public final void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public final String getCategoryId() {
            return categoryId;
        }

        public final void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public final String getSubCategoryId() {
            return subCategoryId;
        }

        public final void setSubCategoryId(String subCategoryId) {
            this.subCategoryId = subCategoryId;
        }

        /**
         * For code 1289 this slot holds the outline range; for 1290 and 1291 it holds the
         * summaryId, which becomes the third part of the cache key.
         */
        public final String getRange() {
            return range;
        }

        public final void setRange(String range) {
            this.range = range;
        }
    }
}
