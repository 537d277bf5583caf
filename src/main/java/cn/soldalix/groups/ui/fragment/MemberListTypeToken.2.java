package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.logic.transport.data.UserInfo2;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Subclassing Gson's TypeToken keeps the generic type ArrayList<UserInfo2> past erasure, so
 * getType can be passed to fromJson.
 */
final class MemberListTypeToken extends TypeToken<ArrayList<UserInfo2>> {
    /**
     * Only stored here. getType depends on the superclass type argument, not on this field.
     */
    final PublishSignMessageFragment owner;

    MemberListTypeToken(PublishSignMessageFragment publishSignMessageFragment) {
        this.owner = publishSignMessageFragment;
    }
}
