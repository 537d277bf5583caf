package cn.soldalix.groups.ui.fragment;

import android.view.View;

final class WeekPlanHideTask implements Runnable {
    final WeekPlanFragment fragment;

    WeekPlanHideTask(WeekPlanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Only a visible picker is hidden, so running this repeatedly does nothing extra.
        if (fragment.datePicker != null && fragment.datePicker.getVisibility() == View.VISIBLE) {
            fragment.datePicker.setVisibility(View.GONE);
        }
    }

}
