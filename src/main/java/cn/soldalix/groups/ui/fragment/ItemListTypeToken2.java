/*
 * Captures the generic type List<UserInfo2> as a Gson TypeToken, so EncourageSelectFragment can
 * decode its "text" argument into users.
 */
package cn.soldalix.groups.ui.fragment;

import com.google.gson.reflect.TypeToken;

import cn.soldalix.groups.logic.transport.data.UserInfo2;

import java.util.List;

/**
 * 成员列表 token
 */
final class ItemListTypeToken2 extends TypeToken<List<UserInfo2>> {
	final EncourageSelectFragment fragment;

	ItemListTypeToken2(EncourageSelectFragment fragment) {
		this.fragment = fragment;
	}
}
