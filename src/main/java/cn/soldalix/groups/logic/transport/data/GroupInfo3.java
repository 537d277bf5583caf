/*
 * Holds a group's details for passing between client and server. Callers fill it through setters
 * and serialize it with toJson, or rebuild it from JSON with parse. The category member item is
 * exposed under three getter names, getCategory, getMember and getMemberItem, which all return the
 * same object.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

import java.util.List;

/**
 * 群组详细信息
 */
public class GroupInfo3 {

    private String title;

    private String groupName;

    private String subTitle;

    private String groupId;

    /**
     * Kept apart from groupId; setting one never changes the other.
     */
    private String groupNumber;

    private String groupType;

    /**
     * The one MemberItem behind getCategory, getMember and getMemberItem; setCategory replaces it
     * for all three.
     */
    private ResourceListResponse.MemberItem category;

    private List<ClientInfo> clients;

    /**
     * Has no getter, like content and collectData; these fields reach JSON through toJson.
     */
    private List<GroupInfo2> groups;

    private String content;

    /**
     * url and sourceUrl have no setters, so only parsed JSON fills them.
     */
    private String url;

    private String sourceUrl;

    private String collectData;

    public final String getTitle() {
        return title;
    }

    public final void setCategory(ResourceListResponse.MemberItem category) {
        this.category = category;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setClients(List<ClientInfo> clients) {
        this.clients = clients;
    }

    public final String getSubTitle() {
        return subTitle;
    }

    public final void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public final String getGroupName() {
        return groupName;
    }

    public final void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public final String getGroupId() {
        return groupId;
    }

    public final void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public final String getGroupNumber() {
        return groupNumber;
    }

    public final void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public final String getGroupType() {
        return groupType;
    }

    public final List<ClientInfo> getClients() {
        return clients;
    }

    /**
     * Throws on serialization failure rather than returning null, unlike parse.
     */
    public final String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    public final ResourceListResponse.MemberItem getCategory() {
        return category;
    }

    public static GroupInfo3 parse(String gi) {
        GroupInfo3 info = null;
        try {
            // A null or malformed string yields null, and errors are swallowed without logging.
            info = JsonHelper.getGson().fromJson(gi, GroupInfo3.class);
        } catch (Exception ignored) {
        }
        return info;
    }

    public final ResourceListResponse.MemberItem getMember() {
        return category;
    }

    public final ResourceListResponse.MemberItem getMemberItem() {
        return category;
    }

    public final void setGroups(List<GroupInfo2> groups) {
        this.groups = groups;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getUrl() {
        return url;
    }

    public final String getSourceUrl() {
        return sourceUrl;
    }

    public final void setCollectData(String collectData) {
        this.collectData = collectData;
    }
}
