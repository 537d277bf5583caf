/*
 * Sends client-management requests to the CRM and group REST endpoints and stores what their
 * replies return. Each request method builds a ResponseHeader with its own numeric code and a
 * payload, which is a user id string, a ClientMemberParams or a ClientListQuery. It adds the built
 * object to MGApp's request queue with a ListenerAdapter around this manager and the caller's
 * listener. When a reply arrives, onResponse switches on that same code and casts the payload back
 * to the type the request stored. For replies with code 1 it saves groups through GroupManager,
 * writes the cache under keys from the build*Key helpers, or sends a local broadcast, so a
 * request's code and payload type must stay in step with its case.
 */
package cn.soldalix.groups.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import cn.ipipa.android.framework.util.PreferenceUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.http.base.ListenerAdapter;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.logic.transport.data.ClientModifyRequest;
import cn.soldalix.groups.logic.transport.data.CommonResponse;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MediaResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.RelationBundle;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.RequestHandle;

import java.util.ArrayList;

/**
 * Holds no fields of its own; each request carries what its reply handler needs in the header
 * payload, so separate instances can send requests and handle their replies.
 */
public final class CrmManager extends BaseLogic implements TransportResponse.ResponseListener {

    /**
     * Action of the local broadcast sent after a successful exitClient reply; a receiver has to
     * register for this exact string through registerLocalReceiver.
     */
    private static final String ACTION_EXIT_CLIENT = "cn.soldalix.hn.yhqjyj.action.EXIT_CLIENT";

    /**
     * Extra key under which that broadcast carries the group number read back from the request's
     * ClientMemberParams.
     */
    private static final String EXTRA_GROUP_NUMBER = "group_number";

    /**
     * 构造函数
     *
     * @param context 上下文对象
     */
    public CrmManager(Context context) {
        super(context);
    }

    /**
     * 退出客户或群
     *
     * @param clientId    客户ID
     * @param groupNumber 群号
     * @param userId      用户Id
     * @param listener    应答监听器
     */
    public void exitClient(String clientId, String groupNumber, String userId, ResponseListener listener) {
        ResponseHeader header = new ResponseHeader();
        // Code 3845 routes the reply to the exitClient case of onResponse, which takes the group
        // number for the broadcast from this payload.
        header.setCode(3845);

        ClientMemberParams params = new ClientMemberParams();
        params.setGroupId(groupNumber);
        params.setUserId(userId);
        header.setPayload(params);

        // The exit is sent as a one-entry relation list to the same endpoint addClientMember posts
        // to, with the member's status set to "d".
        ArrayList<UserInfo2> members = new ArrayList<UserInfo2>(1);
        UserInfo2 user = new UserInfo2();
        user.setStatus("d");
        // A clientId that is not a decimal long, such as "abc" or null, is only logged, and the
        // request is still queued with the id left as UserInfo2 holds it.
        try {
            user.setId(Long.parseLong(clientId));
        } catch (Exception e) {
            AppLogger.error("CRMManager", "exitClient parseLong error", e);
        }
        user.setGroupId(groupNumber);
        members.add(user);

        RelationBundle relationBundle = new RelationBundle();
        relationBundle.setRelations(members);

        // The body is the Gson JSON of the RelationBundle and method 1 is a POST; the caller gets
        // no RequestHandle for this request.
        com.android.volley.i r = new com.android.volley.i(getContext(), 1 /* POST */,
                UrlBuilder.buildUrl("/rest/crm/add/client/member.json"), JsonHelper.getGson().toJson(relationBundle),
                header, new ListenerAdapter(this, listener), CommonResponse.class);
        MGApp.getRequestQueue().add(r);
    }

    /**
     * 添加客户的群成员
     *
     * @param clientMembers 群成员
     * @param groupNumber   群号
     * @param userId        用户id
     * @param listener      应答监听器
     */
    public void addClientMember(ArrayList<UserInfo2> clientMembers, String groupNumber,
                                String userId, ResponseListener listener) {
        ResponseHeader header = new ResponseHeader();
        // onResponse has no case for 3844, so this manager stores nothing for the reply; the
        // members list goes into both the payload and the posted relations.
        header.setCode(3844);

        ClientMemberParams params = new ClientMemberParams();
        params.setGroupId(groupNumber);
        params.setUserId(userId);
        params.setMembers(clientMembers);
        header.setPayload(params);

        RelationBundle relationBundle = new RelationBundle();
        relationBundle.setRelations(clientMembers);

        com.android.volley.i r = new com.android.volley.i(getContext(), 1 /* POST */,
                UrlBuilder.buildUrl("/rest/crm/add/client/member.json"), JsonHelper.getGson().toJson(relationBundle),
                header, new ListenerAdapter(this, listener), CommonResponse.class);
        MGApp.getRequestQueue().add(r);
    }

