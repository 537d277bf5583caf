/*
 * Gson TypeToken whose getType() yields ArrayList<UserInfo2>, so a JSON member array can be parsed
 * into that list type.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.logic.transport.data.UserInfo2;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class SelectedMemberListTypeToken extends TypeToken<ArrayList<UserInfo2>> {

	final PublishMessageFragment owner;
	
	SelectedMemberListTypeToken(PublishMessageFragment p0) {
		super();
		owner = p0;
	}

}
