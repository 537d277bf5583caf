/*
 * Pairs a type with a status string and converts them to and from JSON through the shared Gson
 * instance.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

public class TypeStatus {

    private String type;
    private String status;

    /**
     * Returns null when Gson throws, and the exception is dropped.
     */
    public static TypeStatus parse(String out) {
        try {
            return JsonHelper.getGson().fromJson(out, TypeStatus.class);
        } catch (Exception e) {
            return null;
        }
    }
    
    public final String getType() {
        return type;
    }
    
    public final void setType(String type) {
        this.type = type;
    }
    
    public final String getStatus() {
        return status;
    }
    
    public final void setStatus(String status) {
        this.status = status;
    }

    /**
     * Unlike parse, this does not catch, so a serialization exception reaches the caller.
     */
    public final String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    public static TypeStatus fromJson(String in) {
        return parse(in);
    }
}
