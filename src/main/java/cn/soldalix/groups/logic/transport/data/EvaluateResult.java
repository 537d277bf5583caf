/*
 * Holds a student's evaluation reply: a subtitle, one EvaluateSummary per evaluated item, and
 * EvaluateLink entries that lead to detail pages. Each summary has a count, value, icon and status
 * and is read-only. Links have setters for subTitle and message, so a caller can replace that text
 * after parsing. All of this arrives with the reply's code and message.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * A student's evaluation: the summary of each item, and links to the detailed pages.
 */
public class EvaluateResult extends AvatarUploadResponse {

    private String subTitle;

    private List<EvaluateSummary> summaries;

    private List<EvaluateLink> links;

    public final String getSubTitle() {
        return subTitle;
    }

    public final List<EvaluateSummary> getSummaries() {
        return summaries;
    }

    public final List<EvaluateLink> getLinks() {
        return links;
    }

    public static class EvaluateSummary {

        /**
         * Summary ids are Long, while link ids are text.
         */
        private Long id;

        private String name;

        /**
         * An Integer, so an item without a number yields null.
         */
        private Integer number;

        private String value;

        private String iconUrl;

        private String status;

        /**
         * "1" when the summary opens a medal page.
         */
        private String linkFlag;

        public final Long getId() {
            return id;
        }

        public final String getName() {
            return name;
        }

        public final Integer getNumber() {
            return number;
        }

        public final String getValue() {
            return value;
        }

        public final String getIconUrl() {
            return iconUrl;
        }

        public final String getStatus() {
            return status;
        }

        public final String getLinkFlag() {
            return linkFlag;
        }
    }

    public static class EvaluateLink {

        private String id;

        private String name;

        private String url;

        private String subTitle;

        /**
         * Separate from the reply-level message; this getMessage returns only the link's own text.
         */
        private String message;

        public final String getId() {
            return id;
        }

        public final String getName() {
            return name;
        }

        public final String getUrl() {
            return url;
        }

        public final String getSubTitle() {
            return subTitle;
        }

        /**
         * Replaces the parsed value for this link only; the reply's own subTitle is unchanged.
         */
        public final void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public final String getMessage() {
            return message;
        }

        public final void setMessage(String message) {
            this.message = message;
        }
    }
}
