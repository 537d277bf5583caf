package cn.soldalix.groups;

/**
 * The editions the app is built as; AppConfig says which one this build is.
 */
public final class Versions {

	/** The public edition, with registration open to anyone. */
	public static final int DEFAULT = 0;

	/** The edition for schools and businesses: accounts are handed out, members added by admins. */
	public static final int TO_B = 1;

	private Versions() {
	}
}
