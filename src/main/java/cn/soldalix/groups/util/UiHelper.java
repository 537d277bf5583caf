package cn.soldalix.groups.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.hn.yhqjyj.R;

/**
 * What the screens do alike: fill the title bar (title_text, sub_title_text, the back button
 * title_left_img_btn and the right buttons title_right_btn and title_right_img_btn), show why a
 * request failed, build dialogs, give lists their empty view, and pass back presses to the
 * fragment in content_frame. Many operations go by several names, as the screens call them.
 */
public class UiHelper {

    protected UiHelper() {
    }

    private static View find(Fragment fragment, int id) {
        View root = fragment.getView();
        View v = root != null ? root.findViewById(id) : null;
        if (v == null && fragment.getActivity() != null) {
            v = fragment.getActivity().findViewById(id);
        }
        return v;
    }

    private static void setText(Fragment fragment, int id, CharSequence text) {
        TextView view = (TextView) find(fragment, id);
        if (view != null) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    // ---------------------------------------------------------------- title and subtitle

    /**
     * Shows the text in the title bar of the fragment's screen.
     */
    public static void setTitle(Fragment fragment, CharSequence title) {
        setText(fragment, R.id.title_text, title);
    }

    public static void setTitle(Fragment fragment, int titleId) {
        setTitle(fragment, fragment.getString(titleId));
    }

    public static void setTitleText(Fragment fragment, CharSequence title) {
        setTitle(fragment, title);
    }

    public static void setTitleText(Fragment fragment, int titleId) {
        setTitle(fragment, titleId);
    }

    public static void setTitleRes(Fragment fragment, int titleId) {
        setTitle(fragment, titleId);
    }

    public static void setTitleResource(Fragment fragment, int titleId) {
        setTitle(fragment, titleId);
    }

    /**
     * Shows the text in the line under the title.
     */
    public static void setSubtitle(Fragment fragment, CharSequence subtitle) {
        setText(fragment, R.id.sub_title_text, subtitle);
    }

    public static void setSubTitle(Fragment fragment, CharSequence subtitle) {
        setSubtitle(fragment, subtitle);
    }

    public static void setSubTitle(Fragment fragment, int subtitleId) {
        setSubtitle(fragment, fragment.getString(subtitleId));
    }

    public static void setSubtitleText(Fragment fragment, CharSequence subtitle) {
        setSubtitle(fragment, subtitle);
    }

    // ---------------------------------------------------------------- back button

    /**
     * Shows the title bar's back button (title_left_img_btn) under view, itself included, and
     * gives it the listener.
     */
    public static void setBackButton(View view, View.OnClickListener listener) {
        View button = view != null ? view.findViewById(R.id.title_left_img_btn) : null;
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        }
    }

