/*
 * Report reasons, shown through BaseSelectFragment as the categories of type "28". A tap builds a
 * ComplainRequest from the arguments and the chosen item, shows progress, and posts it through
 * ReportSender. The reply tagged REQUEST_REPORT then closes the screen on code 1, or shows an
 * error and leaves the list open for another try.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.logic.BaseLogic;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.ComplainRequest;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 举报: lists the reasons to report a message; tapping one sends the report of the message
 * "msg_id" (of kind "type") for that reason and closes the screen once the server has it.
 */
public final class ReportFragment extends BaseSelectFragment {

    /**
     * Used both as the request code passed to send and as the header code matched in
     * onMessageReceived, so the two must stay equal.
     */
    private static final int REQUEST_REPORT = 1072;

    public static ReportFragment newInstance(Bundle args) {
        ReportFragment f = new ReportFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getTitleRes() {
        return R.string.report;
    }

    @Override
    protected String getCategoryType() {
        return "28";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MemberItem item = (MemberItem) parent.getItemAtPosition(position);
        // A row without an id cannot be sent as a report type, so the tap does nothing.
        if (item == null || item.getId() == null) {
            return;
        }
        // The arguments must be present; msg_id and type are copied as strings.
        Bundle args = getArguments();
        ComplainRequest request = new ComplainRequest();
        request.setMsgId(args.getString("msg_id"));
        request.setMsgType(args.getString("type"));
        request.setFromUserId(UserInfo.getInstance().getUserId());
        // The reason's id, as a string, and its name go out together.
        request.setComplainType(String.valueOf(item.getId()));
        request.setComplainReason(item.getName());
        ensureResultHandler();
        showProgress(getString(R.string.submitting_data), false);
        new ReportSender(getActivity().getApplicationContext()).report(request, new ResponseCallback(this));
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Other replies, such as ones the parent handles, stop here once the parent has seen them.
        if (!isAdded() || response.getHeader().getCode() != REQUEST_REPORT) {
            return;
        }
        dismissProgress();
        // The cast matches the response class given to send in ReportSender.report.
        AvatarUploadResponse r = (AvatarUploadResponse) response.getData();
        if (r != null && r.getCode() == 1) {
            showToastResource(R.string.screens_msg_report_sent);
            closeSelf();
        } else {
            UiHelper.showResponseError(this, getActivity(), response, 0);
        }
    }

    /**
     * Posts a report of a message.
     */
    private static final class ReportSender extends BaseLogic {

        ReportSender(Context context) {
            super(context);
        }

        void report(ComplainRequest request, TransportResponse.ResponseListener listener) {
            // The request's JSON is the body, and replies are parsed into AvatarUploadResponse.
            send(REQUEST_REPORT, 1, UrlBuilder.buildUrl("/rest/message/complain.json"), request.toJson(), null,
                    listener, AvatarUploadResponse.class);
        }
    }
}
