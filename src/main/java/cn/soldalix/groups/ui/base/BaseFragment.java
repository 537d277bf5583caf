/*
 * Base fragment that builds its view from a subclass layout, adds status-bar padding when enabled,
 * and wraps the view in a PanelLayout unless the host activity is one of the listed ones. The
 * "in_dual_panel" argument, read in onCreate, decides whether closing pops the fragment back stack
 * or finishes the host activity. Network responses arrive through onResponse and reach
 * onMessageReceived only after ensureResultHandler has created the handler. One progress dialog is
 * created on first use, reused, and dropped in onDestroyView.
 */
package cn.soldalix.groups.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.BaseLocation;
import cn.soldalix.groups.ui.BaseSearchLocation;
import cn.soldalix.groups.ui.ChannelMain;
import cn.soldalix.groups.ui.ChapterChooseMainTab;
import cn.soldalix.groups.ui.EvaluateResultTab;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.PreviewImages;
import cn.soldalix.groups.ui.PublishEvaluate;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ResourceMainTab;
import cn.soldalix.groups.ui.ResourceSummaryTab;
import cn.soldalix.groups.ui.SearchInGroup;
import cn.soldalix.groups.ui.SearchInGroupBaseInfo;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.UserGuide;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewLocations;
import cn.soldalix.groups.ui.view.PanelLayout;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

