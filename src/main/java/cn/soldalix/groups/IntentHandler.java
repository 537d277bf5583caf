package cn.soldalix.groups;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the app-local broadcasts it was registered for with MGApp.registerIntentHandler.
 */
public abstract class IntentHandler extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		handleIntent(intent);
	}

	protected abstract void handleIntent(Intent intent);
}
