/*
 * Shows one question with the answers submitted to it, and lets the user give each answerer a
 * score and submit those scores. onCreate reads the ids and mode from the arguments. onViewCreated
 * builds the list with two header rows and the adapter. onActivityCreated restores saved draft
 * scores and then requests the question, and the reply in onMessageReceived fills the header and
 * the answer rows. Scores live in one map keyed by answerer user id, shared by the fragment, the
 * adapter and each row's score bar and updated by onScoreSelected; back saves the map as a draft,
 * and the right button submits it, with a success reply finishing the fragment with a result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ipipa.android.framework.ui.adapter.BaseListAdapter;
import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.AnswerSubmitRequest;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.PraxisResponse;
import cn.soldalix.groups.logic.transport.data.QuestionBank;
import cn.soldalix.groups.logic.transport.data.QuestionItem;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.CompletionInputValueView;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.PraxisScoreBar;
import cn.soldalix.groups.ui.view.QuestionAnswerMediaValueView;
import cn.soldalix.groups.utils.DateHelper;
import cn.soldalix.groups.util.ImageHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.utils.WebViewHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 题目批改page, 显示作答并打分
 */
public final class PraxisAnswerFragment2 extends BaseFragment implements View.OnClickListener, PraxisScoreBar.OnScoreSelectedListener {

    //得分, [id, score]
    private HashMap<String, Integer> answerScores;

    // 题目
    private QuestionItem praxis;

    // 类型
    private String type;

    // 练习ID
    private String praxisId;

    // 题目ID
    private String questionId;

    // 显示题列表
    private ListView listView;

    // 显示数据适配器
    private PraxisAnswerAdapter adapter;

    // 题目(header)
    private View headerItemView;
    // 题目内容
    private MGWebView questionWebView;

    // 作答标题
    private View answerSectionView;

    // 提交批改
    private ImageButton okButton;

