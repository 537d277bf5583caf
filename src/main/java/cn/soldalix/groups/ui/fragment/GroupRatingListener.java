/*
 * Rating-bar listener that writes each reported rating back onto the same bar, whether the user or
 * code made the change.
 */
package cn.soldalix.groups.ui.fragment;

import android.widget.RatingBar;

final class GroupRatingListener implements RatingBar.OnRatingBarChangeListener {
    final ViewMessageFragment owner;

    GroupRatingListener(ViewMessageFragment viewMessageFragment) {
        this.owner = viewMessageFragment;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float f, boolean z) {
        ratingBar.setRating(f);
    }
}
