/*
 * Carries a version-check reply as a list of VersionInfo entries, one per release record. The
 * outer class only exposes that list, while each VersionInfo is a mutable bean with getters and
 * setters for its fields. VersionInfo implements Serializable, so a single entry can be passed on
 * through Java serialization apart from the reply.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.List;

/**
 * 检查版本更新的应答
 */
public class CheckVersionUpdateResp extends AvatarUploadResponse {

    private List<VersionInfo> versions;

    /**
     * Returns the list itself, not a copy. No setter exists, so the list is null until reflection
     * fills it.
     */
    public final List<VersionInfo> getVersions() {
        return versions;
    }

    /**
     * 版本信息
     */
    public static class VersionInfo implements Serializable {

        /**
         * 客户端操作系统
         */
        private String clientOSVersion;

        /**
         * 版本号
         */
        private String currentVersion;

        /**
         * 内部build号
         */
        private int buildCount;

        /**
         * 版本描述
         */
        private String versionDesc;

        /**
         * 状态
         */
        private int status;

        /**
         * app下载链接
         */
        private String downLoadUrl;

        /**
         * app文件大小
         */
        private long fileSize;

        /**
         * buildCount is a primitive int, so an entry without a build number reads as 0 rather than
         * null.
         */
        public int getBuildCount() {
            return buildCount;
        }

        public String getClientOSVersion() {
            return clientOSVersion;
        }

        public String getCurrentVersion() {
            return currentVersion;
        }

        /**
         * Returns downLoadUrl: the accessor pair is named DownloadUri while the field keeps its
         * own spelling.
         */
        public String getDownloadUri() {
            return downLoadUrl;
        }

        public long getFileSize() { return fileSize; }

        public int getStatus() {
            return status;
        }

        public String getVersionDesc() {
            return versionDesc;
        }

        public void setBuildCount(int buildCount) {
            this.buildCount = buildCount;
        }

        public void setClientOSVersion(String clientOSVersion) {
            this.clientOSVersion = clientOSVersion;
        }

        public void setCurrentVersion(String currentVersion) {
            this.currentVersion = currentVersion;
        }

        public void setDownloadUri(String downLoadUrl) {
            this.downLoadUrl = downLoadUrl;
        }

        public void setFileSize(long fileSize) { this.fileSize = fileSize; }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setVersionDesc(String versionDesc) {
            this.versionDesc = versionDesc;
        }
    }
}
