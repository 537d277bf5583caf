package cn.soldalix.groups.logic;

/**
 * Settings of the card menus; this build has no switches beyond the defaults.
 */
public final class AppSettings {
}
