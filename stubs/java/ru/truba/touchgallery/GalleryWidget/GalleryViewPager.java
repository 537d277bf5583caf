// Stand-in for touchgallery's GalleryViewPager: the support library's ViewPager, with the field in
// which the gallery's adapter records the page image it made last.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import ru.truba.touchgallery.TouchView.TouchImageView;

/**
 * Pages through gallery images.
 */
public class GalleryViewPager extends ViewPager {

    /** The image of the page the adapter made last; the adapter sets it. */
    public TouchImageView mCurrentView;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
