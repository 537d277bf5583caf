/*
 * Builds and queues HTTP requests for schools, classes, groups, students and score statistics, and
 * post-processes replies by request code. Each request method tags a ResponseHeader with a numeric
 * code and, where the reply handling needs it, a payload such as the school key, a ModifyParams, a
 * student query or a StudentKey. It then adds the request to the app-wide queue. onResponse
 * switches on that code to save groups through GroupManager under a class-wide lock, send local
 * broadcasts for added groups or edited profiles, write student lists to a cache file, or cache
 * score statistics. Many public methods only forward to addClass, modifyUser, queryUserGroups or
 * sendRelation, and a few requests pass the caller's listener straight through with codes
 * onResponse does not handle.
 */
package cn.soldalix.groups.extend.school.api;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.ipipa.android.framework.util.ConnectivityUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.extend.school.api.data.model.ClassParams;
import cn.soldalix.groups.extend.school.api.data.model.School;
import cn.soldalix.groups.logic.BaseLogic;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.ItemStatisticsResponse;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.ListenerAdapter;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.RequestHandle;

import com.android.volley.i;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 对应学校请求类
 */
public final class SchoolApi extends BaseLogic implements TransportResponse.ResponseListener {

    /**
     * Static, so one lock is shared by every SchoolApi instance; it serializes the
     * GroupManager.saveGroups calls made for the group codes in onResponse.
     */
    private static final ReentrantLock LOCK = new ReentrantLock();

    /**
     * Cache name for a student's score statistics, e.g. ("m1", "s9") gives "model_college_m1_s9";
     * onResponse passes the student id as the second value.
     */
    public static String modelCollegeName(String modelId, String userId) {
        return String.format("model_college_%1$s_%2$s", modelId, userId);
    }

    /**
     * Cache file name joined with dashes, e.g. ("k", "7", "c3") gives "k-7-c3". The 2054 reply
     * handling passes the query keywords as the first value, not a school key.
     */
    public static String fileName(String schoolKey, String userId, String groupId) {
        return String.format("%1$s-%2$s-%3$s", schoolKey, userId, groupId);
    }

    /**
     * 构造函数
     * <p/>
     * 
     * @param context
     *        {@link Context context}
     */
    public SchoolApi(Context context) {
        super(context);
    }


    /**
     * Uses code 2049, which onResponse treats as adding a group: it broadcasts ADD_GROUP and saves
     * the returned groups under schoolKey.
     */
    public final RequestHandle addGroupClass(ArrayList<ClassParams.PersonRecord> personRecordsList, String schoolKey, TransportResponse.ResponseListener listener) {
        return addClass(2049, personRecordsList, schoolKey, listener);
    }

    /**
     * The caller picks the code, so post-processing happens only when it is one of the group codes
     * in onResponse, such as 2049 or 2059. schoolKey rides only on the header, while the person
     * records are serialized to JSON with JsonHelper's Gson.
     */
    public final RequestHandle addClass(int requestId, ArrayList<ClassParams.PersonRecord> personRecordsList, String schoolKey, TransportResponse.ResponseListener listener) {
        ResponseHeader header = new ResponseHeader();
        header.setRequestId(requestId);
        header.setData(schoolKey);
        // method 1 = POST
        i request = new i(getContext(), 1, UrlBuilder.buildUrl("/rest/group/addClass.json"), JsonHelper.getGson().toJson(personRecordsList), header, new ListenerAdapter(this, listener), GroupResp.class);
        MGApp.getRequestQueue().add(request);
        return new RequestHandle(request);
    }

    /**
     * 查询所有学校
     *
     * @param listener 响应监听器
     * @return 请求句柄
     */
    public final RequestHandle queryAllSchools(TransportResponse.ResponseListener listener) {
        // Code 2058 has no case in onResponse, so the School reply is not saved or cached by this
        // class.
        ResponseHeader header = new ResponseHeader();
        header.setRequestId(2058);
        // method 0 = GET
        i request = new i(getContext(), 0, UrlBuilder.buildUrl("/rest/school/query/user/allschool.json"), null, header, new ListenerAdapter(this, listener), School.class);
        MGApp.getRequestQueue().add(request);
        return new RequestHandle(request);
    }

