/*
 * Attached to the star dialog's RatingBar in RatingDialogFragment, it writes each reported rating
 * back onto the bar that raised it.
 */
package cn.soldalix.groups.ui.fragment;

import android.widget.RatingBar;

final class RatingBarChangeListener implements RatingBar.OnRatingBarChangeListener {
	final RatingDialogFragment owner;

	RatingBarChangeListener(RatingDialogFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		ratingBar.setRating(rating);
	}
}
