/*
 * Encodes image paths into a message text as "{image:path}" markers and reads them back.
 * buildImageText writes the markers, while findImagePaths and getImagePath read paths out with the
 * same pattern. ImageTextWatcher, attached to an editable text, covers each marker with a
 * thumbnail span after every edit.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Images placed inside a message text as markers "{image:path}".
 */
public final class InlineImageHelper {

    private static final String PREFIX = "{image:";
    /**
     * The path is group 1 and may contain no braces, so a path "a}b" written by buildImageText
     * reads back as "a" from "{image:a}b}".
     */
    private static final Pattern MARKER = Pattern.compile("\\{image:([^{}]+)\\}");

    private InlineImageHelper() {
    }

    public static Matcher matchImages(CharSequence text) {
        return MARKER.matcher(text);
    }

    /**
     * The paths of the markers in text, in order, or null when there is none.
     */
    public static ArrayList<String> findImagePaths(CharSequence text) {
        // Stays null until the first match, so callers must check for null, not for an empty list.
        ArrayList<String> paths = null;
        Matcher m = MARKER.matcher(text);
        while (m.find()) {
            if (paths == null) {
                paths = new ArrayList<String>();
            }
            paths.add(m.group(1));
        }
        return paths;
    }

    /**
     * The path inside one marker.
     */
    public static String getImagePath(String marker) {
        Matcher m = MARKER.matcher(marker);
        // Uses matches(), so only a string that is one whole marker yields its path; "x{image:a}"
        // comes back unchanged.
        return m.matches() ? m.group(1) : marker;
    }

    /**
     * One marker per path, each on its own line.
     */
    public static String buildImageText(String[] paths) {
        StringBuilder sb = new StringBuilder();
        for (String path : paths) {
            // Each marker sits between newlines; for {"a", "b"} the result is
            // "\n{image:a}\n\n{image:b}\n".
            sb.append('\n').append(PREFIX).append(path).append("}\n");
        }
        return sb.toString();
    }

    /**
     * Shows each marker in an edit box as a thumbnail of its image.
     */
    public static final class ImageTextWatcher implements TextWatcher {
        private final int size;

        public ImageTextWatcher(Context context) {
            // The thumbnail bound is 96dp, turned into pixels once for the display of the given
            // context.
            size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96,
                    context.getResources().getDisplayMetrics());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Matcher m = MARKER.matcher(s);
            while (m.find()) {
                // A marker that already has an ImageSpan is skipped, so running after every edit
                // neither decodes again nor stacks spans.
                if (s.getSpans(m.start(), m.end(), ImageSpan.class).length > 0) {
                    continue;
                }
                Bitmap bitmap = decode(m.group(1));
                // A file that cannot be decoded leaves the marker as plain text.
                if (bitmap != null) {
                    s.setSpan(new ImageSpan(bitmap), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        private Bitmap decode(String path) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions; they stay at or below zero when the file
            // is missing or not an image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // Doubles the sample while the next halving still leaves both sides at least size; for
            // 1000x800 and size 288, 500x400 passes and 250 fails, so sample is 2.
            while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        }
    }
}
