package cn.soldalix.groups.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The recording popup's content: a bar of the input volume and a line of hint text.
 */
public final class VolumeIndicator {

    private final ProgressBar volumeBar;
    private final TextView hintView;

    private VolumeIndicator(ViewGroup container) {
        LinearLayout column = new LinearLayout(container.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        volumeBar = new ProgressBar(container.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        volumeBar.setMax(100);
        column.addView(volumeBar);
        hintView = new TextView(container.getContext());
        column.addView(hintView);
        container.addView(column);
    }

    /** Fills the popup view (a ViewGroup) with the volume bar and the hint. */
    public static VolumeIndicator create(View popupView) {
        return new VolumeIndicator((ViewGroup) popupView);
    }

    /** Shows the volume bar with the hint given. */
    public void showRecording(String hint) {
        volumeBar.setVisibility(View.VISIBLE);
        volumeBar.setProgress(0);
        hintView.setText(hint);
    }

    /** Hides the volume bar and shows the warning. */
    public void showWarning(String warning) {
        volumeBar.setVisibility(View.GONE);
        hintView.setText(warning);
    }

    /** Sets the volume shown, 0 to 100. */
    public void setVolume(int volume) {
        volumeBar.setProgress(volume);
    }
}
