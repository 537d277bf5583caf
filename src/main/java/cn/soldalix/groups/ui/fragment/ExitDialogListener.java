/*
 * Dialog button handler that closes the grade entry fragment; back handling uses it for the
 * confirmation shown when scores have been typed.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
    final GradeSelectFragment fragment;

    ExitDialogListener(GradeSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.closeSelf();
    }
}
