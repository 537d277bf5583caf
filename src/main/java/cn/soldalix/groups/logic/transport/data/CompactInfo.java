/*
 * Collects a contract's name, amount and start and end dates through setters; toJson then
 * serializes it with the shared Gson for a message. It has no getters, so it is write-only here.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

/**
 * A contract announced in a message.
 */
public class CompactInfo {

    private String name;

    /**
     * An Integer, so an amount that is never set stays null rather than 0.
     */
    private Integer money;

    private String startDate;

    private String endDate;

    public final void setName(String name) {
        this.name = name;
    }

    public final void setMoney(Integer money) {
        this.money = money;
    }

    public final void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public final void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public final String toJson() {
        return JsonHelper.getGson().toJson(this);
    }
}
