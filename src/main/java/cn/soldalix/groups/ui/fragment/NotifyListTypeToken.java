/*
 * Gson TypeToken subclass that captures the generic type ArrayList of
 * ResourceListResponse.MemberItem, so getType() can drive JSON list parsing; it keeps the fragment
 * it was given.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.logic.transport.data.ResourceListResponse;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class NotifyListTypeToken extends TypeToken<ArrayList<ResourceListResponse.MemberItem>> {
    final ReplyMessageFragment owner;

    NotifyListTypeToken(ReplyMessageFragment owner) {
        this.owner = owner;
    }
}
