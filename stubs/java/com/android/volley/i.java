// Stands in for "com.android.volley.i", the app's request class in the obfuscated volley build it
// was made with. Built on the served volley's Request: sends the body as JSON with the session's
// token, parses the reply with the app's Gson into the given class and hands a TransportResponse
// to the listener on the main thread.
package com.android.volley;

import android.content.Context;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.util.JsonHelper;

import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class i extends Request<Object> {

    private final String body;
    private final ResponseHeader header;
    private final TransportResponse.ResponseListener listener;
    private final Class<?> resultType;

    /**
     * @param method  0 for GET, 1 for POST (volley's Request.Method)
     * @param body    the JSON body, or null for none
     * @param header  handed back with the response
     */
    public i(Context context, int method, String url, String body, ResponseHeader header,
            TransportResponse.ResponseListener listener, Class<?> resultType) {
        super(method, url, null);
        this.body = body;
        this.header = header;
        this.listener = listener;
        this.resultType = resultType;
    }

    /**
     * The HTTP headers to send: the logged-in session's token, if any. Subclasses add their own.
     */
    public Map<String, String> a() {
        Map<String, String> headers = new HashMap<String, String>();
        String token = UserInfo.getInstance().getTokenId();
        if (token != null && token.length() > 0) {
            headers.put("tokenId", token);
        }
        return headers;
    }

    @Override
    public final Map<String, String> getHeaders() {
        return a();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body == null ? null : body.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            Object result = JsonHelper.getGson().fromJson(json, resultType);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Object result) {
        if (listener != null) {
            listener.onResponse(new TransportResponse(header, result, null));
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (listener != null) {
            listener.onResponse(new TransportResponse(header, null, error));
        }
    }
}
