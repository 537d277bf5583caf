/*
 * Gson TypeToken for ArrayList of MemberItem, so the leave form can parse the symptom JSON array
 * with its element type.
 */
package cn.soldalix.groups.ui;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import cn.soldalix.groups.logic.transport.data.ResourceListResponse;

final class SymptomListToken extends TypeToken<ArrayList<ResourceListResponse.MemberItem>> {

    final PublishLeaveFragment owner;

    SymptomListToken(PublishLeaveFragment owner) {

        this.owner = owner;
    }
}
