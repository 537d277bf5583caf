/*
 * Binds each QuestionItem to a PraxisView inflated from ui_blocks_a_praxis_item. The constructor
 * fixes what every row shows (error count, analysis, delete) and the item and selection listeners.
 * Setters fill in the questions, the answers by question id, the selected ids, the display flags
 * and four more listeners. getItemView pushes all of this state into the view before bindItem, so
 * a setter's effect shows only on rows bound after it.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.soldalix.groups.logic.transport.data.AnswerSheet;
import cn.soldalix.groups.logic.transport.data.QuestionItem;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.ui.view.CompletionInputView;
import cn.soldalix.groups.ui.view.PraxisCorrectView;
import cn.soldalix.groups.ui.view.PraxisOptionsView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.ui.view.QuestionAnswerMediaView;
import cn.soldalix.hn.yhqjyj.R;

/**
 * The questions of a praxis, one PraxisView each: to answer them (with the answer listeners set),
 * to review the answers and scores (result mode), to mark them (correct mode) or to pick them
 * (with a selection listener).
 */
public class PraxisAnswerAdapter extends BaseListAdapter {

    private final LayoutInflater inflater;
    private final boolean showErrorCount;
    private final boolean showAnalysis;
    private final boolean showDelete;
    private final PraxisView.PraxisItemListener itemListener;
    private final PraxisView.SelectionListener selectionListener;
    /**
     * Null until a setter supplies a list; getCount then reports no rows, while getItem and
     * getItemId would throw if called.
     */
    private List<QuestionItem> items;
    /**
     * Keyed by String.valueOf of the question id, as setAnswerInfo builds it. The same map object
     * is handed to every row.
     */
    private HashMap<String, List<QuestionOption>> answers;
    private ArrayList<String> selectedIds;
    private boolean showAnswer;
    private boolean showScore;
    private boolean showUnCorrect;
    private PraxisOptionsView.OnOptionChangedListener optionListener;
    private QuestionAnswerMediaView.ImageActionListener imageListener;
    private CompletionInputView.ValueChangeListener valueListener;
    private PraxisCorrectView.OnCorrectItemClickListener correctListener;

    public PraxisAnswerAdapter(Context context, boolean showErrorCount, boolean showAnalysis, boolean showDelete,
                               PraxisView.PraxisItemListener itemListener,
                               PraxisView.SelectionListener selectionListener) {
        this.inflater = LayoutInflater.from(context);
        this.showErrorCount = showErrorCount;
        this.showAnalysis = showAnalysis;
        this.showDelete = showDelete;
        this.itemListener = itemListener;
        this.selectionListener = selectionListener;
    }

    /**
     * Unlike setData, this and setQuestions accept null, which empties the list.
     */
    public final void setItems(List<QuestionItem> items) {
        this.items = items;
    }

    /**
     * Shows these questions; a null list keeps the ones shown.
     */
    public final void setData(List<QuestionItem> items) {
        if (items != null) {
            this.items = items;
        }
    }

    public final void setQuestions(List<QuestionItem> items) {
        this.items = items;
    }

    /**
     * The answers shown and edited, by question id.
     */
    public final void setAnswers(HashMap<String, List<QuestionOption>> answers) {
        this.answers = answers;
    }

    /**
     * Shows the answers of a submitted sheet.
     */
    public final void setAnswerInfo(AnswerSheet sheet) {
        HashMap<String, List<QuestionOption>> map = new HashMap<String, List<QuestionOption>>();
        List<QuestionItem> questions = sheet != null ? sheet.getQuestions() : null;
        // A null sheet, or one without questions, leaves an empty map rather than null, so rows
        // still receive a map.
        if (questions != null) {
            for (QuestionItem question : questions) {
                // Each question's own options become its answer: a question with id 7 and options
                // [A, C] gives the entry "7" → [A, C]. A repeated id keeps the last question's
                // options.
                map.put(String.valueOf(question.getId()), question.getOptions());
            }
        }
        this.answers = map;
    }

    public final void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /**
     * Shows the given answers.
     */
    public final void init() {
        showAnswer = true;
    }

    /**
     * Shows the answers with their scores.
     */
    public final void enableResultMode() {
        showAnswer = true;
        showScore = true;
    }

    /**
     * Shows which answers are not marked yet, for the teacher to mark.
     */
    public final void enableCorrectMode() {
        // The flags are only ever switched on. Calling both modes therefore leaves scores and
        // unmarked answers shown together.
        showAnswer = true;
        showUnCorrect = true;
    }

    public final void setOnOptionChangedListener(PraxisOptionsView.OnOptionChangedListener listener) {
        this.optionListener = listener;
    }

    public final void setImageActionListener(QuestionAnswerMediaView.ImageActionListener listener) {
        this.imageListener = listener;
    }

    public final void setValueChangeListener(CompletionInputView.ValueChangeListener listener) {
        this.valueListener = listener;
    }

    public final void setOnCorrectItemClickListener(PraxisCorrectView.OnCorrectItemClickListener listener) {
        this.correctListener = listener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A question with an id uses it as the row id. Without one the position is used, so a null
        // id at row 3 gives 3.
        Long id = items.get(position).getId();
        return id != null ? id : position;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // The cast holds because only one view type is reported, so every convertView handed back
        // was made here.
        PraxisView view = (PraxisView) convertView;
        if (view == null) {
            view = (PraxisView) inflater.inflate(R.layout.ui_blocks_a_praxis_item, parent, false);
        }
        // Every setting is reapplied on each bind, since a recycled view still holds what the
        // previous question set.
        view.setShowAnswer(showAnswer);
        view.setShowScore(showScore);
        view.setShowUnCorrect(showUnCorrect);
        view.setAnswerMap(answers);
        view.setOnOptionChangedListener(optionListener);
        view.setMediaListener(imageListener);
        view.setCompletionListener(valueListener);
        view.setCorrectListener(correctListener);
        // bindItem runs after the setters, with the row's position and question, the constructor's
        // flags and listeners, and the current selection.
        view.bindItem(position, items.get(position), showAnalysis, showErrorCount, showDelete, itemListener,
                selectionListener, selectedIds);
        return view;
    }
}
