/*
 * Activity base that passes each lifecycle callback on to a list of ActivityLifecycleListener
 * objects, always after the superclass call. It also keeps one Toast for showing messages. When
 * the list is null or empty, every override does only the superclass work. onDestroy notifies the
 * listeners one last time and then empties the list, so no later callback reaches them.
 */
package cn.soldalix.groups.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

abstract class ListenerActivity extends Activity {

    /**
     * 是否已经调用onDestroy
     */
    private boolean destroyed;

    /**
     * 保存监听列表
     */
    private ArrayList<ActivityLifecycleListener> lifecycleListeners;

    /**
     * 显示弹出框
     */
    private Toast toast;

    public ListenerActivity() {
    }

    /**
     * Resolves the resource with getText, so styled text keeps its spans, then shows it through
     * the shared toast.
     */
    public void showToastResource(int resId) {
        showToast(getText(resId));
    }

    /**
     * The first call creates the toast. Later calls set new text and reset the duration on the
     * same instance, so a new message replaces the current one instead of queueing behind it.
     */
    public void showToast(CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    /**
     * Listeners are called in list order. A listener must not add or remove listeners during the
     * loop, because iterating an ArrayList that changes throws ConcurrentModificationException.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (ActivityLifecycleListener listener : lifecycleListeners) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // super runs first and the destroyed flag is set. Then each listener hears onDestroy, and
        // the list is cleared so later dispatch loops find nothing.
        super.onDestroy();
        destroyed = true;
        if (lifecycleListeners != null) {
            if (!lifecycleListeners.isEmpty()) {
                for (ActivityLifecycleListener listener : lifecycleListeners) {
                    listener.onDestroy();
                }
            }
            lifecycleListeners.clear();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (ActivityLifecycleListener listener : lifecycleListeners) {
                listener.onNewIntent(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (ActivityLifecycleListener listener : lifecycleListeners) {
                listener.onPause();
            }
        }
    }

	@Override
    protected void onRestart() {
        super.onRestart();
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (ActivityLifecycleListener listener : lifecycleListeners) {
                listener.onRestart();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (ActivityLifecycleListener listener : lifecycleListeners) {
                listener.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (ActivityLifecycleListener listener : lifecycleListeners) {
                listener.onResume();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (ActivityLifecycleListener listener : lifecycleListeners) {
                listener.onSaveInstanceState(outState);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (ActivityLifecycleListener listener : lifecycleListeners) {
                listener.onStart();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
            for (ActivityLifecycleListener listener : lifecycleListeners) {
                listener.onStop();
            }
        }
    }

}
