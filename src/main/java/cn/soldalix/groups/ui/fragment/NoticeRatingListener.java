/*
 * Rating-bar listener for ViewOfficalAccountMessageFragment that puts each reported rating back on
 * the bar, for user and programmatic changes alike.
 */
package cn.soldalix.groups.ui.fragment;

import android.widget.RatingBar;

final class NoticeRatingListener implements RatingBar.OnRatingBarChangeListener {
    final ViewOfficalAccountMessageFragment owner;

    NoticeRatingListener(ViewOfficalAccountMessageFragment viewOfficalAccountMessageFragment) {
        this.owner = viewOfficalAccountMessageFragment;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float f, boolean z) {
        ratingBar.setRating(f);
    }
}
