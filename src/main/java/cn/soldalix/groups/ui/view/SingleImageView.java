package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cn.soldalix.groups.logic.database.DbSqlUtils.CourseAttachment;
import cn.soldalix.groups.util.ImageLoader;

/**
 * The one image of a message shown large, as wide as the card and 3/4 as high.
 */
public class SingleImageView extends ImageView {

    public SingleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public SingleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Shows the first image: its local file when there is one, else its URL. A URL in failedUrls
     * failed to load before and is not tried again; loadingListener hears how the others load, so
     * it can add to that list.
     */
    public void setData(List<? extends CourseAttachment> images, ImageLoadingListener loadingListener,
                        ArrayList<String> failedUrls) {
        CourseAttachment image = images.get(0);
        String local = image.getLocalPath();
        String url = local != null && local.length() > 0 ? "file://" + local : image.getUrl();
        if (url == null || (failedUrls != null && failedUrls.contains(url))) {
            ImageLoader.cancelDisplay(this);
            setImageResource(android.R.drawable.ic_menu_gallery);
        } else {
            ImageLoader.displayImage(this, url, loadingListener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * 3 / 4);
    }
}
