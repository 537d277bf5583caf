/*
 * Draws a class timetable as a TableLayout grid. onActivityCreated paints the cached cells at
 * once, then load asks CategoryTransport for changes since the cache's ts, and onMessageReceived
 * repaints from the reply of request type 1280. showCells sizes the grid from the items, places
 * each item by weekday and lesson into flat arrays, and rebuilds every row. Subclasses can change
 * the title button through showRightButton and setupOkButton and supply a cell listener through
 * getListener; a successful result from the editor reloads everything from ts 0.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.transport.data.CourseCategoryResponse.CourseCategory;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.GroupTimeTable;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.table.TimeTableViewInfo;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.google.gson.JsonObject;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

/**
 * 班级课程表: a class's timetable, weekdays across and lessons down. Each cell is a course
 * category whose id is the weekday (1 Monday to 7 Sunday) and parentId the lesson number; the
 * cells come from the group's "timetable" categories (code 1280). Managers open the editor
 * (CourseCategoryFragment2) from the title bar. Arguments: group_id, group_number, group_name.
 */
public class TimeTableFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Category name used both in the cache key and in the server query.
     */
    private static final String CATEGORY = "timetable";

    /**
     * Part of the cache key and of the query; also handed to the editor.
     */
    private String groupId;
    /**
     * Used for the manager check and handed to the editor.
     */
    private String groupNumber;
    private String groupName;
    /**
     * Found in onViewCreated; showCells empties and refills it on every redraw.
     */
    private TableLayout table;

    public static TimeTableFragment newInstance(Bundle args) {
        TimeTableFragment f = new TimeTableFragment();
        f.setArguments(args);
        return f;
    }

    protected final String getGroupId() {
        return groupId;
    }

    /**
     * True when the title bar gets a button: by default for the group's managers.
     */
    protected boolean showRightButton() {
        String userId = UserInfo.getInstance().getUserId();
        // Role "1" marks a manager; any other role, or none, gets no title button.
        return "1".equals(GroupMember.queryRole(getActivity(), groupNumber, userId, userId));
    }

    /**
     * The button that opens the editor.
     */
    protected void setupOkButton(View view) {
        // Bound to this fragment, so a tap reaches onClick as title_right_img_btn and opens the
        // editor.
        UiHelper.setRightImageButton(view, android.R.drawable.ic_menu_edit, this);
    }

    /**
     * Told when a cell is tapped; null leaves the table read-only.
     */
    protected TimeTableViewInfo.Listener getListener() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments all three stay null; a null groupName then gets no subtitle.
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_groups_time_table, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.screens_groups_time_table_title);
        if (groupName != null) {
            UiHelper.setSubTitle(this, groupName);
        }
        UiHelper.setBackButton(view, this);
        // The role lookup runs each time the view is created.
        if (showRightButton()) {
            setupOkButton(view);
        }
        table = (TableLayout) view.findViewById(R.id.screens_groups_table);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = UserInfo.getInstance().getUserId();
        ResourceListResponse cached = CacheHelper.readCache(getActivity(), userId,
                CategoryTransport.categorySubName(userId, CATEGORY, groupId), ResourceListResponse.class);
        long ts = 0;
        // With no cache or a failed cached response, an empty 5-by-8 grid is drawn and ts stays 0,
        // which asks the server for everything.
        if (cached != null && cached.getCode() == 1) {
            showCells(cached.getItems());
            if (cached.getTs() != null) {
                ts = cached.getTs();
            }
        } else {
            showCells(null);
        }
        load(ts);
    }

    private void load(long ts) {
        ensureResultHandler();
        new CategoryTransport(getActivity().getApplicationContext()).queryCategoryRange(
                UserInfo.getInstance().getUserId(), ts, CATEGORY, groupId, new ResponseCallback(this));
    }

    /**
     * At least five weekdays and eight lessons, more when a cell lies beyond them.
     */
    private void showCells(ArrayList<ResourceListResponse.MemberItem> items) {
        // Minimum grid; e.g. a cell with id 6 and parentId 10 grows it to 6 days and 10 lessons.
        int days = 5;
        int lessons = 8;
        if (items != null) {
            for (ResourceListResponse.MemberItem item : items) {
                // Items lacking id or parentId, or with status "d", are skipped both here and when
                // placing cells.
                if (item.getId() != null && item.getParentId() != null && !"d".equals(item.getStatus())) {
                    // Ids above 7 cannot widen the grid past Sunday; such items then fail the id
                    // <= days check below and are not placed.
                    days = Math.max(days, (int) Math.min(7, item.getId()));
                    lessons = Math.max(lessons, item.getParentId().intValue());
                }
            }
        }
        // Flat grid of (days + 1) columns by (lessons + 1) rows, where row 0 and column 0 hold no
        // cells; for 5 days and 8 lessons that is 6 * 9 = 54 slots.
        String[] names = new String[(days + 1) * (lessons + 1)];
        String[] types = new String[names.length];
        if (items != null) {
            for (ResourceListResponse.MemberItem item : items) {
                if (item.getId() != null && item.getParentId() != null && !"d".equals(item.getStatus())
                        && item.getId() >= 1 && item.getId() <= days && item.getParentId() >= 1) {
                    // E.g. with 5 days, Wednesday (3) in lesson 2 lands at 2 * 6 + 3 = 15; a later
                    // item with the same day and lesson overwrites an earlier one.
                    int index = item.getParentId().intValue() * (days + 1) + item.getId().intValue();
                    names[index] = item.getName();
                    types[index] = item.getType();
                }
            }
        }

        table.removeAllViews();
        // The locale's short names, indexed by Calendar's day numbers, 1 for Sunday to 7 for
        // Saturday.
        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        TableRow header = new TableRow(getActivity());
        header.addView(createCell(""));
        // Day 1 maps to index 2 (Monday), day 6 to index 7 (Saturday), and day 7 to 7 % 7 + 1 = 1
        // (Sunday).
        for (int day = 1; day <= days; day++) {
            // Calendar counts from Sunday (1); the table starts on Monday.
            header.addView(createCell(weekdays[day % 7 + 1]));
        }
        table.addView(header);
        // Asked once per redraw; when null, no cell gets a tag or a click listener.
        TimeTableViewInfo.Listener listener = getListener();
        for (int lesson = 1; lesson <= lessons; lesson++) {
            TableRow row = new TableRow(getActivity());
            row.addView(createCell(String.valueOf(lesson)));
            for (int day = 1; day <= days; day++) {
                int index = lesson * (days + 1) + day;
                TextView cell = createCell(StringUtils.nullToEmpty(names[index]));
                if (listener != null) {
                    // The tag describes the cell as a category: day as id, lesson as parentId,
                    // plus its name and type, either of which may be null for an empty cell.
                    JsonObject json = new JsonObject();
                    json.addProperty("id", String.valueOf(day));
                    json.addProperty("parentId", String.valueOf(lesson));
                    json.addProperty("name", names[index]);
                    json.addProperty("type", types[index]);
                    cell.setTag(JsonHelper.getGson().fromJson(json, CourseCategory.class));
                    // Cell taps go to onClick, which recognises them by their CourseCategory tag.
                    cell.setOnClickListener(this);
                }
                row.addView(cell);
            }
            table.addView(row);
        }
    }

    private TextView createCell(String text) {
        TextView cell = new TextView(getActivity());
        int padding = getResources().getDimensionPixelOffset(R.dimen.screens_groups_cell_padding);
        cell.setPadding(padding, padding, padding, padding);
        cell.setGravity(Gravity.CENTER);
        cell.setMinWidth(getResources().getDimensionPixelOffset(R.dimen.screens_groups_cell_width));
        cell.setText(text);
        return cell;
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Only type 1280 replies are handled, and only while attached; a failed reply keeps the
        // grid already drawn and shows the error.
        if (isAdded() && response.getRequest().getType() == 1280) {
            ResourceListResponse resp = (ResourceListResponse) response.getData();
            if (resp != null && resp.getCode() == 1) {
                // The reply's items replace the whole grid, redrawn from scratch.
                showCells(resp.getItems());
            } else {
                UiHelper.showResponseError(this, getActivity(), response, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // Request code 1 is the one onActivityResult checks for the editor's return.
            startActivityForResult(GroupTimeTable.newIntent(getActivity(), groupId, groupNumber, groupName, true), 1);
        } else if (v.getTag() instanceof CourseCategory) {
            // Only cells drawn while a listener was given carry a CourseCategory tag and this
            // click handler.
            getListener().selectCategory((CourseCategory) v.getTag(), (TextView) v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // ts 0 fetches the full range again rather than changes since the cache, so all of the
            // editor's changes come back.
            load(0);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
