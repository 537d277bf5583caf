/*
 * A request that adds the login's "Date" and "Authorization" headers, set by the caller, to the
 * headers its base class supplies.
 */
package cn.soldalix.groups.logic.transport.http;

import android.content.Context;

import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;

import java.util.Map;

/**
 * The login request: a POST without body that proves the password through its "Date" and
 * "Authorization" headers ("account:base64(HMAC-SHA1(password, password + '\n' + date))").
 */
public final class AuthRequest extends com.android.volley.i {

    /**
     * Both values stay null until they are set, and a null value adds no header, so only the
     * values set before the headers are read get sent.
     */
    private String date;

    private String authorization;

    public AuthRequest(Context context, String url, ResponseHeader header,
            TransportResponse.ResponseListener listener, Class<?> resultType) {
        super(context, 1, url, null, header, listener, resultType);
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    @Override
    public final Map<String, String> a() {
        // The two headers are put into the map the base class returns, so its headers stay and
        // these two replace any entries with the same names.
        Map<String, String> headers = super.a();
        if (date != null) {
            headers.put("Date", date);
        }
        if (authorization != null) {
            headers.put("Authorization", authorization);
        }
        return headers;
    }
}
