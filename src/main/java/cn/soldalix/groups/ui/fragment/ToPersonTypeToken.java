/*
 * Gson TypeToken that captures ArrayList of UserInfo2; PublishApprovalFragment uses it to parse
 * the chosen recipients list, and it stores the fragment passed in.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.logic.transport.data.UserInfo2;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class ToPersonTypeToken extends TypeToken<ArrayList<UserInfo2>> {
    final PublishApprovalFragment owner;

    ToPersonTypeToken(PublishApprovalFragment owner) {
        this.owner = owner;
    }
}
