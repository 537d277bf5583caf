/*
 * Shows a cached question with its correct answer and analysis, and lets the user toggle whether
 * the question is selected. onCreate reads the question id, selection flag and position from the
 * arguments and closes when the id is empty. onViewCreated labels the title button from the flag.
 * onActivityCreated loads the question for the current user from the local cache and closes when
 * there is no cache row, and the right title button returns the question id with the flag inverted
 * as the result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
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
public class PraxisDetailFragment extends BaseFragment implements View.OnClickListener {
    private String questionId;
    private boolean selected;

    private PraxisView praxisView;
    private int position;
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
    public static PraxisDetailFragment newInstance(Bundle bundle) {
        PraxisDetailFragment fragment = new PraxisDetailFragment();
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
        questionId = bundle.getString("question_id");
        selected = bundle.getBoolean("is_selected", false);
        // -1 when the caller gave no position; the value is passed unchanged to
        // PraxisView.bindItem.
        position = bundle.getInt("position", -1);
        if (StringUtils.isEmpty(questionId)) {
            closeSelf();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitleText(this, getString(R.string.praxis_answer_title));
        UiHelper.setBackButton(view, this);
        // The button offers the opposite of the current state: select when the question is not
        // selected, unselect when it is.
        if (!selected) {
            UiHelper.setRightTextButton(view, R.string.praxis_select, this);
        } else {
            UiHelper.setRightTextButton(view, R.string.praxis_un_select, this);
        }

        praxisView = (PraxisView) view.findViewById(R.id.praxis_view);
        UiHelper.setBackground(praxisView, R.drawable.bg_pref_item_divider_none);

        rightAnswerView = view.findViewById(R.id.right_answer_view);
        answerView = view.findViewById(R.id.answer_view);
        rightAnswerWebView = (MGWebView) view.findViewById(R.id.right_answer);
        answerWebView = (MGWebView) view.findViewById(R.id.answer_web_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DbSqlUtils.PraxisCache c = DbSqlUtils.PraxisCache.query(getActivity(), questionId, UserInfo.getInstance().getUserId());
        if (c == null) {
            closeSelf();
            return;
        }
        String content = c.getContent();
        // Empty cached content, or text that does not parse, leaves praxis null; the views then
        // keep their layout state and the select button does nothing.
        if (!StringUtils.isEmpty(content)) {
            praxis = QuestionItem.parse(content);
            if (praxis == null) {
                return;
            }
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
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // praxisView is null if the view was never created; otherwise its cache is cleared as the
        // view goes away.
        if (praxisView != null) {
            praxisView.clearCache();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            if (praxis == null) {
                return;
            }

            // The result carries the question id as a string and the inverted flag, so a caller
            // that opened the screen with is_selected false receives true.
            Intent intent = new Intent();
            intent.putExtra("question_id", String.valueOf(praxis.getId()));
            intent.putExtra("is_selected", !selected);
            finishWithResult(intent);
        }
    }
}
