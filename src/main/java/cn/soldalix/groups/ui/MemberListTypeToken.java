/*
 * Supplies the generic type ArrayList of UserInfo2 so Gson can parse a JSON member list, holding
 * the fragment that created it.
 */
package cn.soldalix.groups.ui;

import cn.soldalix.groups.logic.transport.data.UserInfo2;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class MemberListTypeToken extends TypeToken<ArrayList<UserInfo2>> {
    final PublishDutyDayFragment owner;

    MemberListTypeToken(PublishDutyDayFragment fragment) {
        owner = fragment;
    }
}
