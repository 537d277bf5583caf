/*
 * Gson TypeToken whose getType() yields ArrayList<UserInfo2>; PublishMeetingFragment uses it to
 * parse the member picker's JSON result into that list type.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.logic.transport.data.UserInfo2;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class MemberListTypeToken3 extends TypeToken<ArrayList<UserInfo2>> {

	final PublishMeetingFragment owner;
	
	MemberListTypeToken3(PublishMeetingFragment p0) {
		super();
		owner = p0;
	}

}
