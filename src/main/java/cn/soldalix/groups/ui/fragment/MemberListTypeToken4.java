/*
 * Describes the generic type ArrayList of UserInfo2 so Gson can turn a JSON member list into that
 * list; the fragment passed in is only stored.
 */
package cn.soldalix.groups.ui.fragment;

import com.google.gson.reflect.TypeToken;

import cn.soldalix.groups.logic.transport.data.UserInfo2;

import java.util.ArrayList;

final class MemberListTypeToken4 extends TypeToken<ArrayList<UserInfo2>> {

    final PublishNoticeFragment2 fragment;

    MemberListTypeToken4(PublishNoticeFragment2 fragment) {
        this.fragment = fragment;
    }
}
