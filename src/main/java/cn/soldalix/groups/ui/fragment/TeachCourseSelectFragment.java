/*
 * Lets the user pick the courses a contact teaches and saves the changes as one PersonRecord
 * through SchoolApi. onCreate loads the courses already stored locally under "m_teach_course".
 * onItemClick toggles entries in the selectedIds and selectedItems lists inherited from
 * BaseSelectFragment. The right title-bar button in onClick compares the selection with the stored
 * courses and sends only additions and deletions, or closes without a request when nothing
 * changed. The reply with request id 2055 finishes with an empty result Intent on success.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.extend.school.api.SchoolApi;
import cn.soldalix.groups.extend.school.api.data.model.ClassParams.PersonRecord;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 教授的课程
 */

public final class TeachCourseSelectFragment extends BaseSelectFragment {
    private String groupType;
    private String contactId;
    private String relationId;
    private String groupNumber;
    private String type;
    /**
     * Loaded once in onCreate; the comparison in onClick works on a copy and never changes this
     * list.
     */
    private ArrayList<DbSqlUtils.ExtraValue> courseMembers;

    public static TeachCourseSelectFragment newInstance(Bundle bundle) {
        TeachCourseSelectFragment fragment = new TeachCourseSelectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Only the right title-bar button submits; every other click goes to BaseSelectFragment.
        if (v.getId() == R.id.title_right_img_btn) {
            PersonRecord record = new PersonRecord();
            record.setRelationId(relationId);
            record.setContactId(contactId);
            record.setGroupNumber(groupNumber);
            record.setType(type);
            // Stays null when nothing is selected, which the branches below treat as an empty
            // selection.
            ArrayList<PersonRecord.CourseItem> list = null;
            if (selectedItems != null && !selectedItems.isEmpty()) {
                list = new ArrayList<PersonRecord.CourseItem>();
                for (ResourceListResponse.MemberItem item : selectedItems) {
                    PersonRecord.CourseItem imageRecordItem = new PersonRecord.CourseItem();
                    imageRecordItem.setContactId(contactId);
                    // An item without an id produces a CourseItem with no value id, so it can
                    // never match a stored course.
                    if (item.getId() != null) {
                        imageRecordItem.setValueId(String.valueOf(item.getId()));
                    }
                    imageRecordItem.setValueName(StringUtils.nullToEmpty(item.getName()));
                    imageRecordItem.setCategory("m_teach_course");
                    list.add(imageRecordItem);
                }
            }

            // Decides whether a request is sent at all; each branch below either fills the
            // record's items or leaves this false.
            boolean isEdit = false;
            if (courseMembers != null && !courseMembers.isEmpty()) {
                isEdit = true;
                if (list != null && !list.isEmpty()) {
                    // Collects selected courses with no stored match, which are sent as new, plus
                    // delete entries for stored courses that were deselected.
                    ArrayList<PersonRecord.CourseItem> subList = new ArrayList<PersonRecord.CourseItem>();
                    ArrayList<DbSqlUtils.ExtraValue> remaining = new ArrayList<DbSqlUtils.ExtraValue>(courseMembers);
                    for (PersonRecord.CourseItem obj : list) {
                        boolean isFound = false;
                        for (DbSqlUtils.ExtraValue member : remaining) {
                            if (StringUtils.isEqual(member.getValueId(), obj.getValueId())) {
                                isFound = true;
                                // This shrinks remaining, a copy of the courseMembers field. What
                                // remains after the loop is the set of stored courses the user
                                // deselected. The break right after the remove matters, because
                                // continuing a for-each over a list just modified would throw
                                // ConcurrentModificationException. For example, with stored {A, B}
                                // and selected {B, C}, B is removed, C is added as new, and A is
                                // left to be deleted.
                                remaining.remove(member);
                                break;
                            }
                        }
                        if (!isFound) {
                            subList.add(obj);
                        }
                    }

                    // stored courses that are no longer selected are sent for deletion
                    if (remaining != null && !remaining.isEmpty()) {
                        for (DbSqlUtils.ExtraValue member : remaining) {
                            PersonRecord.CourseItem delet = new PersonRecord.CourseItem();
                            delet.setId(member.getId());
                            delet.setAction("d");
                            subList.add(delet);
                        }
                    }
                    // If every selection matched a stored course and none were deselected, nothing
                    // changed: stored {A, B} with selected {A, B} gives an empty subList, so the
                    // fragment just closes.
                    if (!subList.isEmpty()) {
                        record.setItems(subList);
                    } else {
                        isEdit = false;
                        record.setItems(null);
                    }
                } else {
                    // With nothing selected, every stored course gets a delete entry.
                    ArrayList<PersonRecord.CourseItem> subList = new ArrayList<PersonRecord.CourseItem>();
                    for (DbSqlUtils.ExtraValue member : courseMembers) {
                        PersonRecord.CourseItem delet = new PersonRecord.CourseItem();
                        delet.setId(member.getId());
                        delet.setAction("d");
                        subList.add(delet);
                    }
                    if (!subList.isEmpty()) {
                        record.setItems(subList);
                    } else {
                        isEdit = false;
                        record.setItems(null);
                    }
                }
            } else if (list != null && !list.isEmpty()) {
                isEdit = true;
                record.setItems(list);
            }
            if (isEdit) {
                ArrayList<PersonRecord> list1 = new ArrayList<PersonRecord>();
                list1.add(record);
                ensureResultHandler();
                new SchoolApi(getActivity()).savePersonRecords(list1, groupType, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
                // The dialog is dismissed in onMessageReceived when the reply arrives.
                showProgress(getString(R.string.submitting_data), false);
            } else {
                closeSelf();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }
        // The dialog is dismissed for any reply that reaches an attached fragment, before the
        // request id is checked.
        dismissProgress();
        switch (response.getRequestInfo().getRequestId()) {
            case 2055:
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    finishWithResult(new Intent());
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        relationId = args.getString("relation_id");
        contactId = args.getString("contact_id");
        groupNumber = args.getString("group_number");
        groupType = args.getString("group_type");
        type = args.getString("type");
        // Runs after contactId and groupNumber have been read just above, since the query depends
        // on both.
        courseMembers = DbSqlUtils.ExtraValue.queryList(getActivity(), UserInfo.getInstance().getUserId(), "m_teach_course", contactId, groupNumber);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // Taps on header rows have positions below the header count and are ignored.
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }

        ResourceListResponse.MemberItem item = (ResourceListResponse.MemberItem) parent.getItemAtPosition(position);
        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }
        if (selectedItems == null) {
            selectedItems = new ArrayList<ResourceListResponse.MemberItem>();
        }
        if (item.getId() != null) {
            String id1 = String.valueOf(item.getId());
            // selectedIds and selectedItems are added to and removed from together, so the
            // CourseItems built in onClick match the ids the adapter marks as selected.
            if (!selectedIds.contains(id1)) {
                selectedIds.add(id1);
                selectedItems.add(item);
            } else {
                selectedIds.remove(id1);
                selectedItems.remove(item);
            }
            adapter.setSelectedIds(selectedIds);
            adapter.notifyDataSetChanged();
        }
    }
}
