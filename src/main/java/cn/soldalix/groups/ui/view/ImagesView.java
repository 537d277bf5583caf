package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import cn.soldalix.groups.logic.content.FileInfo;
import cn.soldalix.groups.util.ImageLoader;

/**
 * The images of a message as square thumbnails, three to a row. A tap on a thumbnail reports it
 * and its position; images whose path is selected are shown selected. The "position" item of a
 * sign-in shows a map marker instead of an image.
 */
public class ImagesView extends ViewGroup implements View.OnClickListener {

    private static final int COLUMNS = 3;

    private final int spacing;
    private ImageListener listener;
    private List<String> selectedPaths;

    public ImagesView(Context context) {
        this(context, null);
    }

    public ImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public final void setOnImageClickListener(ImageListener listener) {
        this.listener = listener;
    }

    public final void setSelectedPaths(List<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    /**
     * Shows images. URLs in failedUrls failed to load before and are not tried again;
     * loadingListener hears how the others load, so it can add to that list.
     */
    public final void setData(List<FileInfo.Item> images, ImageLoadingListener loadingListener,
                              List<String> failedUrls) {
        while (getChildCount() > images.size()) {
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < images.size(); i++) {
            ImageView view;
            if (i < getChildCount()) {
                view = (ImageView) getChildAt(i);
            } else {
                view = new ImageView(getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setOnClickListener(this);
                addView(view);
            }
            FileInfo.Item item = images.get(i);
            view.setTag(i);
            if ("position".equals(item.getType())) {
                ImageLoader.cancelDisplay(view);
                view.setImageResource(android.R.drawable.ic_dialog_map);
                view.setSelected(false);
                continue;
            }
            String url = item.getUrl();
            view.setSelected(selectedPaths != null && selectedPaths.contains(item.getLocalPath()));
            if (url == null || (failedUrls != null && failedUrls.contains(url))) {
                ImageLoader.cancelDisplay(view);
                view.setImageResource(android.R.drawable.ic_menu_gallery);
            } else {
                ImageLoader.displayImage(view, url, loadingListener);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = (width - spacing * (COLUMNS - 1)) / COLUMNS;
        int count = getChildCount();
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(spec, spec);
        }
        int rows = (count + COLUMNS - 1) / COLUMNS;
        int height = rows > 0 ? rows * cell + (rows - 1) * spacing : 0;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = (r - l - spacing * (COLUMNS - 1)) / COLUMNS;
        for (int i = 0; i < getChildCount(); i++) {
            int left = (i % COLUMNS) * (cell + spacing);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + spacing);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onImageItemClick(this, v, (Integer) v.getTag());
        }
    }

    /**
     * Told of taps on the images. Screens name these in several ways; each default hands on to
     * the next name.
     */
    public interface ImageListener {

        /**
         * The image view at position was tapped.
         */
        default void onImageItemClick(ImagesView imagesView, View view, int position) {
            onImagesItemClick(imagesView, view, position);
        }

        default void onImagesItemClick(ImagesView imagesView, View view, int position) {
            onImageClick(imagesView, view, position);
        }

        default void onImageClick(ImagesView imagesView, View view, int position) {
            onImagesClick(imagesView);
        }

        /**
         * The images as a whole were tapped.
         */
        default void onImagesClick(ImagesView imagesView) {
            onImageClick(imagesView);
        }

        default void onImageClick(ImagesView imagesView) {
            onAddImages(imagesView);
        }

        default void onAddImages(ImagesView imagesView) {
        }
    }

    public interface OnImageClickListener extends ImageListener {
    }

    public interface OnImagesClickListener extends ImageListener {
    }
}
