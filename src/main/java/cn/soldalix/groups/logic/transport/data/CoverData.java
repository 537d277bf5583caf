/*
 * Lists the start-up covers. Each CoverItem names an image file and a link, and holds the start
 * and end of its showing time as text. The fields have getters only and are filled from the parsed
 * reply.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The start-up covers and when each is shown.
 */
public class CoverData extends AvatarUploadResponse {

    private List<CoverItem> items;

    public final List<CoverItem> getItems() {
        return items;
    }

    public static class CoverItem {

        private Long id;

        private String fileName;

        private String link;

        /**
         * Start and end are strings, so comparing them with the current time needs parsing first.
         */
        private String startTime;

        private String endTime;

        public final Long getId() {
            return id;
        }

        public final String getFileName() {
            return fileName;
        }

        public final String getLink() {
            return link;
        }

        public final String getStartTime() {
            return startTime;
        }

        public final String getEndTime() {
            return endTime;
        }
    }
}
