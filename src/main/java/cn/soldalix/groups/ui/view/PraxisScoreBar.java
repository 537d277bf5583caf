/*
 * Lets a grader pick one of five scores (0, 25, 50, 75, 100) for a short-answer item, or shows a
 * score that was already given. onFinishInflate collects the five images and the five labels into
 * two lists in the same order, which highlightScore walks in parallel. bindOption shows the bar in
 * grading mode (a listener is set) or when the option's score mode is "1", and it highlights the
 * score taken from scoreMap or from the option. onClick reports a tapped score to the listener
 * with the option's user id. The listener and the score map must be set before bindOption.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 简答按分数打勾
 * 
 */
public class PraxisScoreBar extends LinearLayout implements View.OnClickListener {

    /**
     * These lists run in parallel, so index i of scoreImages belongs with index i of scoreTexts.
     */
    private ArrayList<ImageView> scoreImages;
    private ArrayList<TextView> scoreTexts;
    private ImageView score0Image;
    private ImageView score25Image;
    private ImageView score50Image;
    private ImageView score75Image;
    private ImageView score100Image;
    private TextView score0Text;
    private TextView score25Text;
    private TextView score50Text;
    private TextView score75Text;
    private TextView score100Text;
    private OnScoreSelectedListener listener;
    /** 批阅评分 */
    private HashMap<String, Integer> scoreMap;//key = userId value = score
    /**
     * Option last passed to bindOption; onClick reads its user id.
     */
    private QuestionOption option;

    public PraxisScoreBar(Context context) {
        super(context);
    }

    public PraxisScoreBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PraxisScoreBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PraxisScoreBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only the exact values 0, 25, 50, 75 and 100 select a pair, because score * 100 / 100f equals
     * score and the cast truncates it. Example: 50f gives 50 and selects the third image and
     * label. 60f, or 74.9f truncated to 74, matches nothing and leaves every selected state
     * unchanged.
     */
    private void highlightScore(float score) {
        ImageView selectedImage = null;
        int value = (int) (score * 100 / 100f);//转int
        if (0 == value) {
            selectedImage = score0Image;
        } else if (25 == value) {
            selectedImage = score25Image;
        } else if (50 == value) {
            selectedImage = score50Image;
        } else if (75 == value) {
            selectedImage = score75Image;
        } else if (100 == value) {
            selectedImage = score100Image;
        }

        if (selectedImage != null) {
            int i = 0;
            for (ImageView image : scoreImages) {
                TextView textView = scoreTexts.get(i);
                if (image == selectedImage) {
                    image.setSelected(true);
                    textView.setSelected(true);
                } else {
                    image.setSelected(false);
                    textView.setSelected(false);
                }
                i++;
            }
        }
    }

    /**
     * 绑定数据
     * 
     * @param option 题干
     */
    public final void bindOption(final QuestionOption option) {
    	// String.valueOf(1) is "1", so without a listener the bar shows only for options whose
    	// score mode is "1".
    	boolean flag = listener != null || (option != null && String.valueOf(1).equals(option.getScoreMode()));      // 是否按分数打勾
        if (flag) {
            setVisibility(VISIBLE);
            this.option = option;
            // -1 means no known score. highlightScore is then skipped, so any pair selected
            // earlier stays selected.
            float score = -1;
            // In grading mode, click handlers are attached and the score comes from scoreMap by
            // the option's user id. The bar only reads scoreMap and never writes to it.
            if (listener != null) {
                score0Image.setOnClickListener(this);
                score25Image.setOnClickListener(this);
                score50Image.setOnClickListener(this);
                score75Image.setOnClickListener(this);
                score100Image.setOnClickListener(this);
                if (scoreMap != null && !scoreMap.isEmpty()) {
                    String userId = option.getUserId();
                    if (scoreMap.containsKey(userId)) {
                        score = scoreMap.get(userId);
                    }
                }
            } else {
                // Outside grading mode no click handlers are attached, so the option's own score
                // is shown read-only.
                if (option.getScore() != null)
                    score = option.getScore();
            }

            if (score != -1) {
                highlightScore(score);
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * 设置分数选择监听
     * @param listener 监听者
     */
    public final void setOnScoreSelectedListener(OnScoreSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置批阅评分表
     * @param scoreMap 评分表
     */
    public final void setScoreMap(HashMap<String, Integer> scoreMap) {
        this.scoreMap = scoreMap;
    }

    @Override 
    public void onClick(View v) {
        // A view id outside the five leaves the score at 0. When the user id is empty, nothing is
        // reported or highlighted.
        float score = 0;
        int res = v.getId();
        switch (res) {
            case R.id.img_score_0:
                score = 0;
                break;
            case R.id.img_score_25:
                score = 25;
                break;
            case R.id.img_score_50:
                score = 50;
                break;
            case R.id.img_score_75:
                score = 75;
                break;
            case R.id.img_score_100:
                score = 100;
                break;
        }

        if (listener != null) {
            String userId = option.getUserId();
            if (!StringUtils.isEmpty(userId)) {
                listener.onScoreSelected(userId, (int) score);
                highlightScore(score);
            }
        }
    }

    /**
     * The inflated layout must hold all ten ids. The add order here defines the image and label
     * pairing that highlightScore relies on.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scoreImages = new ArrayList<ImageView>();
        scoreTexts = new ArrayList<TextView>();
        score0Image = (ImageView) this.findViewById(R.id.img_score_0);
        scoreImages.add(score0Image);
        score25Image = (ImageView) this.findViewById(R.id.img_score_25);
        scoreImages.add(score25Image);
        score50Image = (ImageView) this.findViewById(R.id.img_score_50);
        scoreImages.add(score50Image);
        score75Image = (ImageView) this.findViewById(R.id.img_score_75);
        scoreImages.add(score75Image);
        score100Image = (ImageView) this.findViewById(R.id.img_score_100);
        scoreImages.add(score100Image);

        score0Text = (TextView) this.findViewById(R.id.score_text_0);
        scoreTexts.add(score0Text);
        score25Text = (TextView) this.findViewById(R.id.score_text_25);
        scoreTexts.add(score25Text);
        score50Text = (TextView) this.findViewById(R.id.score_text_50);
        scoreTexts.add(score50Text);
        score75Text = (TextView) this.findViewById(R.id.score_text_75);
        scoreTexts.add(score75Text);
        score100Text = (TextView) this.findViewById(R.id.score_text_100);
        scoreTexts.add(score100Text);
    }

    /**
     * 评分监听接口
     *
     *
     */
    public static interface OnScoreSelectedListener {
        void onScoreSelected(String userId, int score);
    }
}
