// Stand-in for Universal Image Loader's ImageScaleType, with the one value the code uses.
package com.nostra13.universalimageloader.core.assist;

/**
 * How far a picture is scaled down when it is decoded.
 */
public enum ImageScaleType {
    /** Down to the size of the view that shows it. */
    EXACTLY
}
