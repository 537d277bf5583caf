/*
 * Starts watching one video screen, identified by vscreen_id from the arguments, and closes itself
 * on timeout, disconnection, a matching error or a missing network. A 30-second message on
 * timeoutHandler closes the fragment unless a status update for this screen arrives first and
 * removes it. The disconnection and error callbacks post runnables that toast and close only while
 * the fragment is still attached. Pressing back leaves the mRtcEngine channel when there is one.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.logic.VideoScreenRequest;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.util.BackInterceptor;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 观看视频
 * 
 */
public final class VScreenInspectionFragment extends BaseInspectionFragment implements BackInterceptor {

    /**
     * Read from the arguments in onCreate and 0 when absent; callbacks compare it after a cast to
     * int, so only its low 32 bits are matched.
     */
    private long vscreenId;
    private Handler timeoutHandler;

    public static VScreenInspectionFragment newInstance(Bundle bundle) {
        VScreenInspectionFragment f = new VScreenInspectionFragment();
        f.setArguments(bundle);
        return f;
    }

    private final class TimeoutCallback implements Handler.Callback {

        private TimeoutCallback() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            // When the fragment is detached, the message is left unhandled.
            if (!VScreenInspectionFragment.this.isAdded()) {
                return false;
            }
            boolean handled = false;
            switch (msg.what) {
                // What 0 is the load timeout sent in onActivityCreated and removed by
                // onStatusUpdate.
                case 0: // 30秒，加载超时
                    closeSelf();
                    handled = true;
                    break;
            }
            return handled;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vscreen_inspection, container, false);
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
        if (isAdded()) {
            timeoutHandler.post(new ConnectionLostRetryRunnable(this));
        }
    }

    @Override
    protected void reloadInspection() {
        super.reloadInspection();
        closeSelf();
    }

    @Override
    public void onError(int vscreenId, int code) {
        super.onError(vscreenId, code);
        if (!isAdded()) {
            return;
        }
        // Only errors for this screen close it; for example, a stored id of 42 matches an error
        // for screen 42.
        if (vscreenId == (int) this.vscreenId) {
            timeoutHandler.post(new ConnectionLostRunnable(this));
        }
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.vscreen_inspection_in_live);
    }

    @Override
    public boolean onBackPressed() {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The handler is created and armed before the superclass setup, so callbacks that use it
        // find it set; after 30000 ms it closes the fragment unless the message is removed first.
        timeoutHandler = new Handler(new TimeoutCallback());
        timeoutHandler.sendEmptyMessageDelayed(0, 30 * 1000);
        super.onActivityCreated(savedInstanceState);
        if (!CacheHelper.isNetworkAvailable(getActivity())) {
            showLongToastResource(R.string.network_broken);
            // Closing is posted rather than done directly, so it runs after onActivityCreated
            // returns.
            new Handler().post(new RetryLoadRunnable(this));
        } else {
            showProgress(getString(R.string.please_wait), true);
            ensureResultHandler();
            new VideoScreenRequest(getActivity().getApplicationContext()).startInspection(getGroupNumber(), getChannelName(), vscreenId,
                    "1", new ResponseCallback(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            vscreenId = args.getLong("vscreen_id", 0);
        }
    }

    @Override
    public void onStatusUpdate(int groupId, int stat, int level, int elapsed) {
        // The first status for this screen ends the wait: progress closes and the pending timeout
        // is removed. Every update, matching or not, still goes to the superclass.
        if (groupId == (int) vscreenId) {
            dismissProgress();
            timeoutHandler.removeMessages(0);
        }
        super.onStatusUpdate(groupId, stat, level, elapsed);
    }
}
