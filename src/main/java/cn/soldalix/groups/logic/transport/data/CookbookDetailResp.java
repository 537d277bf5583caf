package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

import com.google.gson.JsonParseException;

import java.util.List;

/**
 * A cookbook and the user's order on it.
 */
public class CookbookDetailResp extends AvatarUploadResponse {

    /**
     * An order: how many of each food were ordered.
     */
    public static class OrderInfoData {

        private Long id;

        private List<OrderCountItem> countItems;

        public final Long getId() {
            return id;
        }

        public final List<OrderCountItem> getCountItems() {
            return countItems;
        }

        /**
         * Null when the text is not valid JSON.
         */
        public static OrderInfoData fromJson(String json) {
            try {
                return JsonHelper.getGson().fromJson(json, OrderInfoData.class);
            } catch (JsonParseException e) {
                return null;
            }
        }
    }

    public static class OrderCountItem {

        private Long foodId;

        private Integer count;

        public final Long getFoodId() {
            return foodId;
        }

        public final Integer getCount() {
            return count;
        }
    }
}
