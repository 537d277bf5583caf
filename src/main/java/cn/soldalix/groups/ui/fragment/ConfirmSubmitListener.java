/*
 * Dialog button listener that passes a click to the answer fragment's submit, whatever button
 * index it receives, so confirming goes straight to submission.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

final class ConfirmSubmitListener implements DialogInterface.OnClickListener {
    final PraxisAnswerFragment fragment;

    ConfirmSubmitListener(PraxisAnswerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.submit();
    }
}
