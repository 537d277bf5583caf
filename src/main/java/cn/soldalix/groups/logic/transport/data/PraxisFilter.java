/*
 * Holds practice filters as categories, each one a question type with its chosen MemberItem
 * entries. fromJson rebuilds the filters from stored text, and setCategories builds them in code.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

import com.google.gson.JsonParseException;

import java.util.List;

/**
 * The practice filters a user picked, by question type.
 */
public class PraxisFilter {

    private List<Category> categories;

    public final List<Category> getCategories() {
        return categories;
    }

    public final void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    /**
     * Null when the text is not valid JSON.
     */
    public static PraxisFilter fromJson(String json) {
        // Gson raises a JsonParseException, or a subclass of it, both for malformed text and for a
        // shape that does not fit, for example "categories" given as a string, so both cases end
        // in null.
        try {
            return JsonHelper.getGson().fromJson(json, PraxisFilter.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static class Category {

        private String type;

        private List<ResourceListResponse.MemberItem> items;

        public final String getType() {
            return type;
        }

        public final void setType(String type) {
            this.type = type;
        }

        public final List<ResourceListResponse.MemberItem> getItems() {
            return items;
        }

        public final void setItems(List<ResourceListResponse.MemberItem> items) {
            this.items = items;
        }
    }
}
