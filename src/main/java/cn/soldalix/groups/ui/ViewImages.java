package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ViewImagesFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * Full-screen image viewer (ViewImagesFragment), given the pictures or the id of the message or
 * reply whose photos it shows, and the page to open on.
 */
public class ViewImages extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, ArrayList<ViewImagesFragment.Image> images, int position) {
        return new Intent(context, ViewImages.class)
                .putParcelableArrayListExtra("images", images)
                .putExtra("position", position);
    }

    public static Intent newIntent(Context context, ArrayList<ViewImagesFragment.Image> images, int position) {
        return createIntent(context, images, position);
    }

    public static Intent createIntent(Context context, String msgId, int position) {
        return new Intent(context, ViewImages.class)
                .putExtra("msg_id", msgId)
                .putExtra("position", position);
    }

    public static Intent newIntent(Context context, String msgId, int position) {
        return createIntent(context, msgId, position);
    }

    /**
     * Offers saving the shown picture to the device.
     */
    public static void setSaveEnabled(Intent intent, boolean enabled) {
        intent.putExtra("save_enabled", enabled);
    }

    /**
     * Only shows the pictures: no saving, whatever else was set.
     */
    public static void setViewOnly(Intent intent, boolean viewOnly) {
        intent.putExtra("view_only", viewOnly);
    }

    public static void setPreviewOnly(Intent intent, boolean previewOnly) {
        setViewOnly(intent, previewOnly);
    }

    public static void setPreviewOnly(Intent intent) {
        setViewOnly(intent, true);
    }

    /**
     * Shows "page/count" above several pictures.
     */
    public static void setShowIndicator(Intent intent) {
        intent.putExtra("show_indicator", true);
    }

    /**
     * A message's photos are shown as uploaded rather than in their large rendition.
     */
    public static void setShowOriginal(Intent intent, boolean showOriginal) {
        intent.putExtra("show_original", showOriginal);
    }

    /**
     * Opened from a message card, whose grid of photos the indicator then matches.
     */
    public static void markFromCard(Intent intent) {
        intent.putExtra("from_card", true);
    }

    /**
     * Shows only the picture at the given position.
     */
    public static void setSingleMode(Intent intent, boolean single) {
        intent.putExtra("single_mode", single);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, ViewImagesFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
