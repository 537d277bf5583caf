/*
 * FragmentActivity version of ListenerActivity. Each lifecycle override runs the superclass first
 * and then calls every registered ActivityLifecycleListener in order. A null or empty list means
 * no extra work. onDestroy gives listeners a final onDestroy and then clears the list. Short and
 * long toasts share one Toast instance, so whichever call comes last replaces the message on
 * screen and sets the duration.
 */
package cn.soldalix.groups.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.util.ArrayList;

abstract class ListenerFragmentActivity extends FragmentActivity {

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

    public ListenerFragmentActivity() {
    }

    /**
     * Creates the shared toast on first use. Later calls overwrite the text and reset the duration
     * to LENGTH_SHORT, even if the previous message was long.
     */
    public void showShortToast(CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Looks up the resource with getText and then shows it through the short path.
     */
    public void showShortToastResource(int resId) {
        showShortToast(getText(resId));
    }

    /**
     * Shares its toast with showShortToast and sets LENGTH_LONG on every call.
     */
    public void showLongToast(CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    public void showLongToastResource(int resId) {
        showLongToast(getText(resId));
    }

    /**
     * super runs first, so FragmentActivity routes results meant for its fragments before the
     * activity's listeners are called.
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
