package cn.soldalix.groups.logic.model;

/**
 * An action button bound to a card view; the card's actions JSON is read into this type.
 */
public class CardAction extends ActionItem {
}