    /**
     * 查询用户所在的校区群组
     *
     * @param userId    用户id
     * @param listener  响应监听器
     * @return 请求句柄
     */
    public final RequestHandle queryCampusGroups(String userId, TransportResponse.ResponseListener listener) {
        ResponseHeader header = new ResponseHeader();
        header.setRequestId(2052);
        header.setData(userId);
        // The caller's listener is passed directly instead of a ListenerAdapter wrapping this
        // object, and code 2052 has no case in onResponse, so the userId placed on the header is
        // not read in this class.
        i request = new i(getContext(), 0, UrlBuilder.formatUrl("/rest/group/query/campus/%1$s.json", userId), null, header, listener, GroupResp.class);
        MGApp.getRequestQueue().add(request);
        return new RequestHandle(request);
    }


    /**
     * 模糊查询学校
     *
     * @param schoolKey 学校标识
     * @param regionId 区域id
     * @param lastUpdateTime 最后一次更新的时间
     * @param listener  响应监听器
     * @return 请求句柄
     */
    public final RequestHandle searchSchoolKeywords(String schoolKey, Long regionId, long lastUpdateTime, TransportResponse.ResponseListener listener) {
        // schoolKey here is the search text. It and regionId go both into the POSTed School body
        // and into a KeywordsQuery on the header, and lastUpdateTime is sent as ts. The listener
        // is passed directly, and code 2050 has no case in onResponse.
        ResponseHeader header = new ResponseHeader();
        header.setRequestId(2050);
        School.Value school = new School.Value();
        school.setKeywords(schoolKey);
        school.setRegionId(regionId);
        School postResponse = new School();
        postResponse.setValue(school);
        ClassParams.KeywordsQuery param = new ClassParams.KeywordsQuery();
        param.setRegionId(regionId);
        param.setKeywords(schoolKey);
        header.setData(param);
        i request = new i(getContext(), 1, UrlBuilder.formatUrl("/rest/school/query/keywords.json?ts=%1$d", lastUpdateTime), postResponse.toJson(), header, listener, School.class);
        MGApp.getRequestQueue().add(request);
        return new RequestHandle(request);
    }

    /**
     * 添加学校
     *
     * @param keywords  模糊查询关键字
     * @param regionId 区域id
     * @param name      名称
     * @param listener  响应监听器
     * @return 请求句柄
     */
    public final RequestHandle addSchool(String keywords, Long regionId, String name, TransportResponse.ResponseListener listener) {
        ResponseHeader header = new ResponseHeader();
        header.setRequestId(2048);
        School.Value school = new School.Value();
        school.setKeywords(keywords);
        school.setRegionId(regionId);
        school.setName(name);
        // The type is always "2" for schools added through this method.
        school.setType("2");

        School postResponse = new School();
        postResponse.setValue(school);
        i request = new i(getContext(), 1, UrlBuilder.buildUrl("/rest/school/addSchool.json"), postResponse.toJson(), header, new ListenerAdapter(this, listener), School.class);
        MGApp.getRequestQueue().add(request);
        return new RequestHandle(request);
    }

    /**
     * 查询孩子信息
     *  @param userId   用户id
     * @param personId 学生id
     * @param listener  响应监听器
     */
    public final RequestHandle queryChildren(String userId, String personId, TransportResponse.ResponseListener listener) {
        // personId selects the child in the URL, while userId goes on the header and becomes the
        // key under which onResponse saves the returned groups for code 2060.
        ResponseHeader header = new ResponseHeader();
        header.setRequestId(2060);
        header.setData(userId);
        i request = new i(getContext(), 0, UrlBuilder.formatUrl("/rest/group/child/%1$s.json", personId), null, header, new ListenerAdapter(this, listener), GroupResp.class);
        MGApp.getRequestQueue().add(request);
        return new RequestHandle(request);
    }

    /**
     * 查询学生信息
     *
     * @param userId    用户id
     * @param classId   班级id
     * @param type      type的类型
     * @param lastUpdateTime 最后一次更新的时间
     * @param keywords  模糊查询关键字
     * @param listener  响应监听器
     */
    public final RequestHandle queryStudents(String userId, String classId, String type, long lastUpdateTime, String keywords, TransportResponse.ResponseListener listener) {
        ResponseHeader header = new ResponseHeader();
        header.setRequestId(2054);
        // The keywords are not sent to the server; onResponse uses them, with userId and classId,
        // to name the cache directory and file for the returned student list.
        School.StudentQuery queryStudentHeader = new School.StudentQuery();
        queryStudentHeader.setUserId(userId);
        queryStudentHeader.setClassId(classId);
        queryStudentHeader.setKeywords(keywords);
        header.setData(queryStudentHeader);
        String uri = UrlBuilder.formatUrl("/rest/group/query/student/%1$s/%2$s.json?ts=%3$d",  userId, classId, lastUpdateTime);
        // type is appended only when non-empty; e.g. userId "7", classId "c3", ts 0 and type "4"
        // give a path ending in student/7/c3.json?ts=0&type=4, and with no type it ends at ts=0.
        if (!StringUtils.isEmpty(type)) {
            uri += "&type=" + type;
        }
        i request = new i(getContext(), 0, uri, null, header, new ListenerAdapter(this, listener), GroupResp.class);
        MGApp.getRequestQueue().add(request);
        return new RequestHandle(request);
    }

