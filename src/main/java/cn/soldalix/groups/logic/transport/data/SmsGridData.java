/*
 * Lists the functions of a workbench, each with a name, icon URL, function code, type, status and
 * URL. getItems and getSmsInfos return the same list object.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The functions of a school's message workbench.
 */
public class SmsGridData extends AvatarUploadResponse {

    private List<SmsGridItem> items;

    public final List<SmsGridItem> getItems() {
        return items;
    }

    public final List<SmsGridItem> getSmsInfos() {
        return items;
    }

    public static class SmsGridItem {

        private String name;

        private String iconUrl;

        private String functionCode;

        /**
         * type and status are plain ints, so a function whose reply omits them reads as 0 rather
         * than null, which for status means it does not open as a web page.
         */
        private int type;

        /**
         * 1 when the function opens as a web page at url.
         */
        private int status;

        private String url;

        public final String getName() {
            return name;
        }

        public final String getIconUrl() {
            return iconUrl;
        }

        public final String getFunctionCode() {
            return functionCode;
        }

        public final int getType() {
            return type;
        }

        public final int getStatus() {
            return status;
        }

        public final String getUrl() {
            return url;
        }
    }
}
