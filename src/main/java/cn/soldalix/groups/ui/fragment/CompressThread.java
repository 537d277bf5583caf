/*
 * Makes, off the UI thread, the call that PublishVideoFragment starts for videos over 5 MiB. It
 * builds an output path in the app's video directory using the source file's name, then hands the
 * canonical source path, the output path and a CompressListener to org.a.a.a.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.MGApp;

import java.io.File;

final class CompressThread extends Thread {

    final PublishVideoFragment owner;
    final String fileName;
    final File targetFile;

    CompressThread(PublishVideoFragment fragment, String fileName, File targetFile) {
        owner = fragment;
        this.fileName = fileName;
        this.targetFile = targetFile;
    }

    @Override
    public void run() {
        String path = MGApp.getVideoDir() + "/" + fileName;
        // The output keeps the source's name, so a later tap on OK finds this file in the video
        // directory and sends it without another run.
        File compressFile = new File(path);
        try {
            File f = new File(owner.getActivity().getApplicationInfo().dataDir);
            new org.a.a.a(owner.getActivity(), f).a(targetFile.getCanonicalPath(), compressFile.getCanonicalPath(),
                    new CompressListener(this, compressFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
