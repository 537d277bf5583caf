package cn.soldalix.groups.ui.view;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import cn.soldalix.groups.logic.model.CardAction;

/**
 * Gson type of a card's action list.
 */
final class ActionListType extends TypeToken<List<CardAction>> {
}
