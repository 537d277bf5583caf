/*
 * Previews selected images: newIntent turns the chosen paths into a String array and stores it
 * with original-image flags and a selection limit, and onCreate adds an ImagePreviewFragment built
 * from those extras.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ImagePreviewFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 图片预览界面
 */
public class PreviewImages extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context,ArrayList<String> selectedMediaPaths, boolean selectOriginal, boolean originalEnable, int maxSelectableCount) {
        Intent intent = new Intent(context, PreviewImages.class);
        // The list is copied into an array sized to its length, so three paths give a
        // three-element array; the extra is therefore a String[], not an ArrayList.
        intent.putExtra("selected_paths", selectedMediaPaths.toArray(new String[selectedMediaPaths.size()]));
        intent.putExtra("select_original", selectOriginal);
        intent.putExtra("original_enable", originalEnable);
        intent.putExtra("max_count", maxSelectableCount);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, ImagePreviewFragment.newInstance(getIntent().getExtras())).commit();
        }

    }
}
