/*
 * Hosts ImageSelectFragment for picking images, configured entirely through intent extras. Build
 * the intent with createIntent, or with createIntentWithPaths to preselect paths, then call
 * enableCapture, setMaxCount or enableOriginal on that same intent before launching. onCreate
 * forwards all extras as the fragment's arguments.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ImageSelectFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

public class SelectImages extends MGBaseFragmentActivity {
    
    public static Intent createIntent(Context ctx) {
        Intent intent = new Intent(ctx, SelectImages.class);
        return intent;
    }

    public static Intent createIntentWithPaths(Context ctx, String[] paths) {
        Intent intent = new Intent(ctx, SelectImages.class);
        intent.putExtra("selected_paths", paths);
        return intent;
    }

    /**
     * Like the other helpers here, this returns nothing and modifies the passed intent, so it must
     * run before the intent starts the activity.
     */
    public static void enableCapture(Intent intent) {
        intent.putExtra("capture_enabled", true);
    }

    public static void setMaxCount(Intent intent, int maxCount) {
        intent.putExtra("max_count", maxCount);
    }

    public static void enableOriginal(Intent intent) {
        intent.putExtra("original_enable", true);
    }

    @Override
    public void onBackPressed() {
        // UiHelper.handleBackPressed gets the first chance at the back press. The default handling
        // runs only when it returns false.
        if (!UiHelper.handleBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, ImageSelectFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
