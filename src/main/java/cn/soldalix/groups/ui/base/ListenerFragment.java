/*
 * Fragment counterpart of ListenerActivity. Every overridden lifecycle callback first calls the
 * BaseUiFragment implementation and then notifies each FragmentLifecycleListener in list order. A
 * null or empty list skips notification. After onDestroy the list is emptied, so listeners hear
 * nothing more from this fragment. BaseFragment builds on this class, so its overrides of these
 * callbacks call super, and the listeners are notified before BaseFragment's own code in the same
 * callback runs.
 */
package cn.soldalix.groups.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Base of BaseFragment. Tells registered listeners of each lifecycle step.
 */
@SuppressLint("ValidFragment")
public abstract class ListenerFragment extends BaseUiFragment {

    /**
     * 是否已经调用onDestroy
     */
    private boolean destroyed;

    /**
     * 保存监听列表
     */
    private ArrayList<FragmentLifecycleListener> lifecycleListeners;

    /**
     * Runs once the host activity's onCreate has completed. Listeners get the same saved state
     * bundle, which is null on a fresh start.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
                listener.onActivityCreated(savedInstanceState);
            }
        }
    }

    /**
     * Also reached directly from BaseFragment.finishWithResult in dual-panel mode. Listeners
     * therefore see results that never passed through an activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Uses the Activity overload of onAttach, and listeners are handed that same activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
                listener.onAttach(activity);
            }
        }
    }

    /**
     * super runs first, then the flag is set. Every listener is notified once, and the list is
     * cleared so a later callback cannot reach a listener for a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (lifecycleListeners != null) {
            if (!lifecycleListeners.isEmpty()) {
                for (FragmentLifecycleListener listener : lifecycleListeners) {
                    listener.onDestroy();
                }
            }
            lifecycleListeners.clear();
        }
    }

    /**
     * Listeners hear this before BaseFragment.onDestroyView dismisses its dialogs, because that
     * override calls super first.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
                listener.onDestroyView();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
                listener.onDetach();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
                listener.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
                listener.onResume();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
                listener.onSaveInstanceState(outState);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
                listener.onStart();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
                listener.onStop();
            }
        }
    }

    /**
     * Listeners see the bundle only after the superclass has restored view state from it.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (FragmentLifecycleListener listener : lifecycleListeners) {
                listener.onViewStateRestored(savedInstanceState);
            }
        }
    }
}
