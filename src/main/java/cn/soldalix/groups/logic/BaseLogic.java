package cn.soldalix.groups.logic;

import android.content.Context;

/**
 * Keeps the Context from construction; subclasses reach it through getContext.
 */
public abstract class BaseLogic {

	private Context context;

	public BaseLogic(Context context) {
		this.context = context;
	}

	protected final Context getContext() {
		return context;
	}
}
