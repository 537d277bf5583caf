package cn.soldalix.groups.ui.fragment;

/**
 * One row of the member permission screens: a title, the stored state ("1" allowed) and the text
 * shown for it. The two screens name the same fields differently (key/title, data/state,
 * editable/clickable). A row with id 0 is a section divider.
 */
public final class PermissionItem {

    private int id;
    private String title;
    private String state;
    private String value;
    private boolean clickable;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return title;
    }

    public void setKey(String key) {
        this.title = key;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getData() {
        return state;
    }

    public void setData(String data) {
        this.state = data;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setEditable(boolean editable) {
        this.clickable = editable;
    }
}
