package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.soldalix.groups.logic.LiveLogic;
import cn.soldalix.groups.logic.VideoScreenRequest;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 直播: watching a channel, the live broadcast of the message "msg_id" in the group
 * "group_number". This class joins the broadcast itself (ChannelMain); a subclass that watches
 * a smart screen ("vscreen_id") asks to watch it and is told here how the channel fares: the
 * server's answers become onStatusUpdate, onError and onDisconnected. A tap on the status after a
 * failure joins again (reloadInspection). With a right panel, the title's right button shows or
 * hides it.
 */
public class BaseInspectionFragment extends BaseFragment implements View.OnClickListener {

    private static final int REQUEST_JOIN_LIVE = 5376;
    private static final int REQUEST_INSPECT_SCREEN = 6656;

    /** The channel joined; null until onActivityCreated and once left. */
    protected ChannelSession mRtcEngine;

    private String channelName;
    private String groupNumber;
    private long vscreenId;
    private FrameLayout rightPanel;
    private TextView statusText;

    public static BaseInspectionFragment newInstance(Bundle args) {
        BaseInspectionFragment f = new BaseInspectionFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * The panel beside this one (the broadcast's chat) that the title's right button shows and
     * hides.
     */
    public final void setRightPanel(FrameLayout panel) {
        rightPanel = panel;
    }

    protected final String getGroupNumber() {
        return groupNumber;
    }

    protected final String getChannelName() {
        return channelName;
    }

    protected CharSequence getTitle() {
        return getString(R.string.liveing_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            channelName = args.getString("msg_id");
            groupNumber = args.getString("group_number");
            vscreenId = args.getLong("vscreen_id", 0);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_msg_inspection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, getTitle());
        UiHelper.setBackButton(view, this);
        if (rightPanel != null) {
            UiHelper.setRightImageButton(view, android.R.drawable.ic_menu_more, this);
        }
        statusText = (TextView) view.findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setOnClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRtcEngine = new ChannelSession(getActivity().getApplicationContext());
        // Subclasses ask for their channel themselves.
        if (getClass() == BaseInspectionFragment.class) {
            joinLive();
        }
    }

    private void joinLive() {
        showStatus(R.string.please_wait);
        ensureResultHandler();
        new LiveLogic(getActivity().getApplicationContext()).joinLive(channelName, new ResponseCallback(this));
    }

    private void showStatus(int textId) {
        if (statusText != null) {
            statusText.setText(textId);
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        int code = response.getHeader().getCode();
        if (!isAdded() || code != REQUEST_JOIN_LIVE && code != REQUEST_INSPECT_SCREEN) {
            return;
        }
        if (response.getError() != null) {
            onDisconnected();
            return;
        }
        AvatarUploadResponse r = (AvatarUploadResponse) response.getData();
        if (r != null && r.getCode() == 1) {
            onStatusUpdate((int) vscreenId, 1, 0, 0);
        } else {
            onError((int) vscreenId, r == null ? -1 : r.getCode());
        }
    }

    /**
     * The channel (screen vscreenId, 0 for a broadcast) is on.
     */
    public void onStatusUpdate(int vscreenId, int stat, int level, int elapsed) {
        dismissProgress();
        showStatus(R.string.screens_msg_inspection_on);
    }

    /**
     * The server refused the channel of screen vscreenId with the code.
     */
    public void onError(int vscreenId, int code) {
        dismissProgress();
        showStatus(R.string.screens_msg_inspection_failed);
    }

    /**
     * The server could not be reached.
     */
    public void onDisconnected() {
        dismissProgress();
        showStatus(R.string.screens_msg_inspection_failed);
    }

    /**
     * Asks for the channel again after a failure.
     */
    protected void reloadInspection() {
        if (getClass() == BaseInspectionFragment.class) {
            joinLive();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            rightPanel.setVisibility(rightPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.status_text) {
            reloadInspection();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    /**
     * The joined channel, left once: the broadcast is left, a screen is no longer watched.
     */
    protected final class ChannelSession {

        private final Context context;
        private boolean left;

        ChannelSession(Context context) {
            this.context = context;
        }

        public void leaveChannel() {
            if (left) {
                return;
            }
            left = true;
            if (vscreenId != 0) {
                new VideoScreenRequest(context).startInspection(groupNumber, channelName, vscreenId, "0", null);
            } else {
                new LiveLogic(context).leaveLive(channelName, null);
            }
        }
    }
}
