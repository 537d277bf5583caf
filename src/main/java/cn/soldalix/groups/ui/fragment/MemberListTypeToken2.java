/*
 * Gson TypeToken subclass that captures ArrayList<UserInfo2>, so
 * PublishNoticeFragment.onActivityResult can parse a JSON member list into typed objects.
 */
package cn.soldalix.groups.ui.fragment;

import com.google.gson.reflect.TypeToken;

import cn.soldalix.groups.logic.transport.data.UserInfo2;

import java.util.ArrayList;

final class MemberListTypeToken2 extends TypeToken<ArrayList<UserInfo2>> {
    final PublishNoticeFragment fragment;

    MemberListTypeToken2(PublishNoticeFragment publishnoticefragment)
    {
        fragment = publishnoticefragment;
    }
}
