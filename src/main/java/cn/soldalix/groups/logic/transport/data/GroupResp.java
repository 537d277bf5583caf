/*
 * Carries a group-sync reply: groups, user relations, app relations, apps, metadata, a timestamp
 * ts and an isUpdate flag. parse builds it from JSON, and toJson6 writes it back. fromJson only
 * delegates to parse. Many accessors are second names over one field; for example, getTs,
 * getTimestamp and getLastUpdateTime all return ts, so writing a field through any setter changes
 * every alias that reads it.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.JsonHelper;

/**
 * 群组请求应答
 */
public class GroupResp extends AvatarUploadResponse {

    private static final String TAG = "GroupResp";

    private List<GroupInfo2> groups;

    private List<UserInfo2> relations;

    private List<GroupAppRelation> appRelations;

    private Long ts;

    private List<MetaData> metaDatas;

    private List<AppInfo> apps;

    private String isUpdate;

    /**
     * 解析群组请求应答
     * @param in 请求应答的JSON
     */
    public static GroupResp fromJson(String in) {
        // Same as parse, including the null result on failure.
        return parse(in);
    }

    public static GroupResp parse(String in) {
        GroupResp result;
        try {
            // Errors are logged with AppLogger under TAG and swallowed, so a malformed reply
            // yields null rather than an exception.
            result = JsonHelper.getGson().fromJson(in, GroupResp.class);
        } catch (Exception e) {
            AppLogger.error(TAG, "fromJson error", e);
            result = null;
        }
        return result;
    }

    public List<GroupInfo2> getGroups() {
        return groups;
    }

    public final void setGroups(List<GroupInfo2> groups) {
        this.groups = groups;
    }

    public final List<UserInfo2> getRelations() {
        return relations;
    }

    public final void setRelations(List<UserInfo2> relations) {
        this.relations = relations;
    }

    public final List<GroupAppRelation> getAppRelations() {
        return appRelations;
    }

    public final void setAppRelations(List<GroupAppRelation> appRelations) {
        this.appRelations = appRelations;
    }

    public final Long getTs() {
        return ts;
    }

    public final void setMetaDatas(List<MetaData> metaDatas) {
        this.metaDatas = metaDatas;
    }

    public final List<MetaData> getMetaDatas() {
        return metaDatas;
    }

    public final List<AppInfo> getApps() {
        return apps;
    }

    /**
     * Returns the isUpdate string; there is no separate state field.
     */
    public final String getState() {
        return isUpdate;
    }

    public final String toJson6() {
        return JsonHelper.getGson().toJson(this);
    }

    /**
     * The users of the reply: its relations.
     */
    public final List<UserInfo2> getMembers() {
        return relations;
    }

    public final List<UserInfo2> getUsers() {
        return relations;
    }

    public final Long getTimestamp() {
        return ts;
    }

    public final Long getLastUpdateTime() {
        return ts;
    }

    public final List<MetaData> getMetaData() {
        return metaDatas;
    }

    public final void setMetaDataList(List<MetaData> metaDatas) {
        this.metaDatas = metaDatas;
    }

    /**
     * Despite its name, this writes appRelations, the same field as setAppRelations; it does not
     * touch the apps list that getApps returns.
     */
    public final void setApps(List<GroupAppRelation> appRelations) {
        this.appRelations = appRelations;
    }

    public final String toJson() {
        return toJson6();
    }

    /**
     * getJson and toJson both delegate to toJson6, so the reply has a single serialized form.
     */
    public final String getJson() {
        return toJson6();
    }
}
