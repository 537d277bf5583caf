/*
 * Carries a student's college scores along with the usual code and message. Sections and items
 * share one flat Score list and are told apart only by their type.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * A student's college scores, in sections (type '2') and items.
 */
public class CollegeScoreResp extends AvatarUploadResponse {

    private List<Score> scores;

    /**
     * Exposed as getTimestamp; null when the reply has no ts.
     */
    private Long ts;

    public final List<Score> getScores() {
        return scores;
    }

    public final Long getTimestamp() {
        return ts;
    }

    public static class Score {

        private String type;

        private String name;

        private String value;

        public final String getType() {
            return type;
        }

        public final String getName() {
            return name;
        }

        public final String getValue() {
            return value;
        }
    }
}
