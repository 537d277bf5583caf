package cn.soldalix.groups.util;

import com.google.gson.Gson;

/**
 * The one Gson the app reads and writes its JSON with.
 */
public class JsonHelper {

    private static final Gson GSON = new Gson();

    protected JsonHelper() {
    }

    public static Gson getGson() {
        return GSON;
    }

    public static Gson getInstance() {
        return GSON;
    }
}
