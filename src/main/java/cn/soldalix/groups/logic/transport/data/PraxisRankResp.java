/*
 * Holds a practice's ranking: a title and one Item per student, in the order the reply lists them,
 * each with the student's id, name, avatar and ranked value.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The ranking of a practice.
 */
public class PraxisRankResp extends AvatarUploadResponse {

    private String title;

    private List<Item> items;

    public final String getTitle() {
        return title;
    }

    public final List<Item> getItems() {
        return items;
    }

    public static class Item {

        private String userId;

        private String name;

        private String avatar;

        /**
         * The value is kept as the string the reply sends, so it must be parsed before numeric
         * sorting: as text, "9" sorts after "10".
         */
        private String value;

        /**
         * "1" when the student's answers can be opened.
         */
        private String hasDetail;

        public final String getUserId() {
            return userId;
        }

        public final String getName() {
            return name;
        }

        public final String getAvatar() {
            return avatar;
        }

        public final String getValue() {
            return value;
        }

        public final String getHasDetail() {
            return hasDetail;
        }
    }
}
