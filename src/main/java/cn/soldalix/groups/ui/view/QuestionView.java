/*
 * Renders a questionnaire's options as vertical rows. If the user has not joined, the rows are
 * choices; after joining, they are result bars with percentages. bind parses the JSON, moves the
 * current rows into a recycle list, and refills the layout, reusing recycled rows before inflating
 * new ones. onClick maps a tapped row's option back to its question in the last parsed
 * questionnaire. It then hands the listener a reduced questionnaire holding only that question and
 * option id, together with the questionId given to bind.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.logic.transport.data.QuestionnaireWrapper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionView extends LinearLayout implements View.OnClickListener {

    /**
     * Progress drawables are picked by optionIndex % 5, so colours repeat every five options; for
     * example, optionIndex 6 gives 6 % 5 = 1, which is bg_question_two.
     */
    private static int[] optionBackgrounds = new int[]{
        R.drawable.bg_question_firt, R.drawable.bg_question_two,
        R.drawable.bg_question_three, R.drawable.bg_question_four,
        R.drawable.bg_question_fir};

    /**
     * Holds rows detached by recycleChildren, in their old top-to-bottom order. Rows that bind
     * does not reuse stay here for the next bind.
     */
    private ArrayList<View> recycledViews;
    private OptionSelectListener listener;
    private String questionId;
    private QuestionnaireWrapper.Questionnaire question;
    private Context context;
    private int questionType;

    public QuestionView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Always removes index 0 so the remaining children shift down. This keeps recycledViews in the
     * original order and lets bind reuse rows top to bottom.
     */
    private void recycleChildren() {
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            removeViewAt(0);
            if (recycledViews == null) {
                recycledViews = new ArrayList<View>();
            }
            recycledViews.add(child);
        }
    }

    /**
     * 绑定问题
     * @param json data
     * @param listener option click listener
     */
    public final void bind(String questionId, String json, OptionSelectListener listener, int questionType) {
        if (recycledViews == null) {
            recycledViews = new ArrayList<View>();
        }
        this.questionId = questionId;
        this.listener = listener;
        this.questionType = questionType;
        // Empty JSON, a failed parse or no questions hides the view and leaves the current rows in
        // place. A later bind with questions makes the view visible again.
        if (StringUtils.isEmpty(json)) {
            setVisibility(GONE);
            return;
        }

        QuestionnaireWrapper.Questionnaire q = QuestionnaireWrapper.Questionnaire.parse(json);
        if (q == null) {
            setVisibility(GONE);
            return;
        }
        // The questionnaire is kept before the empty-questions check, so onClick always searches
        // the most recently parsed one.
        question = q;
        List<QuestionnaireWrapper.QuestionnaireQuestion> questions = q.getQuestions();
        if (questions == null || questions.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(context);

        recycleChildren();

        // The join flag picks the row mode for every option in this bind: result bars when true,
        // choices when false.
        boolean isStatus = q.isJoinFlag();

        for (QuestionnaireWrapper.QuestionnaireQuestion question : questions) {
            List<QuestionnaireWrapper.QuestionnaireOption> options = question.getOptions();
            if (options == null || options.isEmpty()) {
                continue;
            }
            // Counts only options that get a row and restarts for each question, so progress
            // colours start again at the first drawable for every question.
            int optionIndex = 0;
            for (QuestionnaireWrapper.QuestionnaireOption option : options) {
                if (StringUtils.isEmpty(option.getContent())) {
                    continue;
                }
                View view;
                // Recycled rows come back in their old order; new rows are inflated only after the
                // recycle list is empty.
                if (recycledViews != null && !recycledViews.isEmpty()) {
                    view = recycledViews.remove(0);
                } else {
                    view = inflater.inflate(R.layout.option_item, this, false);
                }

                View item = view.findViewById(R.id.item);
                // The tag is how onClick learns which option a tapped row stands for.
                item.setTag(option);
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
                TextView indicator = (TextView) view.findViewById(R.id.key);
                TextView content = (TextView) view.findViewById(R.id.value);
                if (!isStatus) {
                    UiHelper.setBackground(item, R.drawable.bg_option_item_divider);
                    progressBar.setVisibility(GONE);
                    indicator.setTextColor(context.getResources().getColor(R.color.encourage_text_color));
                    content.setText("");
                    // Question types -12, -13 and -14 show choices but take no taps. Setting a
                    // null listener also clears one that a recycled row may still carry from an
                    // earlier bind.
                    if (questionType != -14 && questionType != -12 && questionType != -13) {
                        item.setOnClickListener(this);
                    } else {
                        item.setOnClickListener(null);
                    }
                } else {
                    // In results mode, rows are never clickable.
                    item.setOnClickListener(null);
                    UiHelper.setBackground(item, R.drawable.bg_option_item_divider_none_normal);
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgressDrawable(context.getResources().getDrawable(optionBackgrounds[optionIndex % 5]));
                    Integer ratio = option.getProportion();
                    // A missing proportion shows as 0; for example, a proportion of 35 sets
                    // progress 35 and the text "35%".
                    if (ratio == null) {
                        ratio = 0;
                        progressBar.setProgress(0);
                    } else {
                        progressBar.setProgress(ratio);
                    }
                    // A missing selected flag counts as unselected; the chosen option's percentage
                    // uses first_text_color, the others use second_text_color.
                    Boolean selected = option.getSelected();
                    if (selected == null) {
                        selected = false;
                    }
                    if (selected) {
                        content.setTextColor(context.getResources().getColor(R.color.first_text_color));
                    } else {
                        content.setTextColor(context.getResources().getColor(R.color.second_text_color));
                    }
                    content.setText(ratio + "%");
                    indicator.setTextColor(context.getResources().getColor(R.color.first_text_color));
                }

                indicator.setText(StringUtils.nullToEmpty(option.getContent()));
                addView(view);
                optionIndex++;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the row root with id item carries an option tag, so other views are ignored.
        int id = v.getId();
        if (id != R.id.item) {
            return;
        }
        QuestionnaireWrapper.QuestionnaireOption option = (QuestionnaireWrapper.QuestionnaireOption) v.getTag();
        if (option == null || question == null) {
            return;
        }

        if (listener == null) {
            return;
        }

        // The result carries only the questionnaire id, the one question holding the tapped
        // option, and a new option with just its id.
        QuestionnaireWrapper.Questionnaire result = new QuestionnaireWrapper.Questionnaire();
        result.setId(question.getId());

        QuestionnaireWrapper.QuestionnaireQuestion ques = null;
        // Takes the first question with an option whose id equals the tapped one. Options with a
        // null id never match, and if nothing matches, the listener is not called.
        for (QuestionnaireWrapper.QuestionnaireQuestion q : question.getQuestions()) {
            List<QuestionnaireWrapper.QuestionnaireOption> options = q.getOptions();
            if (options == null || options.isEmpty()) {
                continue;
            }
            boolean found = false;
            for (QuestionnaireWrapper.QuestionnaireOption o : options) {
                if (o.getId() != null && o.getId().equals(option.getId())) {
                    found = true;
                    break;
                }
            }

            if (found) {
                ques = q;
                break;
            }
        }
        if (ques != null) {
            List<QuestionnaireWrapper.QuestionnaireOption> options =  new ArrayList<QuestionnaireWrapper.QuestionnaireOption>();
            QuestionnaireWrapper.QuestionnaireOption o = new QuestionnaireWrapper.QuestionnaireOption();
            o.setId(option.getId());
            options.add(o);

            List<QuestionnaireWrapper.QuestionnaireQuestion> questionList = new ArrayList<QuestionnaireWrapper.QuestionnaireQuestion>();
            QuestionnaireWrapper.QuestionnaireQuestion question = new QuestionnaireWrapper.QuestionnaireQuestion();
            question.setId(ques.getId());
            question.setOptions(options);
            questionList.add(question);
            result.setQuestions(questionList);
            listener.onOptionChosen(questionId, result);
        }
    }


    /**
     * Receives the questionId passed to bind as conversationId, plus the reduced questionnaire
     * built in onClick.
     */
    public interface OptionSelectListener {
        public void onOptionChosen(String conversationId, QuestionnaireWrapper.Questionnaire option);
    }

    /** The option listener under the name the card list uses. */
    public interface QuestionListener extends OptionSelectListener {
    }

    /** The option listener under the name the public account message screen uses. */
    public interface OnQuestionListener extends OptionSelectListener {
    }
}
