/*
 * Builds File objects for relative paths under the app's internal or external directory, which are
 * fetched from MGApp on every call.
 */
package cn.soldalix.groups.logic;

import cn.soldalix.groups.MGApp;

import java.io.File;

public final class AppFiles {

	public static File getInternalFile(String path) {
		return new File(MGApp.getInternalDir(), path);
	}

	public static File getExternalFile(String path) {
		return new File(MGApp.getExternalDir(), path);
	}

}
