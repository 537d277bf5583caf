/*
 * Parses a command pushed as JSON into its type, extension and content strings; the public static
 * strings hold the known type values to compare with getType.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

/**
 * 命令消息
 */
public class CommandMessage {

    /**
     * 登陆命令
     */
    public static String LOGIN = "login";

    /**
     * 下线命令
     */
    public static String TYPE_EXIT = "exit";

    /**
     * 小标题
     */
    public static String TYPE_TITLE = "title";

    private String type;
    private String extension;
    private String content;

    /**
     * 从String转换
     *
     * @param in 输入字符串
     * @return 返回一个{@code CommandMessage}
     */
    public static CommandMessage parse(String in) {
        // Any exception from Gson, such as one from malformed JSON, is printed and turned into
        // null, so callers must check the result for null.
        CommandMessage result;
        try {
            result = JsonHelper.getGson().fromJson(in, CommandMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public final String getType() {
        return type;
    }

    public final String getContent() {
        return content;
    }
}
