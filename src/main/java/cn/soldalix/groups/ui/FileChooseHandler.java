/*
 * Handler.Callback that drives FileChooseMainTab's queued file processing by message code. Code 1
 * ends with a failure toast. Code 2 starts the next queued item, or, once compressQueue is empty
 * or null, returns the selected files to the caller. UnzipCallback sends 1 on failure and sends 2
 * after removing a finished item's key from compressQueue, so each success leads on to the next
 * item.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.soldalix.groups.logic.list.FileChoice.ChooseFileItem;
import cn.soldalix.groups.logic.list.FileChoice.ChooseResult;
import cn.soldalix.hn.yhqjyj.R;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class FileChooseHandler implements Handler.Callback {
    final FileChooseMainTab tab;

    FileChooseHandler(final FileChooseMainTab tab) {
        this.tab = tab;
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                tab.dismissProgress();
                tab.showShortToastResource(R.string.compress_fail);
                break;
            case  2:
                // compress the next queued file, or return the result once the queue is empty
                if (tab.compressQueue != null && !tab.compressQueue.isEmpty()) {
                    Set<Map.Entry<String, ChooseFileItem>> set =  tab.compressQueue.entrySet();
                    Iterator<Map.Entry<String, ChooseFileItem>> iterator = set.iterator();
                    // Only the first entry in the map's iteration order is started, and the
                    // remaining entries wait for a later code 2.
                    if (iterator.hasNext()) {
                        Map.Entry<String, ChooseFileItem> entry = iterator.next();
                        ChooseFileItem fileItem = entry.getValue();
                        tab.compressFile(fileItem);
                    }
                } else {
                    tab.dismissProgress();
                    tab.showShortToastResource(R.string.compress_success);
                    // The selected files go back as the "text" extra of the result Intent, and the
                    // tab then finishes with RESULT_OK.
                    ChooseResult fileResult = new ChooseResult();
                    fileResult.setFiles(tab.selectedFiles);
                    Intent data = new Intent();
                    data.putExtra("text", fileResult.getText());
                    tab.setResult(Activity.RESULT_OK, data);
                    tab.finish();
                }
                break;
        }
        // Returning false leaves the message unconsumed, so the Handler's own handleMessage still
        // runs afterwards.
        return false;
    }
}
