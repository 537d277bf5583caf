/*
 * Shows a swipeable full-screen preview of the image paths passed in the arguments and lets the
 * user toggle which ones stay selected. onViewCreated must run before onActivityCreated: it looks
 * up the views that onActivityCreated then fills. onActivityCreated reads the arguments, starts
 * with every path selected, sums file sizes when the original-size option is on, and attaches the
 * pager adapter. Choose clicks add or remove the current path and adjust totalSize. showPage
 * redraws the counter, the choose icon, the complete button and the size label. Back and complete
 * both hand selectedPaths and the original flag to finishWithResult.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.util.ImageUtils;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hn.yhqjyj.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.TouchView.TouchImageView;

public final class ImagePreviewFragment extends cn.soldalix.groups.ui.base.BaseFragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * The full path list from the arguments, indexed both by pager position and by currentIndex;
     * it is not changed after onActivityCreated.
     */
    private String[] paths;

    private ImagePagerAdapter pagerAdapter;
    private GalleryViewPager galleryPager;
    private Button completeButton;
    private TextView sizeView;
    private ImageView chooseView;
    private View originalView;
    private ImageView originalCheckBox;
    /**
     * Paths still chosen, starting as a copy of all paths; a path removed and chosen again is
     * appended at the end, so order can differ from paths.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Used only as the second number in the complete button label; 18 is also the default when the
     * argument is missing.
     */
    private int maxCount = 18;
    private boolean originalEnable;
    private boolean selectOriginal;
    private int currentIndex = 0;
    /**
     * Sum in bytes of File.length() over selected paths, shown formatted in sizeView; a file that
     * does not exist adds 0 because File.length returns 0 for it.
     */
    private long totalSize;

    public static ImagePreviewFragment newInstance(Bundle args) {
        ImagePreviewFragment f = new ImagePreviewFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preview_images, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // maxCount keeps 18 when "max_count" is absent, and both flags default to false.
        paths = args.getStringArray("selected_paths");
        selectOriginal = args.getBoolean("select_original", false);
        originalEnable = args.getBoolean("original_enable", false);
        maxCount = args.getInt("max_count", 18);

        // With no paths the fragment closes itself and none of the setup below runs, so no adapter
        // is ever attached.
        if (paths == null || paths.length <= 0) {
            closeSelf();
        } else {
            // Every incoming path starts selected; a separate list means toggling never alters the
            // paths array the adapter reads.
            selectedPaths = new ArrayList<String>();
            for (String p :paths) {
                selectedPaths.add(p);
            }

            if (!originalEnable) {
                originalView.setVisibility(View.GONE);
            } else {
                // Example: two files of 1,000 and 2,500 bytes give totalSize 3,500 before any
                // toggling.
                for (String path : paths) {
                    File file = new File(path);
                    totalSize += file.length();
                }

                originalView.setVisibility(View.VISIBLE);
                originalCheckBox.setSelected(selectOriginal);
            }

            // Fills the title, choose icon and counts for the first page directly instead of
            // waiting for a page-selected callback.
            showPage(currentIndex);

            // The fragment is passed as the image click listener, so taps on a previewed image are
            // also delivered to onClick below.
            pagerAdapter = new ImagePagerAdapter(getActivity(), this);
            pagerAdapter.setPaths(paths);
            galleryPager.setAdapter(pagerAdapter);
            galleryPager.setCurrentItem(currentIndex);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back returns the current selection without the "completed" extra, which is how the
        // result differs from the complete button.
        if (id == R.id.title_left_img_btn) {
            Intent intent = new Intent();
            intent.putExtra("selected_paths", selectedPaths);
            intent.putExtra("select_original", selectOriginal);
            finishWithResult(intent);
        } else if (id == R.id.choose) {
            // Toggles the path on the visible page. Example: selected [a, b], on page b: the first
            // click removes b and subtracts its size, a second click re-adds it as [a, b] and adds
            // the size back.
            String path = paths[currentIndex];
            if (selectedPaths == null) {
                selectedPaths = new ArrayList<String>();
            }
            if (selectedPaths.contains(path)) {
                File file = new File(path);
                totalSize -= file.length();
                selectedPaths.remove(path);
            } else {
                File file = new File(path);
                totalSize += file.length();
                selectedPaths.add(path);
            }

            showPage(currentIndex);
        } else if (id == R.id.title_right_btn) {
            // Complete does nothing while the selection is empty.
            if (selectedPaths != null && !selectedPaths.isEmpty()) {
                Intent intent = new Intent();
                intent.putExtra("selected_paths", selectedPaths);
                intent.putExtra("select_original", selectOriginal);
                intent.putExtra("completed", true);
                finishWithResult(intent);
            }
        } else if (id == R.id.select_original) {
            // Only flips the flag and the check icon; totalSize and the size label are left as
            // they are.
            selectOriginal = !selectOriginal;
            originalCheckBox.setSelected(selectOriginal);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setBackButton(view, this);
        galleryPager = (GalleryViewPager) view.findViewById(R.id.gallery);
        galleryPager.addOnPageChangeListener(this);
        // One page kept on each side means at most three pages are live at once, fewer than the
        // adapter's pool of five views.
        galleryPager.setOffscreenPageLimit(1);
        originalView = view.findViewById(R.id.original_view);
        originalCheckBox = (ImageView) view.findViewById(R.id.select_original);
        originalCheckBox.setOnClickListener(this);

        chooseView = (ImageView) view.findViewById(R.id.choose);
        chooseView.setOnClickListener(this);
        sizeView = (TextView) view.findViewById(R.id.size);

        completeButton = (Button) view.findViewById(R.id.title_right_btn);
        completeButton.setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        showPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Stores position as currentIndex, which choose clicks read. The title reads like "3/10" for
     * position 2 of ten paths.
     */
    private void showPage(int position) {
        currentIndex = position;
        if (paths != null) {
            UiUtils.setTitleText(this, String.format("%d/%d", position + 1, paths.length));
            String path = paths[position];
            if (selectedPaths != null && selectedPaths.contains(path)) {
                chooseView.setSelected(true);
            } else {
                chooseView.setSelected(false);
            }
        }
        // Example: four selected paths with maxCount 9 format the button label with 4 and 9.
        int size = selectedPaths != null && !selectedPaths.isEmpty() ? selectedPaths.size() : 0;
        completeButton.setText(getString(R.string.completed_with_count, size, maxCount));
        completeButton.setVisibility(View.VISIBLE);
        // The size label is refreshed even when originalView is hidden.
        sizeView.setText(getString(R.string.original_img_size_fmt, Utility.formatFileSize(totalSize)));
    }

    /**
     * Feeds the pager from a pool of at most five views, reusing the view at position mod 5 and
     * loading each image into its TouchImageView with one shared options object.
     */
    private static final class ImagePagerAdapter extends PagerAdapter {


        private String[] paths;
        private LayoutInflater inflater;
        private ArrayList<View> views;
        /**
         * Shared by every adapter instance; RGB_565 decodes at two bytes per pixel, half of
         * ARGB_8888.
         */
        private static DisplayImageOptions sImageOptions = new DisplayImageOptions.Builder()
                .b().bitmapConfig(Bitmap.Config.RGB_565).b(R.drawable.transparent).d().build();
        private View.OnClickListener clickListener;

        public ImagePagerAdapter(Context context, View.OnClickListener listener) {
            inflater = LayoutInflater.from(context);
            clickListener = listener;
        }

        public void setPaths(String[] p) {
            paths = p;
        }

        /**
         * Intentionally empty: pooled views stay attached to the container, and instantiateItem
         * reuses them through the getParent check.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return paths == null ? 0 : paths.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // pages reuse a pool of at most five views
            int i = position % 5;
            // The pool is created on first use.
            if (views == null) {
                views = new ArrayList<View>();
            }

            // Inflates every missing slot up to i. Example: the first request for position 3
            // inflates views 0 to 3. Position 8 later maps to slot 3 again and reuses that view,
            // with its progress indicator hidden from the start.
            if (views.size() <= i) {
                for (int k = views.size(); k <= i; k++) {
                    View view = inflater.inflate(R.layout.view_images_item, container, false);
                    TouchImageView imageView = (TouchImageView) view.findViewById(R.id.image);
                    if (null != clickListener) {
                        imageView.setOnClickListener(clickListener);
                    }
                    View progress = view.findViewById(R.id.progress);
                    progress.setVisibility(View.GONE);
                    views.add(view);
                }
            }
            View view = views.get(i);
            TouchImageView imageView = (TouchImageView) view.findViewById(R.id.image);
            // A reused view is already a child of the container; adding it again would throw
            // IllegalStateException.
            if (view.getParent() == null) {
                container.addView(view);
            }

            String path = paths[position];
            if (path.startsWith("/")) {
                path = String.format("file://%s",  path);
            }

            ImageUtils.getInstance().displayImage(path, imageView, sImageOptions);
            ((GalleryViewPager) container).mCurrentView = imageView;
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity is enough because instantiateItem returns the page view itself as its key
            // object.
            return view == object;
        }

        /**
         * instantiateItem leaves mCurrentView on whichever page was built last, often a neighbour,
         * so the page that becomes primary resets it to its own image.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            ((GalleryViewPager) container).mCurrentView =
                    (TouchImageView) ((View) object).findViewById(R.id.image);
        }


    }
}
