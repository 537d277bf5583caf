/*
 * Handles the messages that CompressListener posts on the fragment's handler. Both messages close
 * the progress dialog. Message 1 shows a failure toast, and message 2 shows a success toast and
 * then sends the stored video through getAdapter.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Handler;
import android.os.Message;

import cn.soldalix.hn.yhqjyj.R;

final class CompressResultCallback implements Handler.Callback {

    final PublishVideoFragment owner;

    CompressResultCallback(PublishVideoFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                owner.dismissProgress();
                owner.showToastResource(R.string.compress_fail);
                break;
            case 2:
                owner.dismissProgress();
                owner.showToastResource(R.string.compress_success);
                owner.getAdapter();
                break;
            default:
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
