/*
 * Reads an encouragement from message JSON. Encourage.parse turns the text into an Encourage using
 * the shared Gson. The items list lets one encouragement contain others of the same type. The
 * outer class only groups the nested type.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

import com.google.gson.JsonParseException;

import java.util.List;

/**
 * An encouragement given in a message.
 */
public class EncourageData {

    public static class Encourage {

        /**
         * The field names are those of the ResourceListResponse.MemberItem the encouragement is
         * published from.
         */
        private Long id;

        private String name;

        private String image;

        private String icon;

        /**
         * An Integer, so a missing score is null; unboxing it to an int throws
         * NullPointerException.
         */
        private Integer score;

        private String description;

        private String category;

        /**
         * The same type as its owner, so the JSON can nest to any depth; a leaf has items null or
         * empty.
         */
        private List<Encourage> items;

        public final Long getId() {
            return id;
        }

        public final String getName() {
            return name;
        }

        public final String getImage() {
            return image;
        }

        public final String getIcon() {
            return icon;
        }

        public final Integer getScore() {
            return score;
        }

        public final String getDescription() {
            return description;
        }

        public final String getCategory() {
            return category;
        }

        public final List<Encourage> getItems() {
            return items;
        }

        /**
         * Null when the text is not valid JSON.
         */
        public static Encourage parse(String json) {
            // Only JsonParseException is caught, which covers malformed text. A null string yields
            // null from Gson without an exception.
            try {
                return JsonHelper.getGson().fromJson(json, Encourage.class);
            } catch (JsonParseException e) {
                return null;
            }
        }
    }
}
