/*
 * Describes one media attachment of a message. The same object holds a local path before upload
 * and the server's file id or URL after it, and several setters write those fields under other
 * names. setPath and setLocalPath both write path, setName writes fileName, and getUrl and setUrl
 * read and write fileId.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 消息的媒体文件信息
 */
public final class MediaFile extends BaseStatusBean {

    /**
     * No setter; only parsed JSON sets it, as with createTime, modifyTime, msgId, watchTime,
     * description and subType.
     */
    private Long id;

    /**
     * 媒体类型.
     */
    private String type;

    /**
     * 媒体文件ID.
     */
    private String fileId;

    /**
     * 媒体名称
     */
    private String fileName;

    /**
     * 文件大小
     */
    private String size;

    private String remark;

    private String description;

    private String extension;

    /**
     * Boxed Long, so a missing duration stays null; watchTime beside it has no setter.
     */
    private Long duration;

    private Long watchTime;

    private String createTime;

    private String modifyTime;

    /**
     * Long here, while LocationInfo keeps its msgId as a String.
     */
    private Long msgId;

    private String subType;

    /**
     * The file on this device, before it is uploaded.
     */
    private String path;

    public final Long getId() {
        return id;
    }

    public final void setDuration(Long duration) {
        this.duration = duration;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getFileId() {
        return fileId;
    }

    public final void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final String getSize() {
        return size;
    }

    public final void setSize(String size) {
        this.size = size;
    }

    public final String getCreateTime() {
        return createTime;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final String getModifyTime() {
        return modifyTime;
    }

    public final void setExtension(String extension) {
        this.extension = extension;
    }

    public final Long getMsgId() {
        return msgId;
    }

    public final String getRemark() {
        return remark;
    }

    public final String getExtension() {
        return extension;
    }

    public final Long getDuration() {
        return duration;
    }

    public final Long getWatchTime() {
        return watchTime;
    }

    public final String getDescription() {
        return description;
    }

    public final String getSubType() {
        return subType;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    /**
     * Identical to setPath.
     */
    public final void setLocalPath(String path) {
        this.path = path;
    }

    /**
     * Writes fileName, the field setFileName also writes.
     */
    public final void setName(String name) {
        this.fileName = name;
    }

    /**
     * The uploaded file, as its file id or URL.
     */
    public final String getUrl() {
        return fileId;
    }

    /**
     * Overwrites fileId, so storing a URL replaces any file id set through setFileId, and
     * getFileId then returns the URL.
     */
    public final void setUrl(String url) {
        this.fileId = url;
    }
}
