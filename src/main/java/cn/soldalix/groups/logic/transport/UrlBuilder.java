package cn.soldalix.groups.logic.transport;

/**
 * Builds the server URLs the app requests. The server's address is one setting: the system
 * property "groups.server" (e.g. "http://localhost:8080"), until setServer replaces it.
 */
public final class UrlBuilder {

    /** The server's address, without a trailing slash; empty when none is set. */
    public static String BASE_URL;

    public static String LOGIN_URL;

    public static String USER_SAVE_URL;

    /** Takes the user id. */
    public static String USER_INFO_URL_FORMAT;

    /** Takes the user id. */
    public static String USER_DETAIL_URL_FORMAT;

    public static String UPLOAD_PROFILE_URL;

    /** Takes the account name and the password. */
    public static String ACCOUNT_BIND_URL_FORMAT;

    public static String REGISTER_URL;

    /** The registration web page. */
    public static String registerUrl;

    static {
        setServer(System.getProperty("groups.server", ""));
    }

    private UrlBuilder() {
    }

    /**
     * Points every URL built from now on at the given server, e.g. "http://localhost:8080".
     */
    public static synchronized void setServer(String server) {
        String base = server == null ? "" : server.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        BASE_URL = base;
        LOGIN_URL = base + "/rest/user/login.json";
        USER_SAVE_URL = base + "/rest/user/save.json";
        USER_INFO_URL_FORMAT = base + "/rest/user/info/%1$s.json";
        USER_DETAIL_URL_FORMAT = base + "/rest/user/query/detail/%1$s.json";
        UPLOAD_PROFILE_URL = base + "/rest/user/modify/profile.json";
        ACCOUNT_BIND_URL_FORMAT = base + "/rest/user/bind/%1$s/%2$s.json";
        REGISTER_URL = base + "/rest/user/register.json";
        registerUrl = base + "/register.html";
    }

    /**
     * The server URL of a path such as "/rest/group/add.json"; a URL that is already absolute is
     * returned as it is, null as null.
     */
    public static String getUrl(String path) {
        if (path == null || path.contains("://")) {
            return path;
        }
        return BASE_URL + (path.startsWith("/") ? path : "/" + path);
    }

    /**
     * As getUrl; given arguments, the path is first filled in as by formatUrl.
     */
    public static String buildUrl(String path, Object... args) {
        return args.length == 0 ? getUrl(path) : formatUrl(path, args);
    }

    /**
     * The server URL of a path pattern filled in with String.format, e.g.
     * ("/rest/group/query/%1$s.json", "12").
     */
    public static String formatUrl(String pattern, Object... args) {
        return getUrl(String.format(pattern, args));
    }

    /**
     * The download URL of an uploaded file, given its file id ("/rest/file/download/{id}") or its
     * path on the server (starting with "/"); an absolute URL is returned as it is, null as null.
     */
    public static String getFileUrl(String file) {
        if (file == null || file.contains("://") || file.startsWith("/")) {
            return getUrl(file);
        }
        return BASE_URL + "/rest/file/download/" + file;
    }

    /**
     * The URL of a file's small picture; applying it twice gives the same URL.
     */
    public static String toThumbnailUrl(String file) {
        return withSize(getFileUrl(file), "thumbnail");
    }

    /**
     * The URL of a file's large picture; applying it twice gives the same URL.
     */
    public static String toLargeUrl(String file) {
        return withSize(getFileUrl(file), "large");
    }

    private static String withSize(String url, String size) {
        if (url == null) {
            return null;
        }
        String suffix = "size=" + size;
        if (url.endsWith(suffix)) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + suffix;
    }
}
