package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Sizes for drawing message content: the emoticon size and the width that images in a message
 * card may take.
 */
public final class AvatarRenderer {

    private AvatarRenderer() {
    }

    /**
     * The emoticon parser, which formats texts for the edit box.
     */
    public static FaceParser getInstance(Context context) {
        return FaceParser.getInstance(context);
    }

    /**
     * How emoticons are drawn in an edit box or text: the size in pixels.
     */
    public static final class Options {
        private final int faceSize;

        private Options(int faceSize) {
            this.faceSize = faceSize;
        }

        public static Options get(Context context) {
            return new Options(FaceParser.FaceSize.getEditSize(context));
        }

        public static Options create(Context context) {
            return new Options(FaceParser.FaceSize.getContentSize(context));
        }

        public int getFaceSize() {
            return faceSize;
        }
    }

    public static final class Metrics {

        private Metrics() {
        }

        /**
         * Screen width less the card's avatar column and margins.
         */
        public static int getMaxWidth(Context context) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, dm);
            return Math.max(0, dm.widthPixels - margins);
        }

        public static int getFaceSize(Context context) {
            return FaceParser.FaceSize.getEditSize(context);
        }
    }

    public static final class Style {

        private Style() {
        }

        /**
         * Same as Metrics.getMaxWidth.
         */
        public static int getStyle(Context context) {
            return Metrics.getMaxWidth(context);
        }
    }

    public static final class Config {

        private Config() {
        }

        /**
         * Same as Metrics.getMaxWidth.
         */
        public static int getColumnWidth(Context context) {
            return Metrics.getMaxWidth(context);
        }
    }
}
