/*
 * A grid picker for images from the media store. onCreate reads the limit and the preselected
 * paths, onActivityCreated fills paths with existing files newest first, and ImageAdapter maps
 * grid positions onto paths, shifted by one when a camera cell leads. Taps toggle a path in
 * selected up to maxCount, and the title shows the count. OK returns the selection, while a photo
 * taken through the camera cell returns only its path and ignores the selection. The pending
 * capture file survives recreation through the saved state.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CameraUtils;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 选择图片: the phone's pictures, newest first. Arguments: selected_paths (already chosen),
 * max_count and capture_enabled (a camera cell first). OK returns selected_paths (String[]); a
 * photo taken returns capture_path.
 */
public final class ImageSelectFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final int REQUEST_CAPTURE = 1;

    /**
     * All image paths whose files exist, filled once in onActivityCreated.
     */
    private final ArrayList<String> paths = new ArrayList<String>();
    /**
     * Chosen paths in the order they were picked. It starts with the selected_paths argument, so a
     * preselected path not in paths still counts toward maxCount.
     */
    private final ArrayList<String> selected = new ArrayList<String>();
    private boolean captureEnabled;
    private int maxCount;
    private File captureFile;
    private ImageAdapter adapter;

    public static ImageSelectFragment newInstance(Bundle args) {
        ImageSelectFragment f = new ImageSelectFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The limit defaults to 9 and is overridden by a max_count argument when one is given.
        maxCount = 9;
        if (args != null) {
            captureEnabled = args.getBoolean("capture_enabled", false);
            maxCount = args.getInt("max_count", maxCount);
            String[] chosen = args.getStringArray("selected_paths");
            if (chosen != null) {
                selected.addAll(Arrays.asList(chosen));
            }
        }
        // Restores the pending capture file after recreation so that onActivityResult can still
        // check it.
        if (savedInstanceState != null) {
            String capturePath = savedInstanceState.getString("capture_file");
            if (capturePath != null) {
                captureFile = new File(capturePath);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "capture_file" only once a capture has been started.
        if (captureFile != null) {
            outState.putString("capture_file", captureFile.getPath());
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_groups_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackButton(view, this);
        UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);
        GridView grid = (GridView) view.findViewById(R.id.grid);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        // The count shows at once; for example, 2 preselected with a limit of 9 fills the format
        // with 2 and 9.
        updateTitle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Cursor c = null;
        try {
            c = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                // Rows whose file is gone from disk are dropped, so paths can be shorter than the
                // cursor.
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                }
            }
        } finally {
            DbSqlUtils.closeCursor(c);
        }
        // The adapter has existed since onViewCreated; this tells the grid that paths is now
        // filled.
        adapter.notifyDataSetChanged();
    }

    private void updateTitle() {
        UiHelper.setTitle(this, getString(R.string.screens_groups_select_images_fmt, selected.size(), maxCount));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            Intent data = new Intent();
            // selected keeps pick order, so the returned array lists paths in the order they were
            // ticked.
            data.putExtra("selected_paths", selected.toArray(new String[selected.size()]));
            finishWithResult(data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = (String) parent.getItemAtPosition(position);
        // Only the camera cell yields null, so a null path means take a photo. captureFile is set
        // before the camera starts so that the result can be checked.
        if (path == null) {
            captureFile = CameraUtils.getTempImageFile();
            try {
                startActivityForResult(CameraUtils.createCaptureIntent(captureFile.getPath()), REQUEST_CAPTURE);
            } catch (Exception e) {
                showToastResource(R.string.action_failed);
            }
            return;
        }
        // remove returns true when the path was already chosen, which unticks it; otherwise the
        // path is added only while below maxCount. With a limit of 9 and 9 chosen, a tenth tap
        // shows the limit toast and changes nothing.
        if (selected.remove(path)) {
            ((CheckBox) view.findViewById(R.id.screens_groups_check)).setChecked(false);
        } else if (selected.size() < maxCount) {
            selected.add(path);
            ((CheckBox) view.findViewById(R.id.screens_groups_check)).setChecked(true);
        } else {
            showToast(getString(R.string.screens_groups_select_images_max_fmt, maxCount));
        }
        updateTitle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAPTURE && resultCode == Activity.RESULT_OK) {
            // The file must exist after the camera returns; a RESULT_OK without the file is
            // treated as failure.
            if (captureFile != null && captureFile.exists()) {
                finishWithResult(new Intent().putExtra("capture_path", captureFile.getPath()));
            } else {
                showToastResource(R.string.action_failed);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With capture enabled, position 0 is the camera cell and its item is null.
     */
    private final class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // For example, 20 paths with capture enabled give 21 cells, and position 1 shows
            // paths.get(0).
            return paths.size() + (captureEnabled ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return captureEnabled ? (position == 0 ? null : paths.get(position - 1)) : paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.screens_groups_image_item,
                        parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.icon);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.screens_groups_check);
            String path = (String) getItem(position);
            // The camera cell cancels any pending image load on a recycled view before setting the
            // camera icon, and hides the check box.
            if (path == null) {
                ImageLoader.cancelDisplay(image);
                image.setImageResource(android.R.drawable.ic_menu_camera);
                check.setVisibility(View.GONE);
            } else {
                ImageLoader.displayImage(image, path);
                check.setVisibility(View.VISIBLE);
                // The check state is recomputed from selected on every bind because views are
                // reused.
                check.setChecked(selected.contains(path));
            }
            return convertView;
        }
    }
}
