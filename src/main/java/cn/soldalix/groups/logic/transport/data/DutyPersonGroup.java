package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The people on duty for one duty category.
 */
public class DutyPersonGroup {

    private Long categoryId;

    private List<UserInfo2> persons;

    public final void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public final void setPersons(List<UserInfo2> persons) {
        this.persons = persons;
    }
}
