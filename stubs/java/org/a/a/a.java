// Stand-in for the zip library under the obfuscated name the code calls (org.a.a.a): packs a file
// into a zip archive through java.util.zip and reports the outcome to a listener.
package org.a.a;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Compresses one file into a zip archive, on the caller's thread.
 */
public class a {

    /**
     * The library took the app's context and a working directory; java.util.zip needs neither.
     */
    public a(Context context, File workDir) {
    }

    /**
     * Writes source into a new zip archive at target (one entry, named as the source file) with
     * the strongest compression, then tells the listener 0, or 1 if it failed. A failed run may
     * leave a partial target, which the listener is to delete.
     */
    public void a(String source, String target, org.a.a.c.a listener) {
        int code = 0;
        try {
            zip(new File(source), new File(target));
        } catch (IOException e) {
            code = 1;
        }
        listener.a(code);
    }

    private static void zip(File source, File target) throws IOException {
        File dir = target.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target));
        try {
            out.setLevel(Deflater.BEST_COMPRESSION);
            out.putNextEntry(new ZipEntry(source.getName()));
            InputStream in = new BufferedInputStream(new FileInputStream(source));
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.closeEntry();
        } finally {
            out.close();
        }
    }
}