    /**
     * 查询用户群组
     *
     * @param schoolKey 学校标识
     * @param userId    用户id
     * @param keywords  模糊查询关键字
     * @param listener  响应监听器
     * @return 请求句柄
     */
    public final RequestHandle queryUserGroups(String schoolKey, String userId, String keywords, TransportResponse.ResponseListener listener) {
        ResponseHeader header = new ResponseHeader();
        header.setRequestId(2056);
        header.setData(schoolKey);
        // keywords fills the second path segment after userId, and schoolKey stays only on the
        // header as the key under which onResponse saves the returned groups for code 2056.
        i request = new i(getContext(), 0, UrlBuilder.formatUrl("/rest/group/query/user/%1$s/%2$s.json", userId, keywords), null, header, new ListenerAdapter(this, listener), GroupResp.class);
        MGApp.getRequestQueue().add(request);
        return new RequestHandle(request);
    }

    /**
     * 通过查询班级信息
     *
     * @param schoolKey 学校标识
     * @param groupNumber 群组编号
     * @param classNumber 班级编号
     * @param content   查询内容
     * @param listener  响应监听器
     */
    public final RequestHandle queryClasses(String schoolKey, String groupNumber, String classNumber, String content, TransportResponse.ResponseListener listener) {

        // Empty groupNumber, classNumber or content values are left unset rather than sent. The
        // single query is wrapped in a one-element list, so the body is a JSON array. No header
        // data is set, and the listener is passed directly.
        ClassParams.ClassQuery queryClassRequest = new ClassParams.ClassQuery();
        queryClassRequest.setSchoolKey(schoolKey);
        if (!StringUtils.isEmpty(groupNumber)) {
            queryClassRequest.setGroupNumber(groupNumber);
        }
        if (!StringUtils.isEmpty(classNumber)) {
            queryClassRequest.setClassNumber(classNumber);
        }
        if (!StringUtils.isEmpty(content)) {
            queryClassRequest.setContent(content);
        }

        ArrayList<ClassParams.ClassQuery> querykey = new ArrayList<ClassParams.ClassQuery>();
        querykey.add(queryClassRequest);
        ResponseHeader header = new ResponseHeader();
        header.setRequestId(2051);
        i request = new i(getContext(), 1, UrlBuilder.buildUrl("/rest/group/queryClass.json"), JsonHelper.getGson().toJson(querykey), header, listener, GroupResp.class);
        MGApp.getRequestQueue().add(request);
        return new RequestHandle(request);
    }

    /**
     * 加入班级
     *
     * @param personRecordsList 个人信息
     * @param schoolKey 学校标识
     * @param listener  响应监听器
     */
    public final RequestHandle joinClass(ArrayList<ClassParams.PersonRecord> personRecordsList, String schoolKey, TransportResponse.ResponseListener listener) {
        // Code 2053 is handled in onResponse like 2049: an ADD_GROUP broadcast, then a save of the
        // returned groups under schoolKey.
        ResponseHeader header = new ResponseHeader();
        header.setRequestId(2053);
        header.setData(schoolKey);
        i request = new i(getContext(), 1, UrlBuilder.buildUrl("/rest/group/apply/joinClass.json"), JsonHelper.getGson().toJson(personRecordsList), header, new ListenerAdapter(this, listener), GroupResp.class);
        MGApp.getRequestQueue().add(request);
        return new RequestHandle(request);
    }

