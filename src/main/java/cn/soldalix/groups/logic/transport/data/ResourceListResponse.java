/*
 * Parses a listing reply into a timestamp and a tree of MemberItem, where each item may carry its
 * own items to any depth, so one type serves categories, chapters and their children. A single
 * MemberItem also travels alone as text through its fromJson and toJson, and toJson turns the
 * whole reply back into JSON. The getters come as several aliases that each read one field.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply listing categories, resources, chapters and the like: one list of items, each with
 * its own items.
 */
public class ResourceListResponse extends AvatarUploadResponse {

    /**
     * The reply's timestamp, sent back as "ts" to ask only for what changed since.
     */
    private Long ts;

    /**
     * These are the top-level entries only; nested entries sit inside each MemberItem, and this
     * list is null when the reply has no "items" key.
     */
    private ArrayList<MemberItem> items;

    public final Long getTs() {
        return ts;
    }

    /**
     * Like getTs, this returns ts, and so do getTime, getLastUpdateTime, getVersion and getTotal;
     * none of them counts the items.
     */
    public final Long getTimestamp() {
        return ts;
    }

    public final Long getTime() {
        return ts;
    }

    public final Long getLastUpdateTime() {
        return ts;
    }

    public final Long getVersion() {
        return ts;
    }

    public final Long getTotal() {
        return ts;
    }

    /**
     * getItems, getData and getList return this same list object, not a copy, so a change made
     * through one is seen through the others.
     */
    public final ArrayList<MemberItem> getItems() {
        return items;
    }

    public final ArrayList<MemberItem> getData() {
        return items;
    }

    public final ArrayList<MemberItem> getList() {
        return items;
    }

    /**
     * Replaces the list reference; the list passed in is stored as it is.
     */
    public final void setData(ArrayList<MemberItem> items) {
        this.items = items;
    }

    /**
     * Serializes with the shared Gson from JsonHelper, including the nested items and the fields
     * this class inherits from AvatarUploadResponse.
     */
    public final String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    /**
     * One node of the listing, read from and written to JSON field by field. Every field is an
     * object type, so any field the reply leaves out stays null rather than taking a default.
     */
    public static class MemberItem {

        private Long id;

        private String name;

        private String type;

        private String subType;

        private String status;

        private String value;

        private String code;

        private String text;

        private String content;

        private String description;

        private String category;

        private String icon;

        private String image;

        private String imageUrl;

        private String avatar;

        private String amount;

        private String price;

        /**
         * score and count are boxed Integers: null means the value was absent, and unboxing a null
         * one throws a NullPointerException.
         */
        private Integer score;

        private Integer count;

        private Long parentId;

        private String parentName;

        private String refId;

        private String groupNumber;

        /**
         * "0" when a grade is entered as a level rather than a number.
         */
        private String inputMode;

        private String isDefault;

        /**
         * The child entries are MemberItem again, so the tree can nest to any depth; both setItems
         * and setSubItems write this field.
         */
        private List<MemberItem> items;

        public final Long getId() {
            return id;
        }

        public final void setId(Long id) {
            this.id = id;
        }

        public final String getName() {
            return name;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final String getType() {
            return type;
        }

        public final void setType(String type) {
            this.type = type;
        }

        public final String getSubType() {
            return subType;
        }

        public final String getStatus() {
            return status;
        }

        public final void setStatus(String status) {
            this.status = status;
        }

        public final String getValue() {
            return value;
        }

        public final void setValue(String value) {
            this.value = value;
        }

        public final String getCode() {
            return code;
        }

        public final String getText() {
            return text;
        }

        public final String getContent() {
            return content;
        }

        public final String getDescription() {
            return description;
        }

        public final void setDescription(String description) {
            this.description = description;
        }

        public final String getCategory() {
            return category;
        }

        public final void setCategory(String category) {
            this.category = category;
        }

        public final String getIcon() {
            return icon;
        }

        public final void setIcon(String icon) {
            this.icon = icon;
        }

        public final String getImage() {
            return image;
        }

        public final void setImage(String image) {
            this.image = image;
        }

        public final String getImageUrl() {
            return imageUrl;
        }

        public final String getAvatar() {
            return avatar;
        }

        public final String getAmount() {
            return amount;
        }

        public final String getPrice() {
            return price;
        }

        public final Integer getScore() {
            return score;
        }

        public final void setScore(Integer score) {
            this.score = score;
        }

        public final Integer getCount() {
            return count;
        }

        public final void setCount(Integer count) {
            this.count = count;
        }

        public final Long getParentId() {
            return parentId;
        }

        public final void setParentId(Long parentId) {
            this.parentId = parentId;
        }

        public final String getParentName() {
            return parentName;
        }

        public final void setParentName(String parentName) {
            this.parentName = parentName;
        }

        public final String getRefId() {
            return refId;
        }

        public final void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public final String getInputMode() {
            return inputMode;
        }

        public final String getIsDefault() {
            return isDefault;
        }

        public final void setItems(List<MemberItem> items) {
            this.items = items;
        }

        public final void setSubItems(List<MemberItem> items) {
            this.items = items;
        }

        /**
         * Null when the text is not valid JSON.
         */
        public static MemberItem fromJson(String json) {
            // Like the other readers here, this turns a Gson JsonParseException, raised for
            // malformed text or for a field of the wrong type, into null, so a caller must check
            // for null before use.
            try {
                return JsonHelper.getGson().fromJson(json, MemberItem.class);
            } catch (JsonParseException e) {
                return null;
            }
        }

        /**
         * Serializes this item together with all its nested items, in the form fromJson reads.
         */
        public final String toJson() {
            return JsonHelper.getGson().toJson(this);
        }

        /**
         * Gives the same output as toJson.
         */
        public final String toJsonString() {
            return JsonHelper.getGson().toJson(this);
        }
    }
}