    /**
     * 构造fragment
     *
     * @param bundle 对应的参数
     * @return fragment
     */
    public static PraxisAnswerFragment2 newInstance(Bundle bundle) {
        PraxisAnswerFragment2 fragment = new PraxisAnswerFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates the adapter on the first call and reuses it afterwards. Only that first call, and
     * only when type is not "1", makes a fresh score map and registers this fragment as the score
     * listener, so with type "1" the rows get no listener. The mode is applied again on every
     * call.
     */
    private PraxisAnswerAdapter getAnswerAdapter() {
        if (adapter == null) {
            adapter = new PraxisAnswerAdapter(getActivity());
            if (!StringUtils.isEqual(type, String.valueOf(1))) {
                answerScores = new HashMap<String, Integer>();
                adapter.setScores(answerScores);
                adapter.setScoreListener(this);
            }
        }
        adapter.setMode(type);
        return adapter;
    }

    /**
     * Records a score from a row's score bar under the answerer's id, replacing any earlier score.
     * It then hands the map back to the adapter and redraws, so every row shows the current
     * choice. The map is created here if type "1" left it null.
     */
    @Override
    public void onScoreSelected(String id, int score) {
        if (answerScores == null) {
            answerScores = new HashMap<String, Integer>();
        }
        if (answerScores.containsKey(id)) {
            answerScores.remove(id);
        }
        answerScores.put(id, score);

        PraxisAnswerAdapter atapter = getAnswerAdapter();
        atapter.setScores(answerScores);
        atapter.notifyDataSetChanged();
    }

    @SuppressWarnings({"unchecked", "StatementWithEmptyBody"})
    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // isAdded is false once the fragment is detached, when getActivity and the views below can
        // no longer be relied on, so late replies are dropped.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequest().getRequestId()) {
            // Reply carrying a PraxisResponse: code 1 is handled as success, and a null body or
            // any other code shows an error.
            case 4356:
                PraxisResponse praxisResponse = (PraxisResponse) response.getData();
                if (praxisResponse != null && praxisResponse.getCode() == 1) {
                    QuestionBank bank = praxisResponse.getQuestionBank();
                    if (bank != null) {
                        List<QuestionItem> question = bank.getQuestions();
                        // With no questions, only the answer section title is hidden and the list
                        // is left as it was.
                        if (question == null || question.isEmpty()) {
                            if (answerSectionView != null) {
                                answerSectionView.setVisibility(View.GONE);
                            }
                            return;
                        }
                        // Only the first question is used, and it replaces any question parsed
                        // from the arguments in onCreate.
                        QuestionItem item = question.get(0);
                        praxis = item;
                        if (item == null) {
                            headerItemView.setVisibility(View.GONE);
                        } else {
                            headerItemView.setVisibility(View.VISIBLE);
                            questionWebView.setVisibility(View.VISIBLE);
                            // 设置题目
                            WebViewHelper.loadHtml(questionWebView, praxis.getContent(), "http://web.praxis.example/css/praxis.css");

                            List<QuestionOption> options = item.getAnswers();

                            // okButton exists only when type is not "1". With the button, the
                            // answer title and the button are both shown when the question has
                            // answers and both hidden when it has none; without it, only the
                            // hiding of the title applies.
                            if (okButton != null) {
                                if (options != null && !options.isEmpty()) {
                                    answerSectionView.setVisibility(View.VISIBLE);
                                    okButton.setVisibility(View.VISIBLE);
                                } else {
                                    if (answerSectionView != null) {
                                        answerSectionView.setVisibility(View.GONE);
                                    }
                                    okButton.setVisibility(View.GONE);
                                }
                            } else if (options == null || options.isEmpty()) {
                                if (answerSectionView != null) {
                                    answerSectionView.setVisibility(View.GONE);
                                }
                            }

                            // Drops scores for answerers who are not in the answer list, so stale
                            // draft scores are not shown or submitted. Example: the map {a=5, b=3}
                            // with answers from a and c becomes {a=5}. An empty map is left as it
                            // is, and when there are no answers the map is cleared.
                            if (options != null && !options.isEmpty()) {
                                if (answerScores != null && !answerScores.isEmpty()) {
                                    HashMap<String, Integer> map = new HashMap<String, Integer>();
                                    for (QuestionOption option : options) {
                                        if (answerScores.containsKey(option.getUserId())) {
                                            map.put(option.getUserId(), answerScores.get(option.getUserId()));
                                        }
                                    }
                                    answerScores = map;
                                }
                            } else {
                                if (answerScores != null) {
                                    answerScores.clear();
                                }
                            }

                            // Pruning may have replaced the map object, so it is handed to the
                            // adapter again before the redraw.
                            PraxisAnswerAdapter a = getAnswerAdapter();
                            a.setData(options);
                            a.setQuestionType(item.getType());
                            a.setScores(answerScores);
                            a.notifyDataSetChanged();
                        }
                    }
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;

            // Reply carrying an AvatarUploadResponse. The progress indicator is closed first,
            // whatever the outcome. Code 1 finishes the fragment with an empty result intent;
            // otherwise an error is shown and the fragment stays open.
            case 4357:
                dismissProgress();
                AvatarUploadResponse resp = (AvatarUploadResponse) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    finishWithResult(new Intent());
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // praxis is set at this point only when the arguments carried question text; the header
        // was hidden in onViewCreated and stays hidden until then or until the fetched question
        // arrives.
        if (praxis != null) {
            headerItemView.setVisibility(View.VISIBLE);
            WebViewHelper.loadHtml(questionWebView, praxis.getContent(), "http://web.praxis.example/css/praxis.css");
        } else {
            questionWebView.setVisibility(View.GONE);
        }

        // 尝试读取保存状态的数据并处理
        DbSqlUtils.AnswerDraftStore d = DbSqlUtils.AnswerDraftStore.query(getActivity(), UserInfo.getInstance().getUserId(), praxisId);
        // A saved draft holds a question bank as JSON. The students of its first question give
        // user id and score pairs, which are loaded into the shared map before the question is
        // fetched. The pruning in onMessageReceived later drops any ids that are not in the answer
        // list. An empty draft string is skipped.
        if (d != null) {
            String sta = d.getContent();
            if (!StringUtils.isEmpty(sta)) {
                QuestionBank b = QuestionBank.fromJson(sta);
                if (b != null) {
                    List<QuestionItem> items = b.getQuestions();
                    if (items != null && !items.isEmpty()) {
                        QuestionItem question = items.get(0);
                        List<QuestionItem.Student> students = question.getStudents();
                        if (students != null && !students.isEmpty()) {
                            if (answerScores == null) {
                                answerScores = new HashMap<String, Integer>();
                            }
                            for (QuestionItem.Student s : students) {
                                answerScores.put(s.getUserId(), s.getScore());
                            }
                        }
                    }
                }
            }
        }

        // 拉取题目
        ensureResultHandler();
        // Requests the question and its answers by user, practice id, question id and type; the
        // reply is handled in onMessageReceived. ensureResultHandler is called before each request
        // this fragment sends.
        new PraxisManager(getActivity()).queryPraxisByType(UserInfo.getInstance().getUserId(), praxisId, questionId, type, new ResponseCallback(this));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.praxis_detail_title);
        UiHelper.setBackButton(view, this);
        listView = (ListView) view.findViewById(R.id.list);

        // Inflated with the list as parent but not attached to it; headerItemView then gets
        // explicit list layout params because it is the view actually added.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.praxis_question_header_view, listView, false);

        headerItemView = header.findViewById(R.id.item);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and the height of its content.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, -2);
        headerItemView.setLayoutParams(layoutParams);
        questionWebView = (MGWebView) header.findViewById(R.id.question_webview);
        headerItemView.setVisibility(View.GONE);

