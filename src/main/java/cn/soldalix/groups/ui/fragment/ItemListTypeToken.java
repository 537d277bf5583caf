/*
 * Captures the generic type List<UserInfo2> for Gson, so JSON can be read into a typed list, and
 * keeps a reference to its owning fragment.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.logic.transport.data.UserInfo2;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Pacakge: cn.soldalix.groups.ui.fragment
 */
final class ItemListTypeToken extends TypeToken<List<UserInfo2>> {
    /** 所属class 对象*/
    final GroupInfoFragment2 owner;

    /**
     * 构造函数
     * @param owner 所属Fragment
     */
    ItemListTypeToken(GroupInfoFragment2 owner) {
        this.owner = owner;
    }
}
