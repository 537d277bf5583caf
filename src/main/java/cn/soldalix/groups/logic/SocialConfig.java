package cn.soldalix.groups.logic;

/**
 * Settings of the social sharing and payment services; this build registers none.
 */
public final class SocialConfig {
}
