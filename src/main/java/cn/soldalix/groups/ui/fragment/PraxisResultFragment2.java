/*
 * Shows one question passed as text in the arguments, with its answers displayed, plus its correct
 * answer and analysis. onCreate parses the text and closes the fragment when the text is empty.
 * onActivityCreated binds the parsed question and shows the answer and analysis sections only when
 * they have text. The back button is the only action.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.data.QuestionItem;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.utils.WebViewHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 题目详细信息显示Fragment
 */
public class PraxisResultFragment2 extends BaseFragment implements View.OnClickListener {

    private PraxisView praxisView;

    private int position;

    private boolean dispUncorrect;

    private QuestionItem praxis;

    private View rightAnswerView;
    private MGWebView rightAnswerWebView;

    private View answerView;
    private MGWebView answerWebView;

    /**
     * 构造fragment
     *
     * @param bundle 对应的参数
     * @return fragment
     */
    public static PraxisResultFragment2 newInstance(Bundle bundle) {
        PraxisResultFragment2 fragment = new PraxisResultFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.praxis_detail, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String content = bundle.getString("text");
        if (StringUtils.isEmpty(content)) {
            closeSelf();
            return;
        }
        // position and disp_uncorrect are read only when parsing succeeds; otherwise praxis stays
        // null and onActivityCreated binds nothing.
        QuestionItem item = QuestionItem.parse(content);
        if (item != null) {
            praxis = item;
            position = bundle.getInt("position");
            dispUncorrect = bundle.getBoolean("disp_uncorrect", false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitleText(this, getString(R.string.praxis_answer_title));
        UiHelper.setBackButton(view, this);

        praxisView = (PraxisView) view.findViewById(R.id.praxis_view);
        UiHelper.setBackground(praxisView, R.drawable.bg_pref_item_divider_none);
        rightAnswerWebView = (MGWebView) view.findViewById(R.id.right_answer);
        answerWebView = (MGWebView) view.findViewById(R.id.answer_web_view);

        rightAnswerView = view.findViewById(R.id.right_answer_view);
        answerView = view.findViewById(R.id.answer_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers both an empty argument, where closeSelf was already called, and text that did not
        // parse.
        if (praxis == null) {
            return;
        }
        // The display flags are applied before bindItem fills the view; dispUncorrect is false
        // when the argument was missing.
        praxisView.setShowAnswer(true);
        praxisView.setShowUnCorrect(dispUncorrect);
        praxisView.bindItem(position, praxis, false, false, false, null, null, null);
        // Each section is shown only when its text is non-empty, and only then is its web view
        // loaded.
        if (StringUtils.isEmpty(praxis.getRightAnswer())) {
            rightAnswerView.setVisibility(View.GONE);
        } else {
            rightAnswerView.setVisibility(View.VISIBLE);
            WebViewHelper.loadHtml(rightAnswerWebView, praxis.getRightAnswer(), "http://web.praxis.example/css/praxis.css");
        }

        if (StringUtils.isEmpty(praxis.getAnalysis())) {
            answerView.setVisibility(View.GONE);
        } else {
            answerView.setVisibility(View.VISIBLE);
            WebViewHelper.loadHtml(answerWebView, praxis.getAnalysis(), "http://web.praxis.example/css/praxis.css");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the PraxisView cache when the view is torn down; the null check covers a view
        // that was never created.
        if (praxisView != null) {
            praxisView.clearCache();
        }
    }
}
