// Stand-in for Universal Image Loader's BitmapDisplayer: puts a loaded picture into its view.
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapDisplayer {

    void display(Bitmap bitmap, ImageView imageView);
}
