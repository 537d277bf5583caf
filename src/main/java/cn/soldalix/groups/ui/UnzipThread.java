/*
 * Background thread for one queued ChooseFileItem. It passes the canonical paths of the item's
 * file and of a target named by getFileName under MGApp.getExternalDir(), plus an UnzipCallback
 * for that target, to an object built from the tab and its data directory.
 */
package cn.soldalix.groups.ui;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.list.FileChoice.ChooseFileItem;

import java.io.File;

import org.a.a.a;

final class UnzipThread extends Thread {
    final FileChooseMainTab tab;
    final ChooseFileItem item;

    UnzipThread(final FileChooseMainTab tab, final ChooseFileItem item) {
        this.tab = tab;
        this.item = item;
    }

    @Override
    public void run() {
        String fileName = item.getFileName();
        final File zipFile = new File(item.getPath());

        String targetDirectory = MGApp.getExternalDir() + "/" + fileName;
        final File unzipFile = new File(targetDirectory);
        try {
            File storageDir = new File(tab.getApplicationInfo().dataDir);
            a zipAggregation = new a(tab, storageDir);
            zipAggregation.a(zipFile.getCanonicalPath(), unzipFile.getCanonicalPath(), new UnzipCallback(this,unzipFile));

        } catch (Exception e) {
            // Failures here are only printed and send no handler message, so the tab gets neither
            // code 1 nor code 2 for this item.
            e.printStackTrace();
        }
    }
}
