/*
 * Sends exercise requests to the REST server and caches some of their results. Each query method
 * builds a ResponseHeader with a numeric type and an extra object, queues the request through
 * MGApp and returns a RequestHandle. This class is passed, with the caller's listener, to a
 * ListenerAdapter, and its handleResponse picks a handler by that same type. Info and ranking
 * responses go to per-user cache files named by getInfoFileName and getRankFileName, submissions
 * are saved as messages, and question lists are merged into the PraxisContract table in one batch.
 * Types 4356, 4357 and 4358 have no case in handleResponse, so this class stores nothing for them.
 */
package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.MessageService2.QueryResult;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbSqlUtils.PraxisCache;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.http.base.ListenerAdapter;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.logic.transport.data.AnswerSubmitRequest;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.PraxisRankResp;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.data.PraxisResponse;
import cn.soldalix.groups.logic.transport.data.QuestionItem;
import cn.soldalix.groups.logic.transport.data.QuestionListResponse;
import cn.soldalix.groups.logic.transport.data.QuestionQuery;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.hn.yhqjyj.logic.content.MGProvider;

import java.util.ArrayList;
import java.util.List;

public final class PraxisManager extends BaseLogic implements
        ResponseListener {

    /**
     * 
     * 初始化
     * 
     * @param context
     */
    public PraxisManager(Context context) {
        super(context);
    }

    /**
     * 
     * 获取资讯缓存的文件名
     * 
     * @param type
     * 练习类型
     */
    public static String getInfoFileName(String type) {
        // For example, type "3" gives "praxis_info-file_3"; onInfo saves under this name, and
        // getCacheFileName returns the same value.
        return String.format("praxis_info-file_%1$s",type);
    }

    /**
     * 
     * 获取排行榜的文件名
     * 
     * @param userId
     * 用户id
     */
    public static String getRankFileName(String userId,String pid,String type) {
        // The three values are joined in order, so user "7", exercise "12" and type "3" give
        // "praxis_rank_file_7_12_3"; onRank saves under the same name.
        return String.format("praxis_rank_file_%1$s_%2$s_%3$s",userId,pid,type);
    }

    /**
     * 
     * 获取练习
     * 
     * @param userId
     *            用户id
     * @param type
     *            资讯类型
     * @param l
     *            回调
     * @return 请求句柄
     */
    public RequestHandle queryPraxis(final String userId,final String type,
            final ResponseListener l) {
        ResponseHeader header = new ResponseHeader();
        // 4355 routes the response to onInfo, which reads userId and type back from the
        // PraxisParams set below.
        header.setType(4355);
        PraxisParams praParams = new PraxisParams();
        praParams.setUserId(userId);
        praParams.setType(type);
        header.setExtraObject(praParams);
        // The type fills the single placeholder of the path, so "3" gives
        // /rest/praxis/query/3.json.
        String url = UrlBuilder.formatUrl("/rest/praxis/query/%1$s.json", type);
        com.android.volley.i r = new com.android.volley.i(getContext(), 0 /* GET */,
                url, null, header,
                new ListenerAdapter(this, l),PraxisResponse.class);
        // The request is queued on the shared application queue, and the returned handle wraps the
        // same request object.
        MGApp.getInstance().addToRequestQueue(r);
        return new RequestHandle(r);
    }


    /**
     * 
     * 获取排行榜
     * 
     * @param userId
     *            用户id
     * @param praxisId
     *            练习id
     * @param type
     *            资讯类型
     * @param l
     *            回调
     * @return 请求句柄
     */
    public RequestHandle queryRanking(final String userId,final String praxisId,final String type,
            final ResponseListener l) {
        ResponseHeader header = new ResponseHeader();
        // 4354 routes the response to onRank, whose cache name needs userId, praxisId and type, so
        // all three are stored in the params.
        header.setType(4354);
        PraxisParams praParams = new PraxisParams();
        praParams.setUserId(userId);
        praParams.setPraxisId(praxisId);
        praParams.setType(type);
        header.setExtraObject(praParams);
        // Type fills the first placeholder and praxisId the second, so type "3" and exercise "12"
        // give /rest/praxis/query/ranking/3/12.json.
        String url = UrlBuilder.formatUrl("/rest/praxis/query/ranking/%1$s/%2$s.json", type,praxisId);
        com.android.volley.i r = new com.android.volley.i(getContext(), 0 /* GET */,
                url,null, header,
                new ListenerAdapter(this, l),PraxisRankResp.class);
        MGApp.getInstance().addToRequestQueue(r);
        return new RequestHandle(r);
    }

    /**
     * 
     * 查询指定练习
     * 
     * @param userId
     *            用户id
     * @param type
     *            练习类型
     * @param key
     *            查询关键字
     * @param l
     *            回调
     * @return 请求句柄
     */
    public RequestHandle queryPraxisByType(String userId, String type, String key,
            String groupId, final ResponseListener l) {
        ResponseHeader header = new ResponseHeader();
        header.setType(4356);
        // 4356 has no case in handleResponse, and the extra object here is the plain userId string
        // rather than PraxisParams, so a handler added for it must not cast it to PraxisParams.
        header.setExtraObject(userId);

        // groupId fills the third placeholder, the type query parameter, so type "2", key "k" and
        // group "55" give /rest/praxis/query/2/k.json?type=55.
        String url = UrlBuilder.formatUrl("/rest/praxis/query/%1$s/%2$s.json?type=%3$s", type,key,groupId);
        com.android.volley.i r = new com.android.volley.i(getContext(), 0 /* GET */,
                url, null, header,
                new ListenerAdapter(this, l),PraxisResponse.class);
        MGApp.getInstance().addToRequestQueue(r);
        return new RequestHandle(r);
    }

    /**
     * 
     * 请求资讯列表
     * 
     * @param userId
     *            用户id
     * @param type
     *            查询的种类
     * @param l
     *            回调
     * @param groupId
     *            群组id或者资讯id
     * @return 请求句柄
     */
    public RequestHandle queryPraxisList(final String userId,String groupId,String qIds,String praxisName,final String type
            ,String questionType,String diffculty,String range,final ResponseListener l){
        ResponseHeader header = new ResponseHeader();
        // 4352 routes the response to onHandleQuestionList, which reads userId and groupId from
        // these params; qIds is stored as the parent id.
        header.setType(4352);
        PraxisParams praParams = new PraxisParams();
        praParams.setUserId(userId);
        praParams.setGroupId(groupId);
        praParams.setParentId(qIds);
        header.setExtraObject(praParams);

        QuestionQuery qQuery = new QuestionQuery();
        qQuery.setType(type);
        // Each filter is set only when non-empty. A non-empty qIds or groupId must be a decimal
        // number, since Long.parseLong throws NumberFormatException for anything else before any
        // request is queued; "42" becomes id 42.
        if(!StringUtils.isEmpty(qIds)){
            qQuery.setId(Long.parseLong(qIds));
        }
        if(!StringUtils.isEmpty(groupId)){
            qQuery.setCategoryId(Long.parseLong(groupId));
        }
        if(!StringUtils.isEmpty(praxisName)){
            // The praxisName argument is carried in the query's fromUserId field.
            qQuery.setFromUserId(praxisName);
        }
        if(!StringUtils.isEmpty(questionType)){
            qQuery.setQuestionTypes(questionType);
        }
        if(!StringUtils.isEmpty(diffculty)){
            qQuery.setDiffcultys(diffculty);
        }
        if(!StringUtils.isEmpty(range)){
            qQuery.setRange(range);
        }
        String url = UrlBuilder.getUrl("/rest/praxis/query.json");
        // This request is a POST whose body is the query serialized by toJson15; the URL itself
        // carries no parameters.
        com.android.volley.i r = new com.android.volley.i(getContext(), 1 /* POST */,
                url, qQuery.toJson15(), header,
                new ListenerAdapter(this, l),QuestionListResponse.class);
        MGApp.getInstance().addToRequestQueue(r);
        return new RequestHandle(r);
    }

    /**
     * 
     * 提交练习
     * 
     * @param userId
     *            用户id
     * @param data
     *            練習的消息
     * @param l
     *            回调
     * @param praxisId
     *            練習id
     * @return 请求句柄
     */
    public RequestHandle submitPraxis(final String userId, final String praxisId,AnswerSubmitRequest data,
            final ResponseListener l) {
        ResponseHeader header = new ResponseHeader();
        // 4353 routes the response to onSubmit, which needs userId and praxisId to save the
        // returned messages under that exercise.
        header.setType(4353);
        PraxisParams praParams = new PraxisParams();
        praParams.setUserId(userId);
        praParams.setPraxisId(praxisId);
        header.setExtraObject(praParams);
        String url = UrlBuilder.getUrl("/rest/praxis/submit");
        // The answers are sent as data.toJson(), so data must not be null.
        com.android.volley.i r = new com.android.volley.i(getContext(), 1 /* POST */,
                url, data.toJson(), header,
                new ListenerAdapter(this, l),MessageListResponse.class);
        MGApp.getInstance().addToRequestQueue(r);
        return new RequestHandle(r);
    }

    /**
     * 
     * 提交练习纠错
     * 
     * @param userId
     *            用户id
     * @param data
     *            練習的纠错
     * @param l
     *            回调
     * @return 请求句柄
     */
    public RequestHandle requestCorrection(final String userId,AnswerSubmitRequest data,
            final ResponseListener l) {
        ResponseHeader header = new ResponseHeader();
        // 4357 has no case in handleResponse, so nothing is stored for the correction response
        // here; only userId is kept in the params.
        header.setType(4357);
        PraxisParams praParams = new PraxisParams();
        praParams.setUserId(userId);
        header.setExtraObject(praParams);
        String url = UrlBuilder.getUrl("/rest/praxis/teacher/correnting.json");
        com.android.volley.i r = new com.android.volley.i(getContext(), 1 /* POST */,
                url, data.toJson(), header,
                new ListenerAdapter(this, l),AvatarUploadResponse.class);
        MGApp.getInstance().addToRequestQueue(r);
        return new RequestHandle(r);
    }

    /**
     * 
     * 查询学生练习
     * 
     * @param userId
     *            用户id
     * @param groupId
     *            群组id
     * @param studentId
     *            学生id
     * @param l
     *            回调
     * @return 请求句柄
     */
    public RequestHandle queryStudentPraxis(final String userId, final String groupId, final String studentId,
            final ResponseListener l) {
        ResponseHeader header = new ResponseHeader();
        header.setType(4358);
        // 4358 has no case in handleResponse; as with queryPraxisByType, the extra object is the
        // userId string.
        header.setExtraObject(userId);

        // groupId and studentId fill the two path placeholders in that order.
        String url = UrlBuilder.formatUrl("/rest/praxis/query/student/%1$s/%2$s.json",groupId,studentId);
        com.android.volley.i r = new com.android.volley.i(getContext(), 0 /* GET */,
                url, null, header,
                new ListenerAdapter(this, l),PraxisResponse.class);
        MGApp.getInstance().addToRequestQueue(r);
        return new RequestHandle(r);
    }

    public static String getCacheFileName(String type) {
        // Same value as getInfoFileName for the same type.
        return getInfoFileName(type);
    }

    public static String getRankCacheKey(String userId, String pid, String type) {
        // Same value as getRankFileName for the same arguments.
        return getRankFileName(userId, pid, type);
    }

    /**
     * The result of an exercise, as queryPraxis.
     */
    public RequestHandle loadPraxisResult(String userId, String type, ResponseListener l) {
        return queryPraxis(userId, type, l);
    }

    /**
     * The ranking of an exercise, as queryRanking.
     */
    public RequestHandle getPraxisRank(String userId, String praxisId, String type, ResponseListener l) {
        return queryRanking(userId, praxisId, type, l);
    }

    /**
     * A student's answers to an exercise, as queryStudentPraxis.
     */
    public RequestHandle queryAnswerResult(String userId, String groupId, String studentId, ResponseListener l) {
        return queryStudentPraxis(userId, groupId, studentId, l);
    }

    @Override
    public final void handleResponse(final TransportResponse r) {
        final ResponseHeader header = r.getHeader();
        // Each case casts r.getData() to the response class given when its request was built, and
        // the header's extra object to PraxisParams, so a type must map to the handler written for
        // its request.
        switch (header.getType()) {
        case 4352:
            onHandleQuestionList(r, header);
            break;
        case 4353:
            onSubmit(r, header);
            break;
        case 4354:
            onRank(r, header);
            break;
        case 4355:
            onInfo(r, header);
            break;
        // 4356, 4357, 4358 and any other type end here with no effect.
        default:
            break;
        }
    }

    /**
     * 练习资讯
     * 
     * @param r
     *            响应
     * @param header
     *            头部信息
     */
    private void onInfo(final TransportResponse r, final ResponseHeader header) {
        PraxisResponse pr = (PraxisResponse) r.getData();
        // Only a code of 1 is cached; a null body or any other code writes nothing.
        if (pr == null || pr.getCode() != 1) {
            return;
        }
        PraxisParams prp = (PraxisParams) header.getExtraObject();
        String userId = prp.getUserId();
        String praxisFolders = getInfoFileName(prp.getType());
        // The cache is keyed by the user's id and the type's info file name, so each user keeps
        // one info entry per type.
        CacheHelper.saveCache(getContext(), userId, praxisFolders, pr);
    }

    /**
     * 提交练习
     * 
     * @param r
     *            响应
     * @param header
     *            头部信息
     */
    private void onSubmit(final TransportResponse r, final ResponseHeader header) {
        MessageListResponse pr = (MessageListResponse) r.getData();
        if (pr == null || pr.getCode() != 1) {
            return;
        }
        PraxisParams prp = (PraxisParams) header.getExtraObject();
        String userId = prp.getUserId();
        String praxisId = prp.getPraxisId();

        // The returned messages are saved under the exercise's message URI with the shared
        // attachment, member and status URIs; only a successful save triggers notifyChange on that
        // URI.
        Uri uri = MessageService2.getMessageUri(praxisId);
        QueryResult result = MessageService2.getInstance(getContext()).saveMessages(pr.getMessages(),
                userId, uri, MessageService2.attachmentUri(),
                MessageService2.memberUri(), MessageService2.statusUri(), false, false, true, false, null);

        // result is checked for null before use; a failed or missing result sends no change
        // notice.
        if (result != null && result.isSuccess()) {
            Uri msgUri = MessageService2.getMessageUri(praxisId);
            MessageService2.notifyChange(getContext(), msgUri);
        }
    }

    /**
     * 排行榜
     * 
     * @param r
     *            响应
     * @param header
     *            头部信息
     */
    private void onRank(final TransportResponse r, final ResponseHeader header) {
        PraxisRankResp pr = (PraxisRankResp) r.getData();
        if (pr == null || pr.getCode() != 1) {
            return;
        }
        PraxisParams prp = (PraxisParams) header.getExtraObject();
        String userId = prp.getUserId();

        // The cache name uses the user, exercise and type from the request, so rankings for
        // different exercises or types are kept apart.
        String praxisFolders = getRankFileName(userId, prp.getPraxisId(),prp.getType());
        CacheHelper.saveCache(getContext(), userId, praxisFolders, pr);
    }


    /** 
     * 练习返回信息
     * 
     * @param r
     *            响应
     * @param header
     *            头信息
     */
    private void onHandleQuestionList(final TransportResponse r, final ResponseHeader header){
        QuestionListResponse pr = (QuestionListResponse) r.getData();
        // An unsuccessful response or an empty question list changes nothing in the table, and
        // questions absent from the list are never removed.
        if (pr == null || pr.getCode() != 1 || pr.getQuestionList() == null || pr.getQuestionList().isEmpty()) {
            return;
        }
        PraxisParams praParams = (PraxisParams) header.getExtraObject();
        // Type 4352 is set only by queryPraxisList, and its params are still checked for null
        // before use.
        if (praParams == null) {
            return;
        }
        String userId = praParams.getUserId();
        String groupId = praParams.getGroupId();

        Context context = getContext();
        List<QuestionItem> questionItems = pr.getQuestionList();
        if (questionItems == null || questionItems.isEmpty()) {
            return;
        }

        List<String> qUidList = null;
        List<String> ids = new ArrayList<String>();
        // Ids are de-duplicated in first-seen order before asking which already exist for this
        // user; items 5, 6, 5 query ["5", "6"].
        for (QuestionItem info : questionItems) {
            String qId = String.valueOf(info.getId());
            if (!StringUtils.isEmpty(qId) && !ids.contains(qId)) {
                ids.add(qId);
            }
        }
        if (!ids.isEmpty()) {
            // queryExistingIds gives the subset of these ids already stored; a null list means
            // every non-deleted item is inserted.
            qUidList = DbSqlUtils.PraxisCache.queryExistingIds(context, ids.toArray(new String[ids.size()]),userId);
        }
        long begin = SystemClock.uptimeMillis();

        ContentValues cv = new ContentValues();
        ArrayList<ContentProviderOperation> ops =  new ArrayList<ContentProviderOperation>();  
        // One PraxisCache and one ContentValues are reused for every item. userId and groupId stay
        // fixed for the batch, and every other field is set again per item.
        PraxisCache praxisCache = new PraxisCache();
        praxisCache.setUserId(userId);
        praxisCache.setGroupId(groupId);

        String qId = null;
        for (QuestionItem info : questionItems) {
            qId = String.valueOf(info.getId());
            // "d" marks a deleted question
            if ("d".equals(info.getStatus())) {
                // A deleted question becomes a delete by user and question id, whether or not the
                // row exists.
                ops.add(ContentProviderOperation.newDelete(DbTables.PraxisContract.CONTENT_URI)
                        .withSelection("userId=? AND qId=?", new String[]{userId,qId}).build());
            } else {
                praxisCache.setStatus(info.getStatus());
                praxisCache.setType(info.getType());
                praxisCache.setModifyTime(info.getModifyTime());
                praxisCache.setCreateTime(info.getCreateTime());
                praxisCache.setContent(info.getContent());
                praxisCache.setQuestionId(String.valueOf(info.getId()));

                cv.clear();

                // An id found by queryExistingIds becomes an update by user and question id, any
                // other an insert; with 5 stored, items 5, 6, 5 give update, insert, update.
                if (qUidList != null && qUidList.contains(qId)) {
                    //update
                    praxisCache.fillContentValues(cv);

                    ops.add(ContentProviderOperation.newUpdate(DbTables.PraxisContract.CONTENT_URI)
                            .withValues(cv)
                            .withSelection("userId=? AND qId=?", new String[]{userId,qId}).build());
                } else {
                    //insert
                    praxisCache.fillContentValues(cv);

                    ops.add(ContentProviderOperation.newInsert(DbTables.PraxisContract.CONTENT_URI)
                            .withValues(cv).build());
                }
            }
        }
        if(ops.isEmpty()) {
            return;
        }

        try {
            begin = SystemClock.uptimeMillis();
            // All operations go to the provider in one applyBatch call. A null result, a count
            // different from the operation count, or a failure reported by
            // MGProvider.isBatchSuccessful is logged as a warning; exceptions are logged as errors
            // and not rethrown.
            ContentProviderResult[] crs = context.getContentResolver().applyBatch("cn.soldalix.hn.yhqjyj",ops);
            if(crs == null || crs.length != ops.size() || !MGProvider.isBatchSuccessful(crs)) {
                AppLogger.warn("PraxisManager", "savePraxisList failed.");
            }
        }
        catch (Exception e){
            AppLogger.error("PraxisManager", "savePraxisList error.",e);
        }
        finally {
            // The operation list is emptied in every outcome.
            ops.clear();
        }
    }

    /**
     * Carries request parameters in the ResponseHeader's extra object from a query method to its
     * response handler. Which fields are filled depends on the request: queryPraxisList sets
     * userId, groupId and parentId but not type.
     */
    public final class PraxisParams {

        /**
         * 类型
         */
        private String type;

        /**
         * 用户id
         */
        private String userId;

        /**
         * 群组id
         */
        private String groupId;

        /**
         * 資訊id
         */
        private String parentId;

        /**
         * 獲取用戶id
         * @return 用戶id
         */
        public final String getUserId() {
            return userId;
        }

        /**
         * 獲取群組id
         * @return 群組id
         */
        public final String getGroupId() {
            return groupId;
        }

        /**
         * 獲取練習id
         * @return 練習id
         */
        public final String getPraxisId() {
            return praxisId;
        }

        /**
         * 練習id
         */
        private String praxisId;

        /**
         * 獲取類型
         * @return 類型
         */
        public final String getType() {
            return type;
        }
        /**
         * 設置用戶id
         * @param u 用戶id
         */
        public final void setUserId(final String u) {
            userId = u;
        }
        /**
         * 設置父id
         * @param p 父id
         */
        public final void setParentId(final String p) {
            parentId = p;
        }
        /**
         * 設置群組id
         * @param p 群組id
         */
        public final void setGroupId(final String p) {
            groupId = p;
        }
        /**
         * 設置練習id
         * @param p 練習id
         */
        public final void setPraxisId(final String p) {
            praxisId = p;
        }
        /**
         * 設置類型
         * @param t 類型
         */
        public final void setType(final String t) {
            type = t;
        }
    }
}