        TextView tv = (TextView) header.findViewById(R.id.section_title);
        tv.setText(getString(R.string.praxis_answer_content));
        // Both headers are added before setAdapter, which older Android versions require. The
        // false flag makes them unselectable, so taps on them are not treated as list item clicks.
        listView.addHeaderView(headerItemView, listView, false);


        View header2 = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, listView, false);
        tv = (TextView) header2.findViewById(R.id.section_title);
        tv.setText(getString(R.string.home_work_answer_title));
        answerSectionView = header2;
        // Hidden until the fetched question turns out to have answers.
        answerSectionView.setVisibility(View.GONE);
        listView.addHeaderView(answerSectionView, listView, false);
        listView.setAdapter(getAnswerAdapter());

        // With type "1" no submit button is made, so okButton stays null and onMessageReceived can
        // only hide the answer title.
        if (!StringUtils.isEqual(type, String.valueOf(1))) {
            okButton = UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be present, because a null bundle throws here. "text", when
        // non-empty, is parsed into a question that can be shown before the fetch completes.
        Bundle b = getArguments();
        praxisId = b.getString("praxis_id");
        questionId = b.getString("question_id");
        type = b.getString("type");
        String text = b.getString("text");
        if (!StringUtils.isEmpty(text)) {
            praxis = QuestionItem.parse(text);
        }
    }

    /**
     * 构建提交的答案
     *
     * @return 答案, 没有得分时为null
     */
    private QuestionBank buildAnswer() {
        // Packs the score map into a bank with this practice id, holding one question with this
        // question id and one student entry per map entry. The order follows HashMap iteration and
        // is not fixed. Example: {a=5} with ids 12 and 34 gives bank 12, question 34, student a
        // with score 5. Long.parseLong throws NumberFormatException when an id is null or not a
        // number.
        QuestionBank answer = null;
        if (answerScores != null && !answerScores.isEmpty()) {
            answer = new QuestionBank();
            answer.setId(Long.parseLong(praxisId));
            QuestionItem question = new QuestionItem();
            question.setId(Long.parseLong(questionId));
            Iterator<Map.Entry<String, Integer>> iterator = answerScores.entrySet().iterator();
            List<QuestionItem.Student> students = new ArrayList<QuestionItem.Student>();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> a = iterator.next();
                String id = a.getKey();
                int score = a.getValue();
                QuestionItem.Student s = new QuestionItem.Student();
                s.setUserId(id);
                s.setScore(score);
                students.add(s);
            }
            question.setStudents(students);
            List<QuestionItem> questions = new ArrayList<QuestionItem>();
            questions.add(question);
            answer.setQuestions(questions);
        }
        return answer;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back saves the current scores as a draft so that reopening the screen restores them. A
        // row is inserted the first time and updated after that. With no scores an empty string is
        // stored, which onActivityCreated skips.
        if (id == R.id.title_left_img_btn) {
            DbSqlUtils.AnswerDraftStore store = DbSqlUtils.AnswerDraftStore.query(getActivity(), UserInfo.getInstance().getUserId(), praxisId);
            QuestionBank answer = buildAnswer();
            if (store == null) {
                DbSqlUtils.AnswerDraftStore.insert(getActivity(), praxisId, String.valueOf(questionId), answer == null ? "" : answer.toJson(), UserInfo.getInstance().getUserId());
            } else {
                DbSqlUtils.AnswerDraftStore.update(getActivity(), praxisId, answer == null ? "" : answer.toJson(), UserInfo.getInstance().getUserId());
            }
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // With no scores there is nothing to submit, so the screen just closes.
            if (answerScores == null || answerScores.isEmpty()) {
                getActivity().onBackPressed();
                return;
            }

            QuestionBank answer = buildAnswer();
            if (answer == null) {
                return;
            }

            AnswerSubmitRequest request = new AnswerSubmitRequest();
            request.setQuestionBank(answer);

            // The progress indicator is not cancelable; the dismissProgress call in
            // onMessageReceived closes it.
            showProgress(getString(R.string.submitting_data), false);
            ensureResultHandler();
            new PraxisManager(getActivity()).requestCorrection(UserInfo.getInstance().getUserId(), request, new ResponseCallback(this));
        }
    }

    /**
     * Adapter for the answer rows: each data item is a QuestionOption, shown with an avatar, name,
     * time, an answer view chosen by question type, and a score bar. mode, scores, questionType
     * and scoreListener are set by the fragment and read on every bind, so changes to them take
     * effect after notifyDataSetChanged.
     */
    public final class PraxisAnswerAdapter extends BaseListAdapter {
        public String mode;
        private PraxisScoreBar.OnScoreSelectedListener scoreListener;
        private HashMap<String, Integer> scores;
        public String questionType;

        public void setScoreListener(PraxisScoreBar.OnScoreSelectedListener scoreListener) {
            this.scoreListener = scoreListener;
        }

        public PraxisAnswerAdapter(Context context) {
            super(context);
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setScores(HashMap<String, Integer> scores) {
            this.scores = scores;
        }

        public void setQuestionType(String questionType) {
            this.questionType = questionType;
        }

        @Override
        public ListItemHolder createViewHolder() {
            return new AnswerViewHolder();
        }

        /**
         * Builds a row and caches its views in the holder. The three stubs are inflated lazily in
         * bindView, because a ViewStub can be inflated only once.
         */
        @Override
        public View createView(ListItemHolder holder, ViewGroup parent) {
            AnswerViewHolder h = (AnswerViewHolder) holder;
            View view = getInflater().inflate(R.layout.correct_list_item, parent, false);
            h.cardItem = (LinearLayout) view.findViewById(R.id.card_item);
            h.avatar = (ImageView) view.findViewById(R.id.avatar);
            h.name = (TextView) view.findViewById(R.id.name);
            h.time = (TextView) view.findViewById(R.id.time);
            h.answerValueStub = (ViewStub) view.findViewById(R.id.question_answer_value_stub);
            h.scoreStub = (ViewStub) view.findViewById(R.id.question_score_stub);
            h.completionValueStub = (ViewStub) view.findViewById(R.id.completion_value_stub);
            h.selectedView = view.findViewById(R.id.selected);
            h.selectedView.setVisibility(View.GONE);
            return view;
        }

        @Override
        public void bindView(ListItemHolder holder, Object data, int position) {
            AnswerViewHolder h = (AnswerViewHolder) holder;
            QuestionOption option = (QuestionOption) data;

            // 设置头像
            String url = UrlBuilder.getFileUrl(option.getAvatar());
            ImageHelper.loadAvatar(h.avatar, url);

            // 设置名字
            h.name.setText(StringUtils.nullToEmpty(option.getName()));

            // 设置时间
            Context context = getContext();
            Date date = DateHelper.parse(option.getCreateTime());
            if (date != null) {
                h.time.setText(DateHelper.formatTime(context, date.getTime()));
            } else {
                h.time.setText("");
            }

            // 设置作业参与者答案
            if ("8".equals(questionType)) {
                if (h.answerMediaView == null) {
                    h.answerMediaView = (QuestionAnswerMediaValueView) h.answerValueStub.inflate();
                }
                if (h.answerMediaView != null) {
                    h.answerMediaView.setVisibility(View.VISIBLE);
                    h.answerMediaView.bindAnswer(option);
                }

                if (h.completionValueView != null) {
                    h.completionValueView.setVisibility(View.GONE);
                }
            } else if ("9".equals(questionType)) {
                // The completion stub is null-checked before inflating, so a row without it simply
                // shows no completion view.
                if (h.completionValueView == null && h.completionValueStub != null) {
                    h.completionValueView = (CompletionInputValueView) h.completionValueStub.inflate();
                }

                if (h.completionValueView != null) {
                    h.completionValueView.setVisibility(View.VISIBLE);
                    h.completionValueView.bindData(option);
                }

                if (h.answerMediaView != null) {
                    h.answerMediaView.setVisibility(View.GONE);
                }
            }

            // 设置得分
            if (h.scoreBar == null) {
                h.scoreBar = (PraxisScoreBar) h.scoreStub.inflate();
            }
            h.scoreBar.setOnScoreSelectedListener(scoreListener);
            h.scoreBar.setScoreMap(scores);
            h.scoreBar.bindOption(option);

            // Mode "1" shows the selected marker with no click handler; other modes hide it.
            if (StringUtils.isEqual(mode, String.valueOf(1))) {
                h.selectedView.setVisibility(View.VISIBLE);
                h.selectedView.setOnClickListener(null);
            } else {
                h.selectedView.setVisibility(View.GONE);
            }

            // The first row gets no top margin, and later rows get the card_message_margin_top
            // spacing between cards.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
            if (0 == position) {
                params.setMargins(0, 0, 0, 0);
            } else {
                params.setMargins(0, context.getResources().getDimensionPixelOffset(R.dimen.card_message_margin_top), 0, 0);
            }

            h.cardItem.setLayoutParams(params);
        }

        /**
         * Views of one row; the views inflated from stubs stay null until they are first needed.
         */
        public final class AnswerViewHolder implements ListItemHolder {
            private LinearLayout cardItem;
            private ImageView avatar;
            private TextView name;
            private TextView time;
            private ViewStub answerValueStub;
            private ViewStub scoreStub;
            private ViewStub completionValueStub;
            private CompletionInputValueView completionValueView;
            private QuestionAnswerMediaValueView answerMediaView;
            private PraxisScoreBar scoreBar;
            private View selectedView;
        }
    }
}
