package cn.soldalix.groups.ui.base;

import android.support.v4.app.Fragment;

/**
 * Base of ListenerFragment. Toasts are routed to the host activity, so fragments share that
 * activity's single Toast.
 */
public abstract class BaseUiFragment extends Fragment implements MessageHost {

    /**
     * Shown only while the fragment is added; otherwise the text is dropped. The host must extend
     * ListenerFragmentActivity, or the cast throws ClassCastException.
     */
    public void showToast(CharSequence text) {
        if (isAdded()) {
            ((ListenerFragmentActivity)getActivity()).showShortToast(text);
        }
    }

    /**
     * Shows the string resource resId, as showToastResource does.
     */
    public void showToast(int resId) {
        showToastResource(resId);
    }

    public void showMessage(int resId) {
        showToastResource(resId);
    }

    /**
     * Same guard and cast, with long duration.
     */
    @Override
    public void showLongToast(CharSequence text) {
        if (isAdded()) {
            ((ListenerFragmentActivity)getActivity()).showLongToast(text);
        }
    }

    /**
     * The host resolves resId. While not added, nothing is looked up.
     */
    public void showToastResource(int resId) {
        if (isAdded()) {
            ((ListenerFragmentActivity)getActivity()).showShortToastResource(resId);
        }
    }

    public void showLongToastResource(int resId) {
        if (isAdded()) {
            ((ListenerFragmentActivity)getActivity()).showLongToastResource(resId);
        }
    }
}
