/*
 * Gives Gson a runtime Type for ArrayList<UserInfo2>, taken from this subclass's generic
 * superclass, so JSON member lists can be parsed. Each constructor records one owning fragment and
 * leaves the other field null.
 */
package cn.soldalix.groups.ui.fragment;

import com.google.gson.reflect.TypeToken;

import cn.soldalix.groups.logic.transport.data.UserInfo2;

import java.util.ArrayList;

final class MemberListTypeToken extends TypeToken<ArrayList<UserInfo2>> {
    final VisibilityRangeFragment fragment;

    final PublishSignMessageFragment owner;

    MemberListTypeToken(VisibilityRangeFragment fragment) {
        this.fragment = fragment;
        this.owner = null;
    }

    MemberListTypeToken(PublishSignMessageFragment publishSignMessageFragment) {
        this.fragment = null;
        this.owner = publishSignMessageFragment;
    }
}