    /**
     * 修改用户信息
     *
     * @param personRecordsList 个人信息
     * @param role      角色
     * @param schoolKey 学校标识
     * @param listener  响应监听器
     */
    public final RequestHandle modifyUser(ArrayList<ClassParams.PersonRecord> personRecordsList, String role, String schoolKey, TransportResponse.ResponseListener listener) {
        ResponseHeader header = new ResponseHeader();
        header.setRequestId(2055);
        // role and schoolKey travel to onResponse in a ModifyParams, role first and school key
        // second; role "16" makes the group save use the parent flag 1.
        ModifyParams params = new ModifyParams();
        params.setFirstValue(role);
        params.setSecondValue(schoolKey);
        header.setData(params);
        i request = new i(getContext(), 1, UrlBuilder.buildUrl("/rest/group/modify/user.json"), JsonHelper.getGson().toJson(personRecordsList), header, new ListenerAdapter(this, listener), GroupResp.class);
        MGApp.getRequestQueue().add(request);
        return new RequestHandle(request);
    }

    /**
     * Two-value holder read back in onResponse for code 2055: firstValue is the role and
     * secondValue the school key.
     */
    public final class ModifyParams {
        private String firstValue;
        private String secondValue;

        public final String getFirstValue() {
            return firstValue;
        }

        public final void setFirstValue(String firstValue) {
            this.firstValue = firstValue;
        }

        public final String getSecondValue() {
            return secondValue;
        }

        public final void setSecondValue(String secondValue) {
            this.secondValue = secondValue;
        }
    }

    @Override
    public final void onResponse(TransportResponse response) {
        ResponseHeader header = response.getHeader();
        GroupResp resp;
        String key;
        int requestId = header.getRequestId();
        // Each case casts what its request method put on the header, so a header payload's type
        // must match the code it was sent with; codes without a case are ignored.
        switch (requestId) {
            case 2055:
            case 2053:
            case 2056:
            case 2049:
            case 2059:
                // Group-changing codes: a null reply or a code other than 1 does nothing.
                resp = (GroupResp) response.getData();
                if (resp != null) {
                    if (resp.getCode() == 1) {
                        Intent intent = null;
                        // For an added class or a join, the ADD_GROUP intent is sent even when no
                        // group came back; group_id is added only when the first returned group
                        // has type "1" and a non-null id.
                        if (requestId == 2049 || requestId == 2053) {
                            //广播群组信息
                            List<GroupInfo2> gList = resp.getGroups();
                            intent = new Intent("cn.soldalix.hn.yhqjyj.action.ADD_GROUP");
                            if (gList != null && !gList.isEmpty()) {
                                GroupInfo2 gi = gList.get(0);
                                if ("1".equals(gi.getType()) && gi.getId() != null) {
                                    intent.putExtra("group_id", String.valueOf(gi.getId()));
                                }
                            }
                        }

                        if (requestId == 2055) {
                            //广播个人信息
                            intent = new Intent("cn.soldalix.hn.yhqjyj.action.EDIT_PERSON_INFO");
                        }

                        // Only 2049, 2053 and 2055 create an intent, so 2056 and 2059 broadcast
                        // nothing. Delivery goes through the LocalBroadcastManager of the
                        // application context, so it stays inside this app's process.
                        if (intent != null) {
                            LocalBroadcastManager.getInstance(getContext().getApplicationContext()).sendBroadcast(intent);
                        }


                        boolean isParentRole = false;
                        final String role;
                        String schoolKey;
                        // For 2055 the school key and role come from ModifyParams, and role "16"
                        // sets the parent flag; every other group code carries the school key
                        // itself as the header data.
                        if (requestId == 2055) {
                            ModifyParams param = (ModifyParams) header.getData();
                            schoolKey = param.getSecondValue();
                            role = param.getFirstValue();
                            if ("16".equals(role)) {
                                isParentRole = true;
                            }
                        } else {
                            schoolKey = (String) header.getData();
                            role = null;
                        }

                        boolean flag = false;
                        try {
                            // saveGroups runs under LOCK so saves started from any SchoolApi
                            // instance do not interleave; unlock is in finally so a failing save
                            // still releases it.
                            LOCK.lock();
                            flag = GroupManager.saveGroups(getContext(), resp, schoolKey, false, isParentRole ? 1 : 0);
                        } finally {
                            LOCK.unlock();
                        }

                        // Listeners are told of changes only when saveGroups reports true, and
                        // this call runs after the lock is released.
                        if (flag) {
                            GroupManager.onGroupsChanged(getContext(), resp);
                        }
                    }
                }
                break;
            case 2054:
                resp = (GroupResp) response.getData();
                if (resp != null) {
                    if (resp.getCode() == 1) {
                        List<UserInfo2> studentList = resp.getUsers();
                        if (studentList != null && !studentList.isEmpty()) {
                            // Only a successful reply with at least one user is written. For
                            // example, keywords "k", userId "7" and classId "c3" write the raw
                            // JSON to file "k-7-c3" in the cache directory for "k".
                            School.StudentQuery queryStudentHeader = (School.StudentQuery) header.getData();
                            String userId = queryStudentHeader.getUserId();
                            String classNumber = queryStudentHeader.getClassId();
                            String content = queryStudentHeader.getKeywords();
                            String name = fileName(content, userId, classNumber);
                            key = resp.getJson();
                            // 将返回内容写入缓存文件
                            File cacheFile = new File(CacheHelper.getCacheDir(getContext(), content), name);
                            BufferedWriter writer = null;
                            try {
                                // false opens the file for overwrite, so each reply replaces the
                                // previous list; a write failure is logged, and the writer is
                                // closed quietly in every case.
                                FileWriter fileWriter = new FileWriter(cacheFile, false);
                                writer = new BufferedWriter(fileWriter);
                                writer.write(key);
                                writer.flush();
                            } catch (Exception e) {
                                AppLogger.logError("Utility", "saveContentToCache error", e);
                            } finally {
                                ConnectivityUtils.closeQuietly(writer);
                            }
                        }
                    }
                }
                break;
            case 2060:
                resp = (GroupResp) response.getData();
                if (resp != null) {
                    if (resp.getCode() == 1) {
                        // The header holds the user id from queryChildren, used here as the save
                        // key with parent flag 0; this save does not take LOCK and does not call
                        // onGroupsChanged.
                        key = (String) header.getData();
                        GroupManager.saveGroups(getContext(), resp, key, false, 0);
                    }
                }
                break;
            case 2061:
                //个人成绩
                ItemStatisticsResponse categoryItemResp = (ItemStatisticsResponse) response.getData();
                if (categoryItemResp != null) {
                    if (categoryItemResp.getCode() == 1) {
                        // The StudentKey from queryStudentStatistics gives the cache scope
                        // (userId) and the name built by modelCollegeName(modelId, studentId);
                        // only code 1 replies are stored.
                        ItemStatisticsResponse.StudentKey studentKey = (ItemStatisticsResponse.StudentKey) header.getData();
                        String userId = studentKey.getUserId();
                        String modelId = studentKey.getModelId();
                        String studentId = studentKey.getStudentId();

                        String name = modelCollegeName(modelId, studentId);

                        CacheHelper.saveCache(getContext(), userId, name, categoryItemResp);
                    }
                }
                break;
        }
    }

