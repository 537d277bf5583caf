/*
 * Gson type token for a List of UserInfo2, used to parse the member JSON; it holds the fragment
 * that created it.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.logic.transport.data.UserInfo2;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class EvaluationListTypeToken extends TypeToken<List<UserInfo2>> {
    final SelectEncourageFragment owner;

    EvaluationListTypeToken(SelectEncourageFragment owner) {
        super();
        this.owner = owner;
    }
}
