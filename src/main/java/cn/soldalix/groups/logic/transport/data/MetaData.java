/*
 * Key and value record with owner, type and description, serialized with toJson and read back with
 * parse. Several accessors use names other than their fields: getValue, setValue and setObj all
 * work on obj, getType reads metaType, and getOwnerId reads userId.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

/**
 * 元数据
 */
public class MetaData extends BaseStatusBean {

    private Long id;

    private Long userId;

    private String key;

    /**
     * The value, reached through getValue; setObj only delegates to setValue, so both write here.
     */
    private String obj;

    private String metaType;

    private String createTime;

    private String modifyTime;

    private String extension;

    private String name;

    private String description;

    /**
     * Has no getter; it is set through setGroupNumber and written out by toJson.
     */
    private String groupNumber;

    public final Long getId() {
        return id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final Long getUserId() {
        return userId;
    }

    public final void setUserId(Long userId) {
        this.userId = userId;
    }

    public final String getKey() {
        return key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getValue() {
        return obj;
    }

    public final void setValue(String obj) {
        this.obj = obj;
    }

    /**
     * Returns metaType; there is no setType, and the setter is setMetaType.
     */
    public final String getType() {
        return metaType;
    }

    public final void setMetaType(String metaType) {
        this.metaType = metaType;
    }

    public final String getCreateTime() {
        return createTime;
    }

    public final String getModifyTime() {
        return modifyTime;
    }

    public final String getExtension() {
        return extension;
    }

    public final void setExtension(String extension) {
        this.extension = extension;
    }

    public final String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    /**
     * 解析元数据
     *
     * @param metadata 化元数据对象的 json 串
     * @return 对象, 如果解析失败, 则返回null
     */
    public static MetaData parse(String metadata) {
        MetaData md = null;
        try {
            // Errors are ignored without logging, and null is returned for bad JSON.
            md = JsonHelper.getGson().fromJson(metadata, MetaData.class);
        } catch (Exception ignored) {}
        return md;
    }

    public final Long getOwnerId() {
        return userId;
    }

    public final String getName() {
        return name;
    }

    public final String getDescription() {
        return description;
    }

    public final void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    /**
     * Delegates to toJson, so both give the same string and both let errors propagate.
     */
    public final String toJson10() {
        return toJson();
    }

    public final void setObj(String value) {
        setValue(value);
    }
}
