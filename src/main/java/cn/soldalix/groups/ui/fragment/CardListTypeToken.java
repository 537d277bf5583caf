/*
 * Gson type token that captures the generic type ArrayList<UserInfo2> for deserializing lists, and
 * keeps a reference to its owning ViewMessageFragment.
 */
package cn.soldalix.groups.ui.fragment;

import com.google.gson.reflect.TypeToken;

import cn.soldalix.groups.logic.transport.data.UserInfo2;

import java.util.ArrayList;

final class CardListTypeToken extends TypeToken<ArrayList<UserInfo2>> {
	final ViewMessageFragment owner;

	CardListTypeToken(ViewMessageFragment owner) {
		super();
		this.owner = owner;
	}
}
