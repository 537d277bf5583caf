package cn.soldalix.groups.ui;

import android.content.DialogInterface;

final class MainConfirmClickListener implements DialogInterface.OnClickListener {
    final Main main;

    MainConfirmClickListener(final Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The "poor" answer to the rating prompt asks what to do next.
        Main.showPoorEvaluationDialog(main);
    }
}
