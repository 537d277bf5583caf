/*
 * Models a read and answer status reply: getReadStatusList returns the readed list and
 * getAnswerStatusList returns the root list. Both hold ReadStatusItem rows with a user, name,
 * avatar and two status strings. ts has no getter.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;

public class ReadStatusResponse extends AvatarUploadResponse {
    public final ArrayList<ReadStatusItem> getReadStatusList() {
        return readed;
    }

    public final ArrayList<ReadStatusItem> getAnswerStatusList() {
        return root;
    }

    private ArrayList<ReadStatusItem> readed;
    private ArrayList<ReadStatusItem> root;
    private Long ts;

    public final class ReadStatusItem
    {
        private Long id;
        private Long msgId;
        private Long userId;
        private String name;
        private String avatar;
        private String readed;
        private String joined;
        private String createTime;

        public final Long getUserId() {
            return userId;
        }

        public final String getName() {
            return name;
        }

        public final String getAvatar() {
            return avatar;
        }

        /**
         * Returns the row's own readed string, a separate field that shadows the outer class's
         * readed list.
         */
        public final String getReadStatus() {
            return readed;
        }

        public final String getAnswerStatus() {
            return joined;
        }
    }
}
