/*
 * Title bar that keeps its centred title from overlapping the side buttons. onFinishInflate finds
 * the buttons and title and registers onGlobalLayout. After each layout, onGlobalLayout measures
 * the space taken by the left and right buttons and narrows the title to fit between equal
 * margins. Attaching re-registers the listener and detaching removes it. The progress bars are
 * optional, and showProgress does nothing until bindProgressBars has found them.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.soldalix.hn.yhqjyj.R;

/**
 * 标题视图
 * 
 */
public class TitleBar extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private View leftButton;
    private View rightButton;
    private View titleText;
    private View leftImageButton;
    private View rightImageButton;
    private ProgressBar leftProgress;
    private ProgressBar rightProgress;

    public TitleBar(Context context) {
        super(context);
        // Being clickable, the bar consumes taps on its empty area, so they do not reach views
        // beneath it.
        setClickable(true);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    /**
     * 绑定进度条
     * <p>
     * <br/>
     * <font color="red">使用左右进度条的话, <strong>必须</strong>先调用这个方法</font>
     * </p>
     */
    public final void bindProgressBars() {
        leftProgress = (ProgressBar) findViewById(R.id.title_left_progress);
        rightProgress = (ProgressBar) findViewById(R.id.title_right_progress);
    }

    /**
     * 显示进度
     * 
     * @param visible true, 显示进度
     */
    public final void showProgress(boolean visible) {
        // Only leftProgress is checked. When progress is shown, the right bar is set INVISIBLE so
        // it still takes up its space. Hiding sets both bars to GONE.
        if (leftProgress != null) {
            if (visible) {
                leftProgress.setVisibility(View.VISIBLE);
                rightProgress.setVisibility(View.INVISIBLE);
            } else {
                leftProgress.setVisibility(View.GONE);
                rightProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The lookup runs only once, even if onFinishInflate is called again.
        if (leftButton == null) {
            leftButton = findViewById(R.id.title_left_btn);
            rightButton = findViewById(R.id.title_right_btn);
            titleText = findViewById(R.id.title_text);
            leftImageButton = findViewById(R.id.title_left_img_btn);
            rightImageButton = findViewById(R.id.title_right_img_btn);
        }

        // The listener is added on inflate and kept while attached, so the title width is
        // rechecked after every layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps a single registration when the listener added in
        // onFinishInflate is still on the same observer.
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        try {
            // The left reserve ends at the right edge of whichever left button reaches furthest.
            // The right reserve starts at the left edge of whichever right button begins first.
            int leftWidth = leftImageButton == null
                    ? leftButton.getRight() : Math.max(leftButton.getRight(), leftImageButton.getRight());
            int rightWidth = rightImageButton == null
                    ? rightButton.getLeft() : Math.min(rightButton.getLeft(), rightImageButton.getLeft());
            int totalWidth = getMeasuredWidth();
            // The title gets an equal margin on both sides, the wider of the two reserves. For
            // example, width 1080 with left buttons ending at 200 and right buttons starting at
            // 900 (180 wide) gives a margin of 200 and a title limit of 680. A right edge of 0
            // counts as no right reserve.
            int maxButtonWidth = rightWidth > 0 ? totalWidth - rightWidth : 0;
            maxButtonWidth = Math.max(leftWidth, maxButtonWidth);
            int maxTitleWidth = totalWidth - 2 * maxButtonWidth;
            int tw = titleText.getMeasuredWidth();
            // The title is only ever shrunk. A title already within the limit, or a negative
            // limit, is left alone, and the params are set only when the width actually differs,
            // which avoids repeated relayouts.
            if (maxTitleWidth >= 0 && tw > maxTitleWidth) {
                ViewGroup.LayoutParams params = titleText.getLayoutParams();
                if (maxTitleWidth != params.width) {
                    params.width = maxTitleWidth;
                    titleText.setLayoutParams(params);
                }
            }
        } catch (RuntimeException e) {
            // Any runtime error, such as a null button view, is printed, and the title keeps its
            // current width.
            e.printStackTrace();
        }
    }
}
