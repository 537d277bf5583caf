package cn.soldalix.groups.logic.content;

import cn.soldalix.groups.logic.database.DbSqlUtils;

/**
 * The files of a message as its card shows them.
 */
public final class FileInfo {

    private FileInfo() {
    }

    /**
     * One file of a message: an attachment row.
     */
    public static class Item extends DbSqlUtils.CourseAttachment {
        private double[][] points;

        public void setPoints(double[][] points) {
            this.points = points;
        }
    }
}
