/*
 * Reply whose charge payload stays an untyped Gson JsonObject, so callers read its members by
 * name.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.JsonObject;

/**
 * 收费项目查询的应答
 */
public class ChargeResp extends AvatarUploadResponse{

    private JsonObject charge;

    public final JsonObject getCharge() {
        return charge;
    }
}
