package cn.soldalix.groups.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Told of each lifecycle step of a ListenerFragment, after the fragment's own handling.
 */
public interface FragmentLifecycleListener {

    void onActivityCreated(Bundle savedInstanceState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onAttach(Activity activity);

    void onDestroy();

    void onDestroyView();

    void onDetach();

    void onPause();

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();

    void onViewStateRestored(Bundle savedInstanceState);
}
