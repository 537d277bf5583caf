/*
 * Result callback for UnzipThread. When the code is 0 and the target file exists, it copies that
 * file's path, size and name into the queued item, drops the item's key from compressQueue and
 * sends code 2 to the tab's handler. Every other outcome sends code 1.
 */
package cn.soldalix.groups.ui;

import java.io.File;

final class UnzipCallback implements org.a.a.c.a {
    final UnzipThread thread;
    final File file;

    UnzipCallback(final UnzipThread thread, final File file) {
        this.thread = thread;
        this.file = file;
    }

    @Override
    public void a(int code) {
        // A nonzero code deletes whatever exists at the target path before reporting failure.
        if (code != 0) {
            if (file.exists()) {
                file.delete();
            }
            thread.tab.handler.sendEmptyMessage(1);
            return;
        }
        if (file.exists()) {
            thread.item.setPath(file.getPath());
            thread.item.setSize(String.valueOf(file.length()));
            thread.item.setName(file.getName());
            if (thread.tab.compressQueue != null && thread.tab.compressQueue.containsKey(thread.item.getKey())) {
                thread.tab.compressQueue.remove(thread.item.getKey());
            }
            thread.tab.handler.sendEmptyMessage(2);
        } else {
            thread.tab.handler.sendEmptyMessage(1);
        }
    }
}
