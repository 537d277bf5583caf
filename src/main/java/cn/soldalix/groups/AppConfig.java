package cn.soldalix.groups;

import cn.soldalix.groups.logic.AppManager;
import cn.soldalix.groups.logic.AppSettings;
import cn.soldalix.groups.logic.SocialConfig;

/**
 * Build-wide settings.
 */
public final class AppConfig {

	/** The edition of this build, one of the Versions constants. */
	public static final int VERSION = Versions.DEFAULT;

	/** The screens name the edition under several names; all are VERSION. */
	public static final int CURRENT_VERSION = VERSION;
	public static final int version = VERSION;
	public static final int appType = VERSION;
	public static final int flavor = VERSION;

	/** Turns on WebView debugging and the developer entries of some screens. */
	public static final boolean debugMode = false;

	/** Draws content under a translucent status bar on API 19 and later. */
	public static final boolean translucentStatusBar = false;

	/** Wraps fragment content in a PanelLayout, which keeps input panels above the keyboard. */
	public static final boolean panelLayoutEnabled = true;

	public static final AppSettings appSettings = new AppSettings();
	public static final SocialConfig socialConfig = new SocialConfig();
	public static final AppManager manager = new AppManager();

	private AppConfig() {
	}
}
