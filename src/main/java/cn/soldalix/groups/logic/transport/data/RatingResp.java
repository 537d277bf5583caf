/*
 * Rating reply holding the rating items and a total that is kept as a string, not a number.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 评测的应答
 */

public class RatingResp extends AvatarUploadResponse {

    private List<RatingItem> ratings;

    private String total;

    public final String getTotal() {
        return total;
    }

    public final List<RatingItem> getRatings() {
        return ratings;
    }

}
