package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.soldalix.groups.util.ImageLoader;

/**
 * An image view whose height follows its width by a fixed ratio (height / width); a ratio of 0
 * leaves the usual measuring.
 */
public class ScaleFixedImageView extends ImageView {

    private float ratio;

    public ScaleFixedImageView(Context context) {
        super(context);
    }

    public ScaleFixedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setScale(float ratio) {
        setRatio(ratio);
    }

    public void setAspectRatio(float ratio) {
        setRatio(ratio);
    }

    /** Loads the image at the URL into this view. */
    public void setImageUrl(String url) {
        ImageLoader.displayImage(this, url);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio <= 0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (int) (width * ratio));
    }
}
