package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * A duty table: its column titles and its rows of cells.
 */
public class DutyTableResponse extends AvatarUploadResponse {

    private List<String> titles;

    private List<List<String>> rows;

    public final List<String> getTitles() {
        return titles;
    }

    public final List<List<String>> getRows() {
        return rows;
    }
}
