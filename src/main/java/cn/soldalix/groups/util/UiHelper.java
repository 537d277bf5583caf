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

    /**
     * Shows the right image button for a drawable, else the right text button for a string.
     */
    public static View setRightButton(View view, int resId, View.OnClickListener listener) {
        if (view != null && "drawable".equals(view.getResources().getResourceTypeName(resId))) {
            return setRightImageButton(view, resId, listener);
        }
        return setRightTextButton(view, resId, listener);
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

    /**
     * Makes the dialog modal: neither Back nor a touch outside closes it, only its buttons.
     */
    public static void applyDialogStyle(ConfirmDialog dialog) {
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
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