    /**
     * 查询客户的群成员
     *
     * @param groupNumber 群号
     * @param userId      用户
     * @param listener    响应监听器
     * @return 本次请求的句柄, 参见 {@link RequestHandle}
     */
    public RequestHandle queryGroupUsers(String groupNumber, String userId, ResponseListener listener) {
        ResponseHeader header = new ResponseHeader();
        // On success the 3842 case caches the reply under buildContactsKey(userId, groupNumber),
        // which is why both values are kept in the payload.
        header.setCode(3842);

        ClientMemberParams params = new ClientMemberParams();
        params.setGroupId(groupNumber);
        params.setUserId(userId);
        header.setPayload(params);

        // The group number fills the %1$s path slot; userType=5 is always sent.
        String url = UrlBuilder.formatUrl("/rest/group/queryGroupUsers/%1$s.json?userType=5", groupNumber);
        ListenerAdapter l = new ListenerAdapter(this, listener);
        com.android.volley.i r = new com.android.volley.i(getContext(), 0 /* GET */,
                url, null, header, l, CommonResponse.class);
        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    /**
     * 更新客户或群.
     *
     * @param info        需要更新客户或群的信息
     * @param userId      执行操作的用户Id
     * @param listener    请求的回调监听器
     */
    public void updateClientInfo(GroupInfo2 info, String userId, ResponseListener listener) {
        // Delegates to GroupManager.updateGroup with code 3841 and a ListenerAdapter around this
        // manager, so the reply reaches the 3841 case of onResponse, which reads the header
        // payload as a String user id.
        GroupManager manager = new GroupManager(getContext());
        manager.updateGroup(3841, info, userId,
                new ListenerAdapter(this, listener));
    }

    /**
     * 修改客户的状态
     *
     * @param clientId 客户的id
     * @param userId   用户id
     * @param listener 请求的回调监听器
     */
    public void modifyClientStatus(String clientId, String userId, ResponseListener listener) {
        ResponseHeader header = new ResponseHeader();
        header.setCode(3848);

        ClientMemberParams params = new ClientMemberParams();
        // Only the user id goes into the payload, which is all the shared 3843/3848 case reads.
        params.setUserId(userId);
        header.setPayload(params);

        ClientModifyRequest request = new ClientModifyRequest();
        GroupInfo2 info = new GroupInfo2();
        // Unlike exitClient, parsing is not guarded: a non-numeric or null clientId throws
        // NumberFormatException out of this method before anything is queued.
        info.setId(Long.parseLong(clientId));
        // The client is sent as a one-entry list with status "d" to the modify endpoint.
        info.setStatus("d");
        ArrayList<GroupInfo2> clients = new ArrayList<GroupInfo2>(1);
        clients.add(info);
        request.setClients(clients);

        com.android.volley.i r = new com.android.volley.i(getContext(), 1 /* POST */,
                UrlBuilder.buildUrl("/rest/crm/modify/client.json"), JsonHelper.getGson().toJson(request),
                header, new ListenerAdapter(this, listener), CommonResponse.class);
        MGApp.getRequestQueue().add(r);
    }

    /**
     * 修改客户信息
     *
     * @param metaDatas   元数据数组
     * @param groupNumber 群号
     * @param userId      用户Id
     * @param listener    应答监听器
     */
    public void updateClientMembers(ArrayList<MetaData> metaDatas, String groupNumber,
                                    String userId, ResponseListener listener) {
        ResponseHeader header = new ResponseHeader();
        // Posts to the same modify endpoint as modifyClientStatus but with metadata in the bundle;
        // its reply is handled in the same case, 3843 with 3848, which saves groups for the
        // payload's user id.
        header.setCode(3843);

        ClientMemberParams params = new ClientMemberParams();
        params.setGroupId(groupNumber);
        params.setUserId(userId);
        header.setPayload(params);

        RelationBundle relationBundle = new RelationBundle();
        relationBundle.setMetaDatas(metaDatas);

        com.android.volley.i r = new com.android.volley.i(getContext(), 1 /* POST */,
                UrlBuilder.buildUrl("/rest/crm/modify/client.json"), JsonHelper.getGson().toJson(relationBundle),
                header, new ListenerAdapter(this, listener), CommonResponse.class);
        MGApp.getRequestQueue().add(r);
    }

    /**
     * 查询客户详情的概述信息
     *
     * @param clientId 客户或群的id
     * @param userId   用户id
     * @param listener 请求的回调监听器
     * @return 本次请求的句柄, 参见 {@link RequestHandle}
     */
    public RequestHandle queryClientSummary(String clientId, String userId, ResponseListener listener) {
        ResponseHeader header = new ResponseHeader();
        header.setCode(3847);
        // The payload is the bare user id string because the 3847 case casts it straight to
        // String.
        header.setPayload(userId);

        // The client id fills the single path slot.
        String url = UrlBuilder.formatUrl("/rest/crm/query/client/%1$s.json", clientId);
        com.android.volley.i r = new com.android.volley.i(getContext(),
                0 /* GET */, url, null, header, new ListenerAdapter(this, listener), CommonResponse.class);
        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    /**
     * 查询账户下的客户
     *
     * @param userId   用户id
     * @param listener 请求的回调监听器
     * @return 本次请求的句柄, 参见 {@link RequestHandle}
     */
    public RequestHandle queryClients(String userId, ResponseListener listener) {
        ResponseHeader header = new ResponseHeader();
        header.setCode(3840);
        // On success the 3840 case saves the groups for this user id with true as the fourth
        // saveGroupResp argument, where the 3841, 3843, 3847 and 3848 cases pass false.
        header.setPayload(userId);

        com.android.volley.i r = new com.android.volley.i(getContext(), 0 /* GET */,
                UrlBuilder.buildUrl("/rest/crm/query/client.json"), null, header,
                new ListenerAdapter(this, listener), CommonResponse.class);
        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    /**
     * 查询账户下客户的列表
     *
     * @param userId   用户id
     * @param ts       最后一次同步的时间戳
     * @param type     查询类型
     * @param listener 请求的回调监听器 {@link TransportResponse}
     * @return 本次请求的句柄, 参见 {@link RequestHandle}
     */
    public RequestHandle queryClientList(String userId, Long ts, String type, ResponseListener listener) {
        ResponseHeader header = new ResponseHeader();
        header.setCode(3846);

        ClientListQuery r = new ClientListQuery();
        // The query type is kept in the groupId field; onResponse uses it as the owner passed to
        // saveGroupResp and as the preferences domain for the stored timestamp.
        r.setGroupId(type);
        r.setUserId(userId);
        r.setTimestamp(ts);
        header.setPayload(r);

        // userId fills the path slot and ts the ts query parameter.
        String url = UrlBuilder.formatUrl("/rest/crm/query/client/list/%1$s.json?ts=%2$d", userId, ts);
        com.android.volley.i r2 = new com.android.volley.i(getContext(), 0 /* GET */,
                url, null, header, new ListenerAdapter(this, listener), CommonResponse.class);
        MGApp.getRequestQueue().add(r2);
        return new RequestHandle(r2);
    }

    /**
     * 查询客户详细信息
     *
     * @param type     查询类型
     * @param clientId 客户或群id
     * @param userId   用户id
     * @param listener 请求的回调监听器 {@link TransportResponse}
     * @return 本次请求的句柄, 参见 {@link RequestHandle}
     */
    public RequestHandle queryClientDetail(String type, String clientId, String userId, ResponseListener listener) {
        ResponseHeader header = new ResponseHeader();
        // The client id is kept in the payload's groupId field because the 3849 case builds its
        // cache key from it.
        header.setCode(3849);

        ClientMemberParams params = new ClientMemberParams();
        params.setUserId(userId);
        params.setGroupId(clientId);
        header.setPayload(params);

        // type fills the first path segment and clientId the second; the reply is parsed as
        // MediaResp, not CommonResponse.
        String url = UrlBuilder.formatUrl("/rest/crm/query/client/%1$s/%2$s.json", type, clientId);
        com.android.volley.i r = new com.android.volley.i(getContext(), 0 /* GET */,
                url, null, header, new ListenerAdapter(this, listener), MediaResp.class);
        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    /**
     * 查询合同列表
     *
     * @param groupNumber 群号
     * @param userId      用户Id
     * @param listener    应答监听器
     * @return 本次请求的句柄, 参见 {@link RequestHandle}
     */
    public RequestHandle queryContractList(String groupNumber, String userId, ResponseListener listener) {
        ResponseHeader header = new ResponseHeader();
        // On success the 3850 case caches the ResourceListResponse under
        // buildTemplatesKey(groupNumber, userId).
        header.setCode(3850);

        ClientMemberParams params = new ClientMemberParams();
        params.setUserId(userId);
        params.setGroupId(groupNumber);
        header.setPayload(params);

        String url = UrlBuilder.formatUrl("/rest/crm/contract/query/list.json?groupId=%1$s", groupNumber);
        com.android.volley.i r = new com.android.volley.i(getContext(), 0 /* GET */,
                url, null, header, new ListenerAdapter(this, listener), ResourceListResponse.class);
        MGApp.getRequestQueue().add(r);
        return new RequestHandle(r);
    }

    @Override
    public void onResponse(TransportResponse response) {
        // Every case returns early when the data is null or its code is not 1, so a failed reply
        // leaves local data untouched; codes with no case, such as 3844, do nothing.
        ResponseHeader header = response.getHeader();
        Context context = getContext();
        switch (header.getCode()) {
            case 3840: { // queryClients
                GroupResp r = (GroupResp) response.getData();
                if (r == null || r.getCode() != 1) {
                    return;
                }
                // queryClients stored the user id string itself as payload, so it is cast back
                // directly.
                String userId = (String) header.getPayload();
                GroupManager.saveGroupResp(context, r, userId, true, 1);
                break;
            }
            case 3842: { // queryGroupUsers
                GroupResp r = (GroupResp) response.getData();
                if (r == null || r.getCode() != 1) {
                    return;
                }
                ClientMemberParams params = (ClientMemberParams) header.getPayload();
                String userId = params.getUserId();
                String groupNumber = params.getGroupId();
                // The key must match what readers of the contacts cache build with
                // buildContactsKey.
                CacheHelper.saveCache(context, userId, buildContactsKey(userId, groupNumber), r);
                break;
            }
            // Both codes carry a ClientMemberParams payload and need only its user id to save the
            // returned groups.
            case 3843: // updateClientMembers
            case 3848: { // modifyClientStatus
                GroupResp r = (GroupResp) response.getData();
                if (r == null || r.getCode() != 1) {
                    return;
                }
                ClientMemberParams params = (ClientMemberParams) header.getPayload();
                String userId = params.getUserId();
                GroupManager.saveGroupResp(context, r, userId, false, 1);
                break;
            }
            case 3841: { // updateClientInfo
                GroupResp r = (GroupResp) response.getData();
                if (r == null || r.getCode() != 1) {
                    return;
                }
                // The 3841 header is built by GroupManager.updateGroup, and its payload is read
                // here as the user id string.
                String userId = (String) header.getPayload();
                GroupManager.saveGroupResp(context, r, userId, false, 1);
                break;
            }
            case 3846: { // queryClientList
                GroupResp r = (GroupResp) response.getData();
                if (r == null || r.getCode() != 1) {
                    return;
                }
                ClientListQuery g = (ClientListQuery) header.getPayload();
                Long ts = g.getTimestamp();
                String domain = g.getGroupId();
                // A null or non-positive timestamp marks a first load: ts null or 0 gives isInit
                // true, ts 5 gives false.
                boolean isInit = ts == null || ts < 1;
                boolean isSuccess = GroupManager.saveGroupResp(context, r, domain, isInit, 1);
                // The stored timestamp only advances when saveGroupResp reports success, so a
                // failed save makes the next query resend the old ts.
                if (isSuccess) {
                    String userId = g.getUserId();
                    // The server's ts replaces the request's; a null one is stored as 0, so the
                    // next query is again an initial load. With userId "u1" the key is "ts_u1"
                    // inside the prefs of this type's domain.
                    ts = r.getTs();
                    SharedPreferences.Editor editor = UserPrefs.getPrefs(context, domain).edit();
                    editor.putLong(String.format("ts_%s", userId), ts == null ? 0L : ts);
                    PreferenceUtils.commit(editor);
                }
                break;
            }
            case 3849: { // queryClientDetail
                MediaResp r = (MediaResp) response.getData();
                if (r == null || r.getCode() != 1) {
                    return;
                }
                ClientMemberParams params = (ClientMemberParams) header.getPayload();
                String userId = params.getUserId();
                // The cache key uses the client id kept in the payload's groupId field.
                CacheHelper.saveCache(context, userId, buildRecentKey(params.getGroupId(), userId), r);
                break;
            }
            case 3847: { // queryClientSummary
                GroupResp r = (GroupResp) response.getData();
                if (r == null || r.getCode() != 1) {
                    return;
                }
                String userId = (String) header.getPayload();
                GroupManager.saveGroupResp(context, r, userId, false, 1);
                break;
            }
            case 3845: { // exitClient
                CommonResponse r = (CommonResponse) response.getData();
                if (r == null || r.getCode() != 1) {
                    return;
                }
                // Success is announced through LocalBroadcastManager, so only receivers registered
                // in this process see it.
                Intent intent = new Intent(ACTION_EXIT_CLIENT);
                intent.putExtra(EXTRA_GROUP_NUMBER, ((ClientMemberParams) header.getPayload()).getGroupId());
                sendLocalBroadcast(context, intent);
                break;
            }
            case 3850: { // queryContractList
                ResourceListResponse r = (ResourceListResponse) response.getData();
                if (r == null || r.getCode() != 1) {
                    return;
                }
                ClientMemberParams arguments = (ClientMemberParams) header.getPayload();
                String userId = arguments.getUserId();
                String groupId = arguments.getGroupId();
                // groupId here is the group number queryContractList was called with.
                CacheHelper.saveCache(context, userId, buildTemplatesKey(groupId, userId), r);
                break;
            }
        }
    }

    /**
     * 构建合同模板缓存的key.
     *
     * @param groupId 群号
     * @param userId  用户ID
     * @return 本地缓存的key
     */
    public static String buildTemplatesKey(String groupId, String userId) {
        // userId comes first in the key although it is the second parameter: groupId "g1" and
        // userId "u1" give contract_templates_u1_g1.
        return String.format("contract_templates_%1$s_%2$s", userId, groupId);
    }

    /**
     * 构建查询通讯录的缓存的key.
     *
     * @param userId      用户ID
     * @param groupNumber 群号
     * @return 本地缓存的key
     */
    public static String buildContactsKey(String userId, String groupNumber) {
        // userId "u1" and groupNumber "g1" give u1_g1_contacts; readers must build the key with
        // the same method and argument order.
        return String.format("%s_%s_contacts", userId, groupNumber);
    }

    /**
     * 构建查询客户详情缓存的key.
     *
     * @param clientId 客户ID
     * @param userId   用户ID
     * @return 本地缓存的key
     */
    public static String buildRecentKey(String clientId, String userId) {
        // buildRecentKey("c1", "u1") gives crm_recent_u1_c1, again with the user id first.
        return String.format("crm_recent_%1$s_%2$s", userId, clientId);
    }

    /**
     * Goes through the application context so sending, registering and unregistering reach the
     * same LocalBroadcastManager whatever context a caller passes.
     */
    public static void sendLocalBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static void registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // A receiver registered here, for example for the exit-client action, should later be
        // removed with unregisterLocalReceiver.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
    }

    /**
     * 查询客户列表的请求参数
     */
    public final class ClientListQuery {
        /**
         * 群号
         */
        private String groupId;

        /**
         * 用户ID
         */
        private String userId;

        /**
         * 时间戳
         */
        private Long timestamp;

        /**
         * 获取群号
         */
        public String getGroupId() {
            return groupId;
        }

        /**
         * 设置群号
         */
        public void setGroupId(String groupId) {
            // For queryClientList this holds the query type, not a group number.
            this.groupId = groupId;
        }

        /**
         * 获取用户ID
         */
        public String getUserId() {
            return userId;
        }

        /**
         * 设置用户ID
         */
        public void setUserId(String userId) {
            this.userId = userId;
        }

        /**
         * 获取最后的时间戳
         */
        public Long getTimestamp() {
            return timestamp;
        }

        /**
         * 设置最后时间戳
         */
        public void setTimestamp(Long timestamp) {
            // May be null; onResponse treats null like any timestamp below 1.
            this.timestamp = timestamp;
        }
    }

    /**
     * 客户及群成员相关请求的参数
     */
    public final class ClientMemberParams {
        /**
         * 群号
         */
        private String groupId;

        /**
         * 用户ID
         */
        private String userId;

        /**
         * Set only by addClientMember; stays null for every other request.
         */
        private ArrayList<UserInfo2> members;

        /**
         * 获取群号
         */
        public String getGroupId() {
            return groupId;
        }

        /**
         * 设置群号
         */
        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setMembers(ArrayList<UserInfo2> members) {
            this.members = members;
        }

        /**
         * 获取用户ID
         */
        public String getUserId() {
            return userId;
        }

        /**
         * 设置用户ID
         */
        public void setUserId(String userId) {
            this.userId = userId;
        }

        public ArrayList<UserInfo2> getMembers() {
            return members;
        }
    }
}
