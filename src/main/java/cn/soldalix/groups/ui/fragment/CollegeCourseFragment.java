/*
 * Sets up the shared CourseInfoFragment for college courses. Each item is addressed by appending
 * its id to the course catalog URI, and the lists use source type "1" and category "1012". The
 * header is switched off, and the content and other URIs come from the course and cards provider
 * tables.
 */
package cn.soldalix.groups.ui.fragment;

import android.net.Uri;
import android.os.Bundle;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.hn.yhqjyj.R;

public final class CollegeCourseFragment extends CourseInfoFragment{

    /**
     * 创建界面实例。
     * @param arguments 参数
     * @return 界面实例
     */
    public static CollegeCourseFragment newInstance(Bundle arguments) {
        CollegeCourseFragment f = new CollegeCourseFragment();
        f.setArguments(arguments);
        return f;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Uri buildUri(String itemId) {

        return Uri.withAppendedPath(DbTables.CourseCatalogUris.catalogUri, itemId);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected DbSqlUtils.CourseInfo queryCourse(String crsId, String itemId) {
        // Builds the same catalog URI as buildUri, then runs the course query for that item, the
        // course id and the current user.
        return DbSqlUtils.CourseQuery.queryCourse(getActivity(), Uri.withAppendedPath(DbTables.CourseCatalogUris.catalogUri, itemId), crsId, UserInfo.getInstance().getUserId());
    }

    /**
     * 多列表类型
     * @return String
     */
    @Override
    protected String getSourceType() {
        return "1";
    }

    @Override
    protected boolean shouldShowHeader() {
        return false;
    }

    @Override
    protected int getHeaderLayout() {
        return R.layout.college_course_header_view;
    }

    @Override
    protected Uri getContentUri() {
        return DbTables.CourseUris.contentUri;
    }

    @Override
    protected Uri getOtherUri() {
        return DbTables.CardsProvider.otherUri;
    }

    /**
     * 获取分类
     * @return String
     */
    @Override
    protected String getCategoryCode() {
        return "1012";
    }
}
