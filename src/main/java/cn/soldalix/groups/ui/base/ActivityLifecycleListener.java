package cn.soldalix.groups.ui.base;

import android.content.Intent;
import android.os.Bundle;

/**
 * Told of each lifecycle step of a ListenerActivity or ListenerFragmentActivity, after the
 * activity's own handling.
 */
public interface ActivityLifecycleListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void onNewIntent(Intent intent);

    void onPause();

    void onRestart();

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();
}
