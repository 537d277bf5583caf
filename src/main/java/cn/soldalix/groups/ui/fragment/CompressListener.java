/*
 * Turns the result code passed to a into a message on the owning fragment's handler. Message 1
 * means failure. Message 2 means success, and it is sent only after the output file has been
 * stored as the fragment's selected file.
 */
package cn.soldalix.groups.ui.fragment;

import java.io.File;

final class CompressListener implements org.a.a.c.a {

    final CompressThread owner;
    final File targetFile;
    private int compressCount;

    CompressListener(CompressThread thread,File targetFile) {
        owner = thread;
        this.targetFile = targetFile;
        compressCount = 0;
    }

    @Override
    public void a(int resultCode) {
        //错误捕获
        if (resultCode != 0) {
            //压缩失败，直接清除文件
            if (targetFile.exists()) {
                targetFile.delete();
            }
            owner.owner.handler.sendEmptyMessage(1);
        } else {
            //压缩成功
            if (targetFile.exists()) {
                // This is stored before message 2 is sent, because the handler's success path
                // sends whatever file is selected at that moment.
                owner.owner.selectedFile = targetFile;
                owner.owner.handler.sendEmptyMessage(2);
            } else {
                owner.owner.handler.sendEmptyMessage(1);
            }
        }
    }

}
