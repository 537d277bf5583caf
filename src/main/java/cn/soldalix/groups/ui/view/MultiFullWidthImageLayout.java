/*
 * Stacks one full-width image per attachment and recycles its image views. setImages first moves
 * every current child into a pool. It then reuses a pooled view or inflates one with a fixed ratio
 * for each attachment, sets the spacing, and loads the local file or server URL. URLs listed in
 * failedUrls get a fallback image instead of a load. Clicks tell the listener the image index and
 * count.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.database.DbSqlUtils.CourseAttachment;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.hn.yhqjyj.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 多张占满父容器宽度的图片
 */
public class MultiFullWidthImageLayout extends LinearLayout implements View.OnClickListener {

    private LayoutInflater inflater;
    private OnImageClickListener listener;
    /**
     * Detached views waiting for reuse. Views not needed by the current image list stay here for
     * the next setImages.
     */
    private ArrayList<ScaleFixedImageView> imageViews;

    public MultiFullWidthImageLayout(Context context) {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public MultiFullWidthImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public MultiFullWidthImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("UnusedDeclaration")
    public MultiFullWidthImageLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public final void setListener(OnImageClickListener l) {
        this.listener = l;
    }

    public final void setImages(ArrayList<CourseAttachment> images,
                                com.nostra13.universalimageloader.core.listener.ImageLoadingListener l,
                                ArrayList<String> failedUrls) {
        // Removing every child first keeps child order equal to list order, so indexOfChild in
        // onClick gives the image index. The cast assumes that only ScaleFixedImageViews were
        // added.
        while (getChildCount() > 0) {
            ScaleFixedImageView iv = (ScaleFixedImageView) getChildAt(0);
            removeView(iv);
            if (imageViews == null) {
                imageViews = new ArrayList<>();
            }
            imageViews.add(iv);
        }

        if (images != null && !images.isEmpty()) {
            int i = 0;
            for (CourseAttachment image : images) {
                String url = image.getLocalPath(); // local file first
                String thumbnail = image.getRemotePath();
                ScaleFixedImageView imageView;
                // A missing or absent local file falls back to the server URL, or to "" when there
                // is no remote path either.
                if (StringUtils.isEmpty(url) || (!(new File(url)).exists())) {
                    if (!StringUtils.isEmpty(thumbnail)) {
                        url = UrlBuilder.getFileUrl(thumbnail);
                    } else {
                        url = "";
                    }
                }

                if (imageViews != null && !imageViews.isEmpty()) {
                    imageView = imageViews.remove(0);
                } else {
                    if (inflater == null) {
                        inflater = LayoutInflater.from(this.getContext());
                    }
                    imageView = (ScaleFixedImageView) inflater.inflate(R.layout.scale_fixed_image_view, this, false);
                    // The ratio is set only on newly inflated views; pooled views keep theirs.
                    imageView.setRatio(0.515625F);
                }

                // The first image has no top margin and later ones get the card spacing. The reset
                // matters because a pooled view may keep a margin from another position.
                if (i > 0) {
                    ((LinearLayout.LayoutParams) imageView.getLayoutParams()).topMargin =
                            getResources().getDimensionPixelOffset(R.dimen.card_multi_full_width_images_item_margin_top);
                } else {
                    ((LinearLayout.LayoutParams) imageView.getLayoutParams()).topMargin = 0;
                }

                addView(imageView);
                imageView.setOnClickListener(this);
                imageView.setTag(R.id.tag_obj, image);

                // A URL that failed before with file-not-found is not reloaded. cancelDisplay
                // stops any load still pending on the recycled view.
                if (failedUrls != null && failedUrls.contains(url)) {
                    ImageLoader.cancelDisplay(imageView);
                    // 加载失败时使用默认图片
                    imageView.setImageResource(R.drawable.ic_image_down_fail);
                } else {
                    ImageLoader.displayImage(imageView, url, l);
                }
                i++;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with an attachment are reported. For example, clicking the second of
        // three images reports (1, 3).
        OnImageClickListener l = listener;
        if (l != null) {
            CourseAttachment obj = (CourseAttachment) v.getTag(R.id.tag_obj);
            if (obj != null) {
                l.onImageClick(indexOfChild(v), getChildCount());
            }
        }
    }

    public interface OnImageClickListener {
        void onImageClick(int index, int count);
    }
}
