/*
 * Reply whose html payload is kept as a raw Gson JsonObject, read by member name.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.JsonObject;

/**
 * 网页查询应答
 */

public class HtmlResp extends AvatarUploadResponse {

    private JsonObject html;

    public final JsonObject getHtml() {
        return html;
    }
}
