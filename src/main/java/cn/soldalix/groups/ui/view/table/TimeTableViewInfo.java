package cn.soldalix.groups.ui.view.table;

import android.widget.TextView;

import cn.soldalix.groups.logic.transport.data.CourseCategoryResponse;

/**
 * What a time table tells its screen.
 */
public final class TimeTableViewInfo {

    private TimeTableViewInfo() {
    }

    /** Told when a cell's course is to be chosen; showCategoryDialog returns false to refuse. */
    public interface Listener {
        boolean showCategoryDialog();

        void selectCategory(CourseCategoryResponse.CourseCategory category, TextView courseView);
    }
}
