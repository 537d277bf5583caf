/*
 * Describes one visibility choice for a message: its key, a title, whether it is checked or can be
 * expanded, and the chosen groups and members as a MemberSelection. An item goes out as JSON
 * through getResultText and comes back through fromJson, so every field, the nested selection
 * included, makes the trip.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

import com.google.gson.JsonParseException;

/**
 * Who may see a published message.
 */
public class VisibilityItem {

    /**
     * The range: "visual_public", "visual_private" or "private_part_publish".
     */
    private String key;

    private String title;

    private MemberSelection memberSelection;

    /**
     * Both flags default to false, including when the JSON leaves them out.
     */
    private boolean checked;

    private boolean expandable;

    public final String getKey() {
        return key;
    }

    /**
     * getType and setType read and write key, the same field that getKey and setKey use.
     */
    public final String getType() {
        return key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setType(String key) {
        this.key = key;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * getDescription and setName work on title, just like getTitle and setTitle.
     */
    public final String getDescription() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setName(String title) {
        this.title = title;
    }

    public final MemberSelection getMemberSelection() {
        return memberSelection;
    }

    public final void setMemberSelection(MemberSelection memberSelection) {
        this.memberSelection = memberSelection;
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final boolean isExpandable() {
        return expandable;
    }

    public final void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    /**
     * Null when the text is not valid JSON.
     */
    public static VisibilityItem fromJson(String json) {
        try {
            return JsonHelper.getGson().fromJson(json, VisibilityItem.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * The item as JSON, for passing it back to the screen that asked.
     */
    public final String getResultText() {
        return JsonHelper.getGson().toJson(this);
    }
}
