/*
 * Score reply with two lists of the same ScoreUser type, scores and users, returned by getScores
 * and getUsers; each entry is read-only.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 积分的应答
 */
public class ScoreResp extends AvatarUploadResponse {

    private List<ScoreUser> scores;

    private List<ScoreUser> users;

    public final List<ScoreUser> getUsers() {
        return users;
    }

    public final List<ScoreUser> getScores() {
        return scores;
    }

    /**
     * Carries both a name/avatar pair and a userName/userAvatar pair, each read from its own
     * field, so which pair is filled depends on the reply; score is boxed and may be null.
     */
    public final class ScoreUser{

        private Long userId;

        private String name;

        private String avatar;

        private String mobile;

        private Integer score;

        private String userName;

        private String userAvatar;

        public final Long getUserId() {
            return userId;
        }

        public final String getName() {
            return name;
        }

        public final String getAvatar() {
            return avatar;
        }

        public final String getMobile() {
            return mobile;
        }

        public final Integer getScore() {
            return score;
        }

        public final String getUserName() {
            return userName;
        }

        public final String getUserAvatar() {
            return userAvatar;
        }
    }
}
