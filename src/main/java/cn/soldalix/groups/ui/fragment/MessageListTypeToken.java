/*
 * Gson type token for ArrayList<UserInfo2>. As a subclass of TypeToken it keeps the element type
 * at runtime, so Gson can build a list of UserInfo2 rather than raw maps.
 */
package cn.soldalix.groups.ui.fragment;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import cn.soldalix.groups.logic.transport.data.UserInfo2;

final class MessageListTypeToken extends TypeToken<ArrayList<UserInfo2>> {
    final ViewOfficalAccountMessageFragment owner;

    MessageListTypeToken(ViewOfficalAccountMessageFragment viewOfficalAccountMessageFragment) {
        this.owner = viewOfficalAccountMessageFragment;
    }
}
