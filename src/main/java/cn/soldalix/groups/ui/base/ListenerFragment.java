package cn.soldalix.groups.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Base of BaseFragment. Toasts are routed to the host activity, so fragments share that activity's
 * single Toast.
 */
@SuppressLint("ValidFragment")
abstract class ListenerFragment extends Fragment implements MessageHost {

    /**
     * 是否已经调用onDestroy
     */
    private boolean destroyed;

    /**
     * 保存监听列表
     */
    private ArrayList<FragmentLifecycleListener> lifecycleListeners;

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

    /**
     * Every lifecycle override calls super first, then walks the listener list only when it exists
     * and is non-empty.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy.
        destroyed = true;
        if (lifecycleListeners != null) {
            if (!lifecycleListeners.isEmpty()) {
                for (FragmentLifecycleListener listener : lifecycleListeners) {
                }
            }
            // Emptied so no listener is kept past destroy. A null list is skipped.
            lifecycleListeners.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
            }
        }
    }
}
