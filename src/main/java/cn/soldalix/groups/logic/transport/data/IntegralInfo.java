/*
 * Holds a total point count as a primitive int, which is 0 until reflection fills it.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 总积分
 */

public final class IntegralInfo {

    private int integral;
}