    /**
     * 查询学生的成绩统计数据(某个学生的)
     * @param userId 用户id
     * @param modelId 子id
     * @param studentId 学生id
     * @param listener 响应监听器
     * @return 请求句柄
     */
    public final RequestHandle queryStudentStatistics(String userId, String modelId, String studentId, TransportResponse.ResponseListener listener) {
        // Code 2061 makes onResponse cache the reply under the user id; modelId and studentId form
        // both the URL path and the cache name.
        ResponseHeader header = new ResponseHeader();
        header.setRequestId(2061);

        ItemStatisticsResponse.StudentKey studentKey = new ItemStatisticsResponse.StudentKey();
        studentKey.setUserId(userId);
        studentKey.setModelId(modelId);
        studentKey.setStudentId(studentId);

        header.setData(studentKey);
        i request = new i(getContext(), 0, UrlBuilder.formatUrl("/rest/evaluation/statistic/category/%1$s/%2$s.json", modelId, studentId), null, header,
                new ListenerAdapter(this, listener), ItemStatisticsResponse.class);
        MGApp.getRequestQueue().add(request);
        return new RequestHandle(request);
    }

    /**
     * E.g. ("7", "g1", "4") gives "relations_7_g1_4".
     */
    public static String getRelationsCacheKey(String userId, String groupNumber, String type) {
        return String.format("relations_%1$s_%2$s_%3$s", userId, groupNumber, type);
    }

    /**
     * The members of one type of a group changed since ts (code 2054), kept in the cache under
     * getRelationsCacheKey.
     */
    public final RequestHandle queryRelations(String groupNumber, String type, String keywords, long ts, String userId,
            TransportResponse.ResponseListener listener) {
        // type is always in the query string here, unlike queryStudents. Non-null keywords are
        // URI-encoded into key, so an empty string still adds "&key=".
        String url = UrlBuilder.formatUrl("/rest/group/query/student/%1$s/%2$s.json?ts=%3$d&type=%4$s", userId,
                groupNumber, ts, type);
        if (keywords != null) {
            url = url + "&key=" + android.net.Uri.encode(keywords);
        }
        return sendCached(2054, 0, url, null, groupNumber, userId, getRelationsCacheKey(userId, groupNumber, type),
                listener, GroupResp.class);
    }