    public static void setLeftButton(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void setLeftBackButton(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void setLeftButtonListener(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void setBackButtonListener(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void setBackListener(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void setTitleLeftButton(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void setTitleLeftListener(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void setTitleListener(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void setTitleClickListener(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void setTitleBarClickListener(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void setTitleBarListener(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void setClickListener(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void setOnClick(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void applyClickListener(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void bindClick(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void bindBackButton(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void bindTitleBar(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void bindTitleButtons(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void bindTitleLeftButton(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void initBackButton(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void initLeftButton(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void initTitleBackButton(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void initTitleBar(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void initTitleLeftButton(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void setupBackButton(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void setupLeftButton(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void setupTitleBar(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    public static void setupTitleLeftButton(View view, View.OnClickListener listener) {
        setBackButton(view, listener);
    }

    // ---------------------------------------------------------------- right buttons

    /**
     * Shows the title bar's right image button with the drawable and gives it the listener.
     */
    public static ImageButton setRightImageButton(View view, int drawableId, View.OnClickListener listener) {
        ImageButton button = view != null ? (ImageButton) view.findViewById(R.id.title_right_img_btn) : null;
        if (button != null) {
            button.setImageResource(drawableId);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        }
        return button;
    }

    public static ImageButton addRightImageButton(View view, int drawableId, View.OnClickListener listener) {
        return setRightImageButton(view, drawableId, listener);
    }

    public static ImageButton addTitleRightImageButton(View view, int drawableId, View.OnClickListener listener) {
        return setRightImageButton(view, drawableId, listener);
    }

    public static ImageButton initRightImageButton(View view, int drawableId, View.OnClickListener listener) {
        return setRightImageButton(view, drawableId, listener);
    }

    public static ImageButton initTitleRightImageButton(View view, int drawableId, View.OnClickListener listener) {
        return setRightImageButton(view, drawableId, listener);
    }

    public static ImageButton setTitleRightImageButton(View view, int drawableId, View.OnClickListener listener) {
        return setRightImageButton(view, drawableId, listener);
    }

    public static ImageButton addIconButton(View view, int drawableId, View.OnClickListener listener) {
        return setRightImageButton(view, drawableId, listener);
    }

    public static ImageButton bindIconClick(View view, int drawableId, View.OnClickListener listener) {
        return setRightImageButton(view, drawableId, listener);
    }

    public static ImageButton setIconClick(View view, int drawableId, View.OnClickListener listener) {
        return setRightImageButton(view, drawableId, listener);
    }

    /**
     * Shows the title bar's right text button with the text and gives it the listener.
     */
    public static Button setRightTextButton(View view, int textId, View.OnClickListener listener) {
        Button button = view != null ? (Button) view.findViewById(R.id.title_right_btn) : null;
        if (button != null) {
            button.setText(textId);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        }
        return button;
    }

    public static Button addRightButton(View view, int textId, View.OnClickListener listener) {
        return setRightTextButton(view, textId, listener);
    }

    public static Button addTitleRightButton(View view, int textId, View.OnClickListener listener) {
        return setRightTextButton(view, textId, listener);
    }

    public static Button addBottomButton(View view, int textId, View.OnClickListener listener) {
        return setRightTextButton(view, textId, listener);
    }

    public static Button addTextButton(View view, int textId, View.OnClickListener listener) {
        return setRightTextButton(view, textId, listener);
    }

    public static Button initRightTextButton(View view, int textId, View.OnClickListener listener) {
        return setRightTextButton(view, textId, listener);
    }

    public static Button setupTitleRightText(View view, int textId, View.OnClickListener listener) {
        return setRightTextButton(view, textId, listener);
    }

    public static Button setupTitleRightButton(View view, int textId, View.OnClickListener listener) {
        return setRightTextButton(view, textId, listener);
    }

    public static Button setTextClick(View view, int textId, View.OnClickListener listener) {
        return setRightTextButton(view, textId, listener);
    }

    public static Button setMenuItem(View view, int textId, View.OnClickListener listener) {
        return setRightTextButton(view, textId, listener);
    }

    /**
     * Shows the right image button for a drawable, else the right text button for a string.
     */
    public static View setRightButton(View view, int resId, View.OnClickListener listener) {
        if (view != null && "drawable".equals(view.getResources().getResourceTypeName(resId))) {
            return setRightImageButton(view, resId, listener);
        }
        return setRightTextButton(view, resId, listener);
    }

    public static View setTitleRightButton(View view, int resId, View.OnClickListener listener) {
        return setRightButton(view, resId, listener);
    }

    public static View setupRightButton(View view, int resId, View.OnClickListener listener) {
        return setRightButton(view, resId, listener);
    }

    // ---------------------------------------------------------------- backgrounds

    /**
     * Gives the view a background drawable and keeps its padding.
     */
    public static void setBackground(View view, int drawableId) {
        if (view != null) {
            int l = view.getPaddingLeft();
            int t = view.getPaddingTop();
            int r = view.getPaddingRight();
            int b = view.getPaddingBottom();
            view.setBackgroundResource(drawableId);
            view.setPadding(l, t, r, b);
        }
    }

    public static void setBackgroundRes(View view, int drawableId) {
        setBackground(view, drawableId);
    }

    public static void setBackgroundResource(View view, int drawableId) {
        setBackground(view, drawableId);
    }

    public static void setItemBackground(View view, int drawableId) {
        setBackground(view, drawableId);
    }

    public static void applyBackground(View view, int drawableId) {
        setBackground(view, drawableId);
    }

    // ---------------------------------------------------------------- request errors

    /**
     * Tells the user that a request failed: that the network is down when no reply came, else
     * the message given (or a general one when messageId is 0 or less). Nothing is shown once
     * the fragment has left its activity.
     */
    public static void showResponseError(Fragment fragment, Context context, TransportResponse response, int messageId) {
        if (context == null || (fragment != null && !fragment.isAdded())) {
            return;
        }
        int id;
        if (response != null && response.getError() != null && !isOnline(context)) {
            id = R.string.network_broken;
        } else {
            id = messageId > 0 ? messageId : R.string.action_failed;
        }
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static void handleResponseError(Fragment fragment, Context context, TransportResponse response, int messageId) {
        showResponseError(fragment, context, response, messageId);
    }

    public static void handleError(Fragment fragment, Context context, TransportResponse response, int messageId) {
        showResponseError(fragment, context, response, messageId);
    }

    public static void handleErrorResponse(Fragment fragment, Context context, TransportResponse response, int messageId) {
        showResponseError(fragment, context, response, messageId);
    }

    public static void handleFailedResponse(Fragment fragment, Context context, TransportResponse response, int messageId) {
        showResponseError(fragment, context, response, messageId);
    }

    public static void handleResultError(Fragment fragment, Context context, TransportResponse response, int messageId) {
        showResponseError(fragment, context, response, messageId);
    }

    public static void showError(Fragment fragment, Context context, TransportResponse response, int messageId) {
        showResponseError(fragment, context, response, messageId);
    }

    public static void showErrorToast(Fragment fragment, Context context, TransportResponse response, int messageId) {
        showResponseError(fragment, context, response, messageId);
    }

    public static void showErrorMessage(Fragment fragment, Context context, TransportResponse response, int messageId) {
        showResponseError(fragment, context, response, messageId);
    }

    public static void showRequestError(Fragment fragment, Context context, TransportResponse response, int messageId) {
        showResponseError(fragment, context, response, messageId);
    }

    // ---------------------------------------------------------------- dialogs

    /**
     * An empty confirm dialog titled "Tip"; the caller adds the message and the buttons.
     */
    public static ConfirmDialog createConfirmDialog(Context context) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(R.string.tip);
        return dialog;
    }

    public static ConfirmDialog createDialog(Context context) {
        return createConfirmDialog(context);
    }

    public static ConfirmDialog createAlertDialog(Context context) {
        return createConfirmDialog(context);
    }

    /**
     * Asks whether to leave and drop what was entered: OK calls the listener, Cancel closes.
     */
    public static ConfirmDialog createConfirmDialog(Context context, DialogInterface.OnClickListener listener) {
        ConfirmDialog dialog = createConfirmDialog(context);
        dialog.setMessage(context.getString(R.string.publish_message_discard_content_alert_msg));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), null);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), listener);
        return dialog;
    }

    public static ConfirmDialog createExitConfirmDialog(Context context, DialogInterface.OnClickListener listener) {
        return createConfirmDialog(context, listener);
    }

    public static ConfirmDialog createDiscardDialog(Context context, DialogInterface.OnClickListener listener) {
        return createConfirmDialog(context, listener);
    }

    public static ConfirmDialog createDiscardConfirmDialog(Context context, DialogInterface.OnClickListener listener) {
        return createConfirmDialog(context, listener);
    }

    /**
     * Makes the dialog modal: neither Back nor a touch outside closes it, only its buttons.
     */
    public static void applyDialogStyle(ConfirmDialog dialog) {
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public static void setDialogStyle(ConfirmDialog dialog) {
        applyDialogStyle(dialog);
    }

    /**
     * A spinning progress dialog that a touch outside does not close.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    // ---------------------------------------------------------------- back press

    /**
     * Offers the back press to the fragment in content_frame; true when it consumed it.
     */
    public static boolean handleBackPressed(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return fragment instanceof BackInterceptor && ((BackInterceptor) fragment).onBackPressed();
    }

    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPressed(activity);
    }

    public static boolean shouldInterceptBack(FragmentActivity activity) {
        return handleBackPressed(activity);
    }

    // ---------------------------------------------------------------- lists

    /**
     * Gives the list the empty view list_empty_view, placed beside it (or beside its refresh
     * layout) in its parent, with the text (none when textId is 0 or less); a click on it calls
     * the listener when one is given.
     */
    public static void setupListView(ListView listView, Context context, int textId, View.OnClickListener listener) {
        if (listView == null || !(listView.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) listView.getParent();
        if (parent instanceof SwipeRefreshLayout && parent.getParent() instanceof ViewGroup) {
            // a refresh layout holds its list alone
            parent = (ViewGroup) parent.getParent();
        }
        View emptyView = LayoutInflater.from(context).inflate(R.layout.list_empty_view, parent, false);
        if (textId > 0) {
            setEmptyText(emptyView, textId);
        }
        if (listener != null) {
            emptyView.setOnClickListener(listener);
        }
        parent.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyView);
    }

    public static void setupList(ListView listView, Context context, int textId, View.OnClickListener listener) {
        setupListView(listView, context, textId, listener);
    }

    public static void initListView(ListView listView, Context context, int textId, View.OnClickListener listener) {
        setupListView(listView, context, textId, listener);
    }

    public static void initListEmptyView(ListView listView, Context context, int textId, View.OnClickListener listener) {
        setupListView(listView, context, textId, listener);
    }

    public static void setEmptyView(ListView listView, Context context, int textId, View.OnClickListener listener) {
        setupListView(listView, context, textId, listener);
    }

    /**
     * Uses the screen's own empty_view (under root) as the list's empty view.
     */
    public static void setEmptyView(ListView listView, View root) {
        View emptyView = root != null ? root.findViewById(R.id.empty_view) : null;
        if (listView != null && emptyView != null) {
            listView.setEmptyView(emptyView);
        }
    }

    public static void setEmptyText(View emptyView, int textId) {
        TextView text = emptyView != null ? (TextView) emptyView.findViewById(R.id.empty_text) : null;
        if (text != null) {
            text.setText(textId);
        }
    }

    public static void setEmptyIcon(View emptyView, int drawableId) {
        ImageView icon = emptyView != null ? (ImageView) emptyView.findViewById(R.id.empty_icon) : null;
        if (icon != null) {
            icon.setImageResource(drawableId);
            icon.setVisibility(View.VISIBLE);
        }
    }

    public static void setEmptyImage(View emptyView, int drawableId) {
        setEmptyIcon(emptyView, drawableId);
    }

    // ---------------------------------------------------------------- keyboard

    public static void hideSoftInput(View input) {
        InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    private static AbsListView.OnScrollListener keyboardCloser(final View input) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    hideSoftInput(input);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    /**
     * Closes the keyboard of input as soon as the list starts scrolling.
     */
    public static void hideInputOnScroll(ListView listView, View input) {
        listView.setOnScrollListener(keyboardCloser(input));
    }

    public static void hideInputOnScroll(MGSwipeRefreshListView listView, View input) {
        listView.setOnScrollListener(keyboardCloser(input));
    }

    public static void bindListInput(ListView listView, View input) {
        hideInputOnScroll(listView, input);
    }

    // ---------------------------------------------------------------- window

    /**
     * Moves the view's content down by the status bar's height, so that it is not drawn under a
     * translucent status bar; true when the view exists.
     */
    public static boolean addStatusBarPadding(View view, int height) {
        if (view == null) {
            return false;
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(),
                view.getPaddingBottom());
        return true;
    }

    public static boolean adjustWindowHeight(View view, int height) {
        return addStatusBarPadding(view, height);
    }

    public static boolean adjustWindowPadding(View view, int height) {
        return addStatusBarPadding(view, height);
    }

    public static boolean shouldApplyStatusBar(View view, int height) {
        return addStatusBarPadding(view, height);
    }

    /**
     * Keeps the view's content above a navigation bar of the given height; true when the view
     * exists.
     */
    public static boolean isNavigationBarVisible(View view, int height) {
        if (view == null) {
            return false;
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingBottom() + height);
        return true;
    }

    /**
     * Lets the activity draw under a translucent status bar (Android 4.4 and later).
     */
    public static void setTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setTranslucentStatusBar(Activity activity) {
        setTranslucentStatus(activity);
    }

    public static void setStatusBarTranslucent(Activity activity) {
        setTranslucentStatus(activity);
    }

    public static void applyStatusBarTint(Activity activity) {
        setTranslucentStatus(activity);
    }

    public static void applyWindowStyle(Activity activity) {
        setTranslucentStatus(activity);
    }

    public static void refreshWindow(Activity activity) {
        setTranslucentStatus(activity);
    }

    // ---------------------------------------------------------------- links

    /**
     * Opens the address in the device's browser. withMenu asks for the page's share menu, which
     * the browser has of its own.
     */
    public static void openUrl(Fragment fragment, Context context, String url, String title, boolean withMenu) {
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            AppLogger.error("UiHelper", "openUrl " + url, e);
            Toast.makeText(context, R.string.action_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
