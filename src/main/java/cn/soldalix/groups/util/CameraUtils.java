package cn.soldalix.groups.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import cn.soldalix.groups.MGApp;

import java.io.File;

/**
 * The system's camera, gallery and crop screens: the intents that start them and the files they
 * write their pictures to.
 */
public final class CameraUtils {

    private CameraUtils() {
    }

    // ---------------------------------------------------------------- files

    /**
     * A new file in the app's cache directory for a picture to be taken or cropped.
     */
    public static File getTempImageFile() {
        return new File(MGApp.getAppCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
    }

    // ---------------------------------------------------------------- camera and gallery

    /**
     * Takes a photo with the camera into the file at path.
     */
    public static Intent createCaptureIntent(String path) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(path)));
    }

    /**
     * Picks a picture from the gallery; the result's data is its URI.
     */
    public static Intent createPickImageIntent() {
        return new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    }

    // ---------------------------------------------------------------- crop

    /**
     * Crops the picture at uri to the aspect aspectX:aspectY and scales it to outputX by outputY
     * (kept as cropped when these are 0), written to output in the format.
     */
    public static Intent createCropIntent(Context context, Uri uri, int aspectX, int aspectY, int outputX,
            int outputY, File output, Bitmap.CompressFormat format) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        if (aspectX > 0 && aspectY > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
        }
        if (outputX > 0 && outputY > 0) {
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra("scale", true);
        }
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        intent.putExtra("outputFormat", format.toString());
        return intent;
    }

    public static Intent createCropIntent(Context context, Uri uri, int aspectX, int aspectY, int outputX,
            int outputY, File output) {
        return createCropIntent(context, uri, aspectX, aspectY, outputX, outputY, output,
                Bitmap.CompressFormat.JPEG);
    }

    /**
     * Crops a square of the picture, written to output.
     */
    public static Intent createCropIntent(Context context, Uri uri, File output) {
        return createCropIntent(context, uri, 1, 1, 0, 0, output);
    }

    // ---------------------------------------------------------------- paths

    /**
     * The file path of a file or content URI (or of a plain path); null when it has none.
     */
    public static String getFilePath(Context context, String uri) {
        if (uri == null) {
            return null;
        }
        return uri.startsWith("/") ? uri : getFilePath(context, Uri.parse(uri));
    }

    static String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        Cursor c = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA},
                null, null, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
