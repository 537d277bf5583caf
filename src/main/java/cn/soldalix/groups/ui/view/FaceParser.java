package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;

import cn.soldalix.hn.yhqjyj.R;

/**
 * Finds the emoticons of FacePanel in a text and sizes them. Emoticons are plain characters, so a
 * parsed text reads the same as the source.
 */
public final class FaceParser {

    private static FaceParser instance;

    private final String[] faces;

    private FaceParser(Context context) {
        faces = context.getResources().getStringArray(R.array.ui_blocks_a_faces);
    }

    public static synchronized FaceParser getInstance(Context context) {
        if (instance == null) {
            instance = new FaceParser(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The emoticons in the order FacePanel offers them.
     */
    public String[] getFaces() {
        return faces;
    }

    /**
     * Returns the text with every emoticon from start on drawn at size pixels. A size of 0 or
     * less leaves the text size alone.
     */
    public CharSequence parse(CharSequence text, int start, int size) {
        if (text == null) {
            return "";
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        if (size <= 0) {
            return sb;
        }
        String s = text.toString();
        for (String face : faces) {
            int from = Math.max(0, start);
            int index;
            while ((index = s.indexOf(face, from)) >= 0) {
                sb.setSpan(new AbsoluteSizeSpan(size), index, index + face.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = index + face.length();
            }
        }
        return sb;
    }

    /**
     * Same as parse.
     */
    public CharSequence format(CharSequence text, int start, int size) {
        return parse(text, start, size);
    }

    /**
     * Length of the emoticon that ends at end in text, or 0 when none does.
     */
    int faceLengthBefore(CharSequence text, int end) {
        String s = text.toString();
        for (String face : faces) {
            if (end >= face.length() && s.startsWith(face, end - face.length())) {
                return face.length();
            }
        }
        return 0;
    }

    static int sp(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Emoticon sizes in pixels for the places they are shown.
     */
    public static final class FaceSize {

        private FaceSize() {
        }

        public static int getEditSize(Context context) {
            return sp(context, 20);
        }

        public static int getContentSize(Context context) {
            return sp(context, 18);
        }

        public static int getReplySize(Context context) {
            return sp(context, 16);
        }
    }
}
