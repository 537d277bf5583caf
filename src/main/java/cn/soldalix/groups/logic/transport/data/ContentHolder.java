/*
 * Wraps NamedContent, a name and content pair read from JSON through parse.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

@SuppressWarnings("unused")
public final class ContentHolder {

    /**
     * 命名的内容
     */
    public static class NamedContent {
        /**
         * No setters; Gson fills both fields.
         */
        private String content;

        private String name;

        /**
         * 解析命名内容
         *
         * @param content 包含命名内容的json串
         * @return 命名的内容, 如果解析失败, 则返回null
         */
        public static NamedContent parse(String content) {
            NamedContent nc = null;
            try {
                // Any parse error is discarded without logging, so null is the only sign of a bad
                // string.
                nc = JsonHelper.getGson().fromJson(content, NamedContent.class);
            } catch (Exception ignored) {}
            return nc;
        }

        public final String getName() {
            return name;
        }

        public final String getContent() {
            return content;
        }
    }

}
