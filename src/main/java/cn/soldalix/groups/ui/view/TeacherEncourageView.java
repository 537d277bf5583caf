/*
 * Shows one rating question as a numbered title above a whole-star RatingBar, and getScore reads
 * the rating back as an int. onFinishInflate has to run before setItem or getScore, because both
 * use the views it finds.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.data.QuestionnaireWrapper.QuestionnaireQuestion;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 老师鼓励视图
 * 
 */
public class TeacherEncourageView extends LinearLayout implements RatingBar.OnRatingBarChangeListener {

    private TextView keyView;
    private RatingBar ratingBar;

    public TeacherEncourageView(Context context) {
        super(context);
    }

    public TeacherEncourageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TeacherEncourageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TeacherEncourageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public final int getScore() {
        // Step size 1 keeps the rating whole, so the cast drops nothing. For example, a rating of
        // 3.0 gives 3.
        return (int) ratingBar.getRating();
    }

    /**
     * 设置项目
     * 
     * @param position 位置
     * @param question 项目
     */
    public final void setItem(int position, QuestionnaireQuestion question) {
        // A null question hides the row. A non-null one resets the bar to five stars and a rating
        // of 0, so a reused row never keeps an old score.
        if (question == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // The position is shown exactly as given. For example, 2 and "Clarity" give
            // "2.Clarity".
            keyView.setText(position + "." + StringUtils.nullToEmpty(question.getTitle()));
            ratingBar.setNumStars(5);
            ratingBar.setRating(0);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        keyView = (TextView) findViewById(R.id.key);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        ratingBar.setStepSize(1);
        ratingBar.setOnRatingBarChangeListener(this);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        ratingBar.setRating(rating);
    }
}
