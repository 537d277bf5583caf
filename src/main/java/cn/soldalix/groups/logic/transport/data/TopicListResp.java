/*
 * Reads a group's topics as a list of entries that each hold only a name, in the order the reply
 * gives them.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The topics of a group.
 */
public class TopicListResp extends AvatarUploadResponse {

    private List<Topic> topics;

    public final List<Topic> getTopics() {
        return topics;
    }

    public static class Topic {

        private String name;

        public final String getName() {
            return name;
        }
    }
}
