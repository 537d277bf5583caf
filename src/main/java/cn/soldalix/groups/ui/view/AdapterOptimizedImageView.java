package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soldalix.groups.util.ImageLoader;

/**
 * An ImageView for list and grid cells: its height follows its width by a ratio, and setting a
 * new picture while one is shown does not ask the list for a new layout.
 */
public class AdapterOptimizedImageView extends ImageView {

    private float ratio;
    private boolean settingImage;

    public AdapterOptimizedImageView(Context context) {
        super(context);
    }

    public AdapterOptimizedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Height as a multiple of the width; 0 leaves the height to the layout.
     */
    public final void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public final void setAspectRatio(float ratio) {
        setRatio(ratio);
    }

    public final void setImageUrl(String url) {
        ImageLoader.displayImage(this, url);
    }

    public final void loadImage(String url) {
        setImageUrl(url);
    }

    /**
     * Stops loading and shows nothing.
     */
    public final void clearImage() {
        ImageLoader.cancelDisplay(this);
        setImageDrawable(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, (int) (width * ratio));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setImageDrawable(android.graphics.drawable.Drawable drawable) {
        settingImage = true;
        super.setImageDrawable(drawable);
        settingImage = false;
    }

    @Override
    public void requestLayout() {
        // A cell of fixed ratio keeps its size whatever picture it shows.
        if (settingImage && ratio > 0) {
            return;
        }
        super.requestLayout();
    }
}
