/*
 * Lists the bookings of one meeting room. onActivityCreated asks MeetingLogic for the reserves of
 * "category_id" and shows a progress dialog. onMessageReceived acts only on the reply with header
 * code 4097 and fills a plain text list with one row per booked start and end pair. The subtitle
 * takes "title" from the arguments.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MeetingLogic;
import cn.soldalix.groups.logic.transport.data.AddressBook;
import cn.soldalix.groups.logic.transport.data.DutyDayRecord;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 会议室预定: the bookings of the meeting room "category_id", named by "title".
 */
public final class MeetingRoomUserFragment extends BaseFragment implements View.OnClickListener {

    private ArrayAdapter<String> adapter;

    public static MeetingRoomUserFragment newInstance(Bundle args) {
        MeetingRoomUserFragment f = new MeetingRoomUserFragment();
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
        UiHelper.setTitle(this, R.string.screens_msg_meeting_room_bookings);
        // A missing title gives an empty subtitle; the arguments themselves must be present.
        UiHelper.setSubtitle(this, StringUtils.nullToEmpty(getArguments().getString("title")));
        UiHelper.setBackButton(view, this);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureResultHandler();
        showProgress(getString(R.string.please_wait), true);
        new MeetingLogic(getActivity().getApplicationContext()).requestRoomReserves(
                getArguments().getString("category_id"), new ResponseCallback(this));
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Replies with any other header code are ignored and leave the progress dialog up.
        if (!isAdded() || response.getHeader().getCode() != 4097) {
            return;
        }
        dismissProgress();
        AddressBook r = (AddressBook) response.getData();
        // On failure the progress is already gone and the list keeps its earlier rows.
        if (r == null || r.getCode() != 1) {
            UiHelper.showResponseError(this, getActivity(), response, 0);
            return;
        }
        // Cleared first, so a repeated reply does not add its bookings twice.
        adapter.clear();
        // No booking list gives an empty adapter, so the empty view shows.
        if (r.getAddressDates() != null) {
            for (DutyDayRecord d : r.getAddressDates()) {
                // Start goes in first, then end; a missing time shows as empty, so start "09:00"
                // with no end fills the format with "09:00" and "".
                adapter.add(getString(R.string.screens_msg_meeting_booking_fmt, StringUtils.nullToEmpty(d.getStartTime()),
                        StringUtils.nullToEmpty(d.getEndTime())));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }
}