    /**
     * The members of a group (code 280).
     */
    public final RequestHandle loadMembers(String userId, String groupNumber, TransportResponse.ResponseListener listener) {
        // Goes through send rather than a header built here; code 280 has no case in onResponse.
        return send(280, 0, UrlBuilder.formatUrl("/rest/group/query/member/%1$s.json?userId=%2$s", groupNumber, userId),
                null, groupNumber, listener, GroupResp.class);
    }

    /**
     * A member's details and groups (code 2056, as queryUserGroups); the groups are stored for the
     * user.
     */
    public final RequestHandle loadStudentInfo(String userId, String groupNumber, String personId,
            TransportResponse.ResponseListener listener) {
        // Sends userId as both the school key and the user id, and personId as the second path
        // segment, so onResponse saves the returned groups under the user id.
        return queryUserGroups(userId, userId, personId, listener);
    }

    public final RequestHandle queryMember(String userId, String groupId, String personId,
            TransportResponse.ResponseListener listener) {
        // Issues the same request as loadStudentInfo.
        return queryUserGroups(userId, userId, personId, listener);
    }

    /**
     * Adds people to groups (code 2057, as sendRelation).
     */
    public final void addPersons(ArrayList<ClassParams.PersonRecord> persons, String schoolKey,
            TransportResponse.ResponseListener listener) {
        // Forwards to sendRelation, so no RequestHandle is returned.
        sendRelation(persons, schoolKey, listener);
    }

    public final void submitPersons(ArrayList<ClassParams.PersonRecord> persons, String schoolKey,
            TransportResponse.ResponseListener listener) {
        sendRelation(persons, schoolKey, listener);
    }

    /**
     * Changes members' details in their role (code 2055, as modifyUser).
     */
    public final RequestHandle submitPersonRecords(ArrayList<ClassParams.PersonRecord> persons, String role,
            String schoolKey, TransportResponse.ResponseListener listener) {
        // This and the three methods below forward unchanged to modifyUser, so on success
        // onResponse broadcasts EDIT_PERSON_INFO and saves groups.
        return modifyUser(persons, role, schoolKey, listener);
    }

    public final RequestHandle savePersonRecords(ArrayList<ClassParams.PersonRecord> persons, String role,
            String schoolKey, TransportResponse.ResponseListener listener) {
        return modifyUser(persons, role, schoolKey, listener);
    }

    public final RequestHandle updateMembers(ArrayList<ClassParams.PersonRecord> persons, String role, String schoolKey,
            TransportResponse.ResponseListener listener) {
        return modifyUser(persons, role, schoolKey, listener);
    }

    public final RequestHandle submitStudentInfo(ArrayList<ClassParams.PersonRecord> persons, String role,
            String schoolKey, TransportResponse.ResponseListener listener) {
        return modifyUser(persons, role, schoolKey, listener);
    }

    /**
     * Adds or changes people with the caller's code (as addClass).
     */
    public final RequestHandle updatePersonRecords(int requestId, ArrayList<ClassParams.PersonRecord> persons,
            String schoolKey, TransportResponse.ResponseListener listener) {
        // The code is passed through to addClass, so only codes in onResponse's group case are
        // post-processed.
        return addClass(requestId, persons, schoolKey, listener);
    }

    /**
     * The records are wrapped in a Relation object before serializing, unlike addClass and
     * joinClass, which send the bare list. The method returns nothing, and code 2057 has no case
     * in onResponse.
     */
    public final void sendRelation(ArrayList<ClassParams.PersonRecord> personRecordsList, String schoolKey, TransportResponse.ResponseListener listener) {
        ResponseHeader header = new ResponseHeader();
        header.setRequestId(2057);
        header.setData(schoolKey);
        ClassParams.Relation prHeader = new ClassParams.Relation();
        prHeader.setPersonRecords(personRecordsList);
        i request = new i(getContext(), 1, UrlBuilder.buildUrl("/rest/group/relation.json"), JsonHelper.getGson().toJson(prHeader), header, new ListenerAdapter(this, listener), GroupResp.class);
        MGApp.getRequestQueue().add(request);
    }

}
