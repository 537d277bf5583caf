/*
 * Shows either one course with its files or a list of courses, chosen by whether a course id is
 * set. onCreate reads the ids from the arguments; these are absent when the fragment is embedded,
 * and switchGroup names the group later. onViewCreated hides or fills the title bar and adds the
 * header only for a single course. Its adapter rows are either String[]{msgId, name} or stored
 * attachments. showCourse reads the stored rows again on start, on each switchGroup and on each
 * change under getContentUri, through an observer kept from onActivityCreated to onDestroyView.
 */
package cn.soldalix.groups.ui.fragment;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CourseLogic;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.ui.CollegeCourseInfo;
import cn.soldalix.groups.ui.CourseInfo;
import cn.soldalix.groups.ui.adapter.TextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.FileOpener;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * One course ("msg_id" of the course table of "category_id"): its name, teacher, score and
 * description over its files, a tap on a file opening it. Without a course id (Main shows it for a
 * group through switchGroup) it lists the courses of the table instead, a tap opening one. The
 * stored rows are read again whenever getContentUri changes.
 */
public class CourseInfoFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Empty or null means list mode, in which showCourse lists the courses of itemId instead of
     * the files of one course.
     */
    private String courseId;
    /**
     * The category id, or the group number after switchGroup. While it is empty, showCourse shows
     * nothing.
     */
    private String itemId;
    private String title;
    /**
     * 0 when the arguments lack "type". It is passed on only to CourseInfo.
     */
    private int type;
    /**
     * Set only by switchGroup. Without it no group app is looked up for the title.
     */
    private String groupId;

    private ListView listView;
    /**
     * Made only when a course id is set at the time the view is created. Otherwise it is null, and
     * showCourse skips the header fields.
     */
    private View headerView;
    private TextListAdapter<Object> adapter;
    private ContentObserver observer;

    public static CourseInfoFragment newInstance(Bundle args) {
        CourseInfoFragment f = new CourseInfoFragment();
        f.setArguments(args);
        return f;
    }

    /** The table of the courses of itemId. */
    protected Uri buildUri(String itemId) {
        return CourseLogic.getCategoryUri(itemId);
    }

    /** The stored course crsId of the table of itemId, or null. */
    protected DbSqlUtils.CourseInfo queryCourse(String crsId, String itemId) {
        return DbSqlUtils.CourseQuery.queryCourse(getActivity(), buildUri(itemId), crsId,
                UserInfo.getInstance().getUserId());
    }

    /** "1" for college courses, whose rows open CollegeCourseInfo; course rows open CourseInfo. */
    protected String getSourceType() {
        // Here "0", so course rows open CourseInfo.
        return "0";
    }

    protected boolean shouldShowHeader() {
        return true;
    }

    protected int getHeaderLayout() {
        return R.layout.screens_course_info_header;
    }

    /** Watched for changes of the stored courses. */
    protected Uri getContentUri() {
        return CourseLogic.CONTENT_URI;
    }

    /** The stored files of the courses. */
    protected Uri getOtherUri() {
        return CourseLogic.ATTACHMENT_URI;
    }

    /** The app whose name titles a group's course list; none here. */
    protected String getCategoryCode() {
        return null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_course_list, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Main creates the fragment without arguments and names the group later.
        Bundle args = getArguments();
        if (args != null) {
            courseId = args.getString("msg_id");
            itemId = args.getString("category_id");
            title = args.getString("title");
            type = args.getInt("type");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the fragment is embedded and its title bar is hidden. With arguments
        // it shows the title and a back button.
        if (getArguments() == null) {
            view.findViewById(R.id.title_bar).setVisibility(View.GONE);
        } else {
            UiHelper.setTitle(this, StringUtils.nullToEmpty(title));
            UiHelper.setBackButton(view, this);
        }
        listView = (ListView) view.findViewById(R.id.list);
        if (shouldShowHeader() && !StringUtils.isEmpty(courseId)) {
            headerView = LayoutInflater.from(getActivity()).inflate(getHeaderLayout(), listView, false);
            // The header is not selectable and has null data, so a tap on it gives a null item,
            // which onItemClick ignores.
            listView.addHeaderView(headerView, null, false);
        }
        adapter = new TextListAdapter<Object>(getActivity(), R.layout.pref_item_a, true);
        adapter.setTextConverter(new TextListAdapter.TextConverter() {
            @Override
            public CharSequence convert(Object item) {
                // Attachments show their name and course rows the name at index 1; null names show
                // as empty.
                return item instanceof DbSqlUtils.CourseAttachment
                        ? StringUtils.nullToEmpty(((DbSqlUtils.CourseAttachment) item).getName())
                        : StringUtils.nullToEmpty(((String[]) item)[1]);
            }
        });
        UiHelper.setupListView(listView, getActivity(), -1, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                if (isAdded()) {
                    showCourse();
                }
            }
        };
        // Passing true also watches URIs below getContentUri, so a change to any stored course
        // reloads the rows.
        getActivity().getContentResolver().registerContentObserver(getContentUri(), true, observer);
        showCourse();
    }

    /**
     * Shows the group's courses: the table of the group's number.
     */
    public void switchGroup(String groupId, String groupNumber) {
        this.groupId = groupId;
        this.itemId = groupNumber;
        // Clearing the course id switches to list mode. A header made earlier stays but is no
        // longer filled.
        this.courseId = null;
        // Before the fragment is added only the fields are set; onActivityCreated then shows them.
        if (isAdded()) {
            showCourse();
        }
    }

    private void showCourse() {
        if (StringUtils.isEmpty(itemId)) {
            return;
        }
        String userId = UserInfo.getInstance().getUserId();
        ArrayList<Object> rows = new ArrayList<Object>();
        Cursor c;
        if (StringUtils.isEmpty(courseId)) {
            String code = getCategoryCode();
            // The title changes only when a category code and a group id are both present and the
            // group has that app. Here getCategoryCode gives null, so the title stays.
            DbSqlUtils.CollectItem app = code == null || groupId == null ? null
                    : GroupManager.queryGroupApp(getActivity(), groupId, code, userId);
            if (app != null) {
                UiHelper.setTitle(this, StringUtils.nullToEmpty(app.getName()));
            }
            // Lists this user's courses in the table, newest first by cTime. Each row keeps msgId
            // at index 0 and name at index 1 for onItemClick.
            c = getActivity().getContentResolver().query(buildUri(itemId), new String[]{"msgId", "name"},
                    "userId=?", new String[]{userId}, "cTime DESC");
            while (c != null && c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1)});
            }
        } else {
            DbSqlUtils.CourseInfo course = queryCourse(courseId, itemId);
            // If the course is not stored, the header stays as it was but the course's files are
            // still listed.
            if (headerView != null && course != null) {
                ((TextView) headerView.findViewById(R.id.course_title)).setText(StringUtils.nullToEmpty(course.getName()));
                ((TextView) headerView.findViewById(R.id.course_from_name)).setText(StringUtils.nullToEmpty(course.getFromUserName()));
                ((RatingBar) headerView.findViewById(R.id.rating_bar)).setRating(course.getScore());
                ((TextView) headerView.findViewById(R.id.course_content)).setText(StringUtils.nullToEmpty(course.getContent()));
            }
            // All columns are read because CourseAttachment.fromCursor builds each row from the
            // cursor.
            c = getActivity().getContentResolver().query(getOtherUri(), null, "msgId=? AND userId=?",
                    new String[]{courseId, userId}, null);
            while (c != null && c.moveToNext()) {
                rows.add(DbSqlUtils.CourseAttachment.fromCursor(c));
            }
        }
        // Each branch assigns c, so the one cursor opened is closed here, before the rows are set.
        DbSqlUtils.closeCursor(c);
        // The list is replaced as a whole, so a reload after a change leaves no stale rows.
        adapter.setItems(rows);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof DbSqlUtils.CourseAttachment) {
            DbSqlUtils.CourseAttachment a = (DbSqlUtils.CourseAttachment) item;
            // An empty size counts as 0 bytes. Any other size has to parse as a long, or
            // Long.parseLong throws.
            FileOpener.open(this, getOtherUri(), a.getId(), a.getUrl(), a.getLocalPath(), a.getName(),
                    StringUtils.isEmpty(a.getSize()) ? 0 : Long.parseLong(a.getSize()), true, 0);
        } else if (item instanceof String[]) {
            String[] course = (String[]) item;
            // Index 0 of the row is the course's msgId and index 1 its name; itemId goes along as
            // the category.
            startActivity("1".equals(getSourceType())
                    ? CollegeCourseInfo.newIntent(getActivity(), course[0], itemId, course[1])
                    : CourseInfo.newIntent(getActivity(), course[0], itemId, type, course[1]));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting the observer to null keeps a second call from unregistering again.
        // onActivityCreated registers a new observer when the view is made again.
        if (observer != null) {
            getActivity().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
