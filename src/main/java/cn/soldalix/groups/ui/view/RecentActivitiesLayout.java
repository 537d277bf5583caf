/*
 * Shows a row of images for a list of media files. It reuses existing ImageView children by
 * position, inflates more only when needed, and hides every child after the last one used.
 * isSameImageList lets a caller compare two lists by file id, in order, before calling setImages.
 * Image display options are built on the first image and shared by every later call.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.util.ImageLoaderHelper;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.hn.yhqjyj.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class RecentActivitiesLayout extends LinearLayout {
    /**
     * Built lazily on the first displayed image and then reused.
     */
    private DisplayImageOptions displayOptions;

    public RecentActivitiesLayout(Context context) {
        super(context);
    }

    public RecentActivitiesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public RecentActivitiesLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    
    public RecentActivitiesLayout(Context context,AttributeSet attrs, int defStyle, int defStyleRes){
		super(context, attrs, defStyle, defStyleRes);
	}
    

    /**
     * 相同的图片列表
     */
    public static boolean isSameImageList(List<MediaFile> imageList, List<MediaFile> tempImageList) {

        // A null list counts as size 0, so null and empty lists compare as the same.
        int size1 = imageList != null ? imageList.size() : 0;

        int size2 = tempImageList != null ? tempImageList.size() : 0;

        if (size1 != size2) {

            return false;

        }

        if (size1 > 0) {
        	int i = 0;

            // Entries are compared by position, so the same ids in a different order count as
            // different. A null entry compares by a null id.
            for (MediaFile data : imageList) {

            	MediaFile data1 = tempImageList.get(i);

            	String fileId1 = data != null ? data.getFileId() : null;

            	String fileId2 = data1 != null ? data1.getFileId() : null;

                if (!StringUtils.isEqual(fileId1, fileId2)) {

                    return false;

                }

                i ++;

            }

        }

        return true;

    }

    public final void setImages(List<MediaFile> images) {

        // Counts the images shown so far and is also the child slot for the next image.
        int index = 0;

        if (images != null && !images.isEmpty()) {

            LayoutInflater inflater = null;

            for (MediaFile data : images) {

                // Null entries and empty file ids are skipped without taking a slot.
                if (data == null) {

                    continue;

                }

                String fileId = data.getFileId();

                if (StringUtils.isEmpty(fileId)) {

                    continue;

                }

                ImageView v;

                // Existing children are reused by position and made visible again. The cast
                // expects every child to be an ImageView.
                if (getChildCount() > index) {

                    v = (ImageView) getChildAt(index);

                    v.setVisibility(View.VISIBLE);

                } else {

                    if (inflater == null) {

                        inflater = LayoutInflater.from(getContext());

                    }

                    v = (ImageView) inflater.inflate(R.layout.recent_activities_item, this, false);

                    addView(v);

                }

                if (displayOptions == null) {

                    displayOptions = new DisplayImageOptions.Builder()

                            .b()

                            .c()

                            .a()

                            .imageScaleType(ImageScaleType.EXACTLY)

                            .b(R.drawable.bg_image_down_default)

                            .c(R.drawable.bg_image_down_default)

                            .a(R.drawable.bg_image_down_default)

                            .f();

                }

                // The URL is built from the file id; the same default drawable is also passed to
                // the helper.
                ImageLoaderHelper.displayImage(v, UrlBuilder.getFileUrl(fileId), displayOptions,null, R.drawable.bg_image_down_default);

                index ++;

            }

        }

        // Children from index on are hidden rather than removed, so a later call with more images
        // can reuse them. For example, with 5 children and 3 valid images, children 3 and 4 become
        // GONE; a null or empty list hides all of them.
        int count = getChildCount();

        if (count > index) {

            for (; index < count; index ++) {

                getChildAt(index).setVisibility(View.GONE);

            }

        }

    }


}