public class BaseFragment extends ListenerFragment
        implements TransportResponse.ResponseListener, PanelLayout.PanelListener {

    /**
     * Takes the TransportResponse from msg.obj and calls onMessageReceived on the handler's
     * thread. It returns true so the Handler does no further handling.
     */
    private final class ResultCallback implements Handler.Callback {
        private ResultCallback() {}

        @Override
        public final boolean handleMessage(Message msg) {
            TransportResponse response = (TransportResponse) msg.obj;
            onMessageReceived(response);
            return true;
        }
    }
    /**
     * Null until ensureResultHandler runs, and onResponse drops every response while it is null.
     */
    private Handler resultHandler;

    /**
     * Created on the first showProgress call and reused after that. onDestroyView sets it back to
     * null, so the next view lifecycle builds a new dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Defaults to false and changes only when the arguments contain "in_dual_panel".
     * finishWithResult, startNextPage and closeSelf all branch on it.
     */
    private boolean dualPanel;

    /**
     * Subclasses return their layout here. onCreateView hands the result straight to
     * applyStatusBarPadding and the PanelLayout wrapping step.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * In dual-panel mode the fragment pops itself off the back stack and then calls the target
     * fragment's onActivityResult with the target request code and RESULT_OK. No activity is
     * involved, and nothing is delivered if there is no target. Otherwise the result goes on the
     * host activity, which then finishes.
     */
    protected final void finishWithResult(Intent data) {
        Fragment fragment = getTargetFragment();
        if (dualPanel) {
            getFragmentManager().popBackStack();
            if (fragment != null) {
                fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            }
        } else {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    /**
     * Can be called from any thread. It posts the response as message 0 so that onMessageReceived
     * runs on the thread that created resultHandler.
     */
    @Override
    public final void onResponse(TransportResponse response) {
        if (resultHandler != null) {
            resultHandler.obtainMessage(0, response).sendToTarget();
        }
    }

    /**
     * Synchronized, and it does nothing while the fragment is not added. The dismiss listener
     * routes to onDismissed and the cancel listener goes to DialogCancelListener. When cancelable,
     * back cancels the dialog but an outside touch does not, and any key listener from an earlier
     * call is cleared. Otherwise KeyboardUtils.makeNotCancelable locks the dialog.
     */
    public final synchronized void showProgress(CharSequence message, boolean cancelable) {
        if (isAdded()) {
            if (progressDialog == null) {
                progressDialog = UiHelper.createProgressDialog(getActivity());
                progressDialog.setOnDismissListener(new FragmentDismissListener(this));
                progressDialog.setOnCancelListener(new DialogCancelListener(this));
            }

            progressDialog.setMessage(message);

            if (cancelable) {
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnKeyListener(null);
            } else {
                KeyboardUtils.makeNotCancelable(progressDialog);
            }

            progressDialog.show();
        }
    }

    /**
     * Returns whether padding was applied. onCreateView makes the status bar translucent only when
     * this returns true.
     */
    protected boolean applyStatusBarPadding(View contentView, int statusBarHeight) {
        return UiHelper.addStatusBarPadding(contentView, statusBarHeight);
    }

    /**
     * The order of the two steps differs by mode. In dual-panel mode the fragment is popped before
     * the new activity starts. Otherwise the activity is started first and the host activity
     * finishes after it.
     */
    public final void startNextPage(Intent data) {
        if (dualPanel) {
            closeSelf();
            startActivity(data);
        } else {
            startActivity(data);
            closeSelf();
        }
    }

	/**
	 * Called once per response on resultHandler's thread. The default ignores the response.
	 */
	protected void onMessageReceived(TransportResponse response) {
    }

    protected boolean usesPanelLayout() {
        return true;
    }

    protected boolean usesStatusBarPadding() {
        return true;
    }

    /**
     * Reads the field into a local once, so the null check and the dismiss act on the same dialog
     * instance.
     */
    public final void dismissProgress() {
        ProgressDialog dlg = progressDialog;
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

    /**
     * Shows the progress dialog with the plain loading text; back cancels it.
     */
    public final void showProgress() {
        showProgress(getString(R.string.loading_data), true);
    }

    public final void showProgressDialog(CharSequence message, boolean cancelable) {
        showProgress(message, cancelable);
    }

    public final void hideProgress() {
        dismissProgress();
    }

    /**
     * Hides the keyboard of the focused view, if any.
     */
    public final void hideSoftInput() {
        // getView() is null before the view exists and after it is destroyed. In those cases, or
        // when no view has focus, nothing happens.
        View focusView = getView() != null ? getView().findFocus() : null;
        if (focusView != null) {
            KeyboardUtils.hideSoftInput(getActivity(), focusView);
        }
    }

	protected void onInitialize() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, or without the key, dualPanel keeps its false default.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("in_dual_panel")) {
                dualPanel = args.getBoolean("in_dual_panel");
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = createContentView(inflater, container, savedInstanceState);

        // Padding needs three things: the app-wide translucent flag, API 19 or higher, and
        // subclass opt-in. The translucent status flag is then set only if the bar height is
        // positive and the padding was applied.
        if (AppConfig.translucentStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && usesStatusBarPadding()) {
            int statusBarHeight = KeyboardUtils.getStatusBarHeight(getActivity());
            if (statusBarHeight > 0 && applyStatusBarPadding(contentView, statusBarHeight)) {
                UiHelper.setTranslucentStatus(getActivity());
            }
        }

        View paddingView;
        // Content that is already a PanelLayout, or that is hosted by one of the listed
        // activities, is returned unwrapped.
        if (AppConfig.panelLayoutEnabled && usesPanelLayout() && !(contentView instanceof PanelLayout)) {
            FragmentActivity activity = getActivity();
            if (activity instanceof Main
                    || activity instanceof Login
                    || activity instanceof UserGuide
                    || activity instanceof ViewImages
                    || activity instanceof PublishMessage
                    || activity instanceof SearchInGroup
                    || activity instanceof SelectImages
                    || activity instanceof PreviewImages
                    || activity instanceof ChannelMain
                    || activity instanceof ChapterChooseMainTab
                    || activity instanceof SearchInGroupBaseInfo
                    || activity instanceof BaseLocation
                    || activity instanceof BaseSearchLocation
                    || activity instanceof ViewLocations
                    || activity instanceof ResourceMainTab
                    || activity instanceof ResourceSummaryTab
                    || activity instanceof PublishEvaluate
                    || activity instanceof EvaluateResultTab) {
                paddingView = contentView;
            } else {
                // Cleared so that onBackRequested, triggered from the new PanelLayout, forwards
                // the back press.
                backPressHandled = false;
                // The fragment is passed as the PanelListener, which makes onBackRequested its
                // callback.
                PanelLayout panelLayout = new PanelLayout(contentView.getContext(), this);
                panelLayout.addView(contentView);
                paddingView = panelLayout;
            }
        } else {
            paddingView = contentView;
        }

        return paddingView;
    }

    @Override
    public void onDestroyView() {
        // super runs first, so ListenerFragment's listeners get onDestroyView before the dialogs
        // are dismissed here.
        super.onDestroyView();

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }

        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

	protected void onDismissed() {
    }

    public final boolean isDualPanel() {
        return dualPanel;
    }

    /**
     * Calling it more than once has no further effect. The Handler binds to the calling thread's
     * Looper, so the thread that makes this call is where onMessageReceived will run.
     */
    public final void ensureResultHandler() {
        if (resultHandler == null) {
            resultHandler = new Handler(new ResultCallback());
        }
    }

    /**
     * Uses the same dual-panel rule as finishWithResult, but sets no result.
     */
    public final void closeSelf() {
        if (dualPanel) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    private ConfirmDialog loadingDialog;

    /**
     * 是否已经处理按键事件
     */
    private boolean backPressHandled;

    /**
     * PanelLayout calls this method. Unless the back press is already handled, it hides the
     * keyboard of the focused view and then passes the back press to the host activity.
     */
    @Override
    public final void onBackRequested() {
        if (!backPressHandled) {
            View focusView = getView().findFocus();
            if (focusView != null) {
                KeyboardUtils.hideSoftInput(getActivity(), focusView);
            }
            getActivity().onBackPressed();
        }
    }
}
