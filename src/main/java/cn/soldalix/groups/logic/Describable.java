/*
 * Contract for objects that can supply a text description of themselves.
 */
package cn.soldalix.groups.logic;

public interface Describable {
	public abstract String getDescription();
}
