package cn.soldalix.groups.logic.loader;

import android.content.Context;

import cn.soldalix.groups.logic.list.GroupListLoader2;

/**
 * The user's group list as the side menus load it; the loading is GroupListLoader2's, and so is
 * its GroupEntry.
 */
public class GroupListLoader extends GroupListLoader2 {

	public GroupListLoader(Context context, String userId, String[] types) {
		super(context, userId, types);
	}
}
