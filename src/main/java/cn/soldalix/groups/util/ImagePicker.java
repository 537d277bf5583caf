package cn.soldalix.groups.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Reads which picture the camera, gallery or crop screen (started with a CameraUtils intent)
 * handed back.
 */
public final class ImagePicker {

    private ImagePicker() {
    }

    /**
     * The path of the picture: the file the request asked the camera or crop screen to write,
     * when it was written, else the picture the gallery returned; null when there is none.
     */
    public static String getImagePath(Context context, Intent request, Intent result) {
        Uri output = request != null ? (Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : null;
        if (output != null) {
            String path = output.getPath();
            if (path != null && new File(path).isFile()) {
                return path;
            }
        }
        Uri data = result != null ? result.getData() : null;
        return data != null ? CameraUtils.getFilePath(context, data) : null;
    }

}
