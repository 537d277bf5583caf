// Stand-in for Universal Image Loader's disk cache under the obfuscated name the code calls
// (a.a.a): the downloaded pictures, one file per URL in a folder.
package com.nostra13.universalimageloader.a.a;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;

public class a_2 {

    private final File dir;

    public a_2(File dir) {
        this.dir = dir;
    }

    private File fileOf(String url) {
        return new File(dir, String.valueOf(url.hashCode()));
    }

    /**
     * The file holding the picture of the URL; null when it is not cached.
     */
    public File get(String url) {
        File file = fileOf(url);
        return file.isFile() ? file : null;
    }

    /**
     * Stores what the stream gives as the picture of the URL and returns its file. A failed
     * write leaves nothing behind.
     */
    public File save(String url, InputStream in) throws IOException {
        dir.mkdirs();
        File tmp = new File(dir, fileOf(url).getName() + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            tmp.delete();
            throw e;
        } finally {
            out.close();
        }
        File file = fileOf(url);
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("cannot store " + file);
        }
        return file;
    }

    /**
     * Drops the picture of the URL; true when a file was deleted.
     */
    public boolean remove(String url) {
        return fileOf(url).delete();
    }
}
