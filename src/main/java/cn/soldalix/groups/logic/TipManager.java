package cn.soldalix.groups.logic;

import android.content.Context;

/**
 * What the start screen has to tell the user: the message kept when the session was ended from
 * elsewhere (kicked out), until it is cleared.
 */
public final class TipManager {

	private TipManager() {
	}

	public static String getStartTip(Context context) {
		return AppPreferences.getKickOutMessage(context);
	}
}
