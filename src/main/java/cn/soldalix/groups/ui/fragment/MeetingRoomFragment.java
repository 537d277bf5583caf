/*
 * Asks MeetingLogic for the group's meeting rooms in a time window taken from the arguments, and
 * shows a progress dialog until the reply with header code 4096 arrives. The rooms in the reply
 * are kept in a list whose order matches the adapter's rows, so taps and long presses use the row
 * position to find the room. A tap finishes the screen with that room's JSON. A long press opens
 * MeetingRoomUser with the room's id and name.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MeetingLogic;
import cn.soldalix.groups.logic.transport.data.AddressBook;
import cn.soldalix.groups.logic.transport.data.DutyDayRecord;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.MeetingRoomUser;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择会议室: the group's meeting rooms for the time from "start_time" to "end_time", those
 * booked then marked. A tap returns the room as JSON under "text"; a long press shows the room's
 * bookings.
 */
public final class MeetingRoomFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ArrayAdapter<String> adapter;
    /**
     * Null until the first successful reply; an empty list when the reply has no rooms. Its order
     * follows the adapter's rows.
     */
    private List<AddressBook.RoomInfo> rooms;

    public static MeetingRoomFragment newInstance(Bundle args) {
        MeetingRoomFragment f = new MeetingRoomFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.screens_msg_meeting_room_title);
        UiHelper.setBackButton(view, this);
        // Plain one-line text rows; each entry is a room name, possibly wrapped in the booked
        // text.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Only carries the start and end strings as given; nothing is parsed here.
        DutyDayRecord time = new DutyDayRecord();
        time.setStartTime(args.getString("start_time"));
        time.setEndTime(args.getString("end_time"));
        AddressBook.AddressRequest request = new AddressBook.AddressRequest();
        // The group comes from "group_number"; arguments must be present, since they are read
        // without a null check.
        request.setGroupId(args.getString("group_number"));
        request.setAddressDate(time);
        ensureResultHandler();
        showProgress(getString(R.string.please_wait), true);
        new MeetingLogic(getActivity().getApplicationContext()).requestMeetingRooms(request, new ResponseCallback(this));
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Replies with any other header code are ignored, and the progress dialog stays up for
        // them.
        if (!isAdded() || response.getHeader().getCode() != 4096) {
            return;
        }
        dismissProgress();
        AddressBook r = (AddressBook) response.getData();
        // On failure the progress is already dismissed and the list keeps its earlier rows.
        if (r == null || r.getCode() != 1) {
            UiHelper.showResponseError(this, getActivity(), response, 0);
            return;
        }
        rooms = r.getRooms() != null ? r.getRooms() : new ArrayList<AddressBook.RoomInfo>();
        // Cleared before refilling, so a repeated reply does not stack rows.
        adapter.clear();
        for (AddressBook.RoomInfo room : rooms) {
            // A room with no name shows as empty text, or as the booked text around an empty name.
            String name = StringUtils.nullToEmpty(room.getName());
            // Status "0": the room is booked for part of the asked time.
            adapter.add("0".equals(room.getStatus()) ? getString(R.string.screens_msg_meeting_room_booked, name) : name);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The result holds only "text"; the position is valid because rows and rooms were filled
        // together in the same loop.
        finishWithResult(new Intent().putExtra("text", rooms.get(position).toJson()));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AddressBook.RoomInfo room = rooms.get(position);
        // The room id is passed as a string and the name as the title; returning true consumes the
        // press so no tap follows.
        startActivity(MeetingRoomUser.newIntent(getActivity(), String.valueOf(room.getId()), room.getName()));
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }
}
