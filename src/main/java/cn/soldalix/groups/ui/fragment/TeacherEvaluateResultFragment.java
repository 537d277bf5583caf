package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.logic.transport.data.EvaluateResult;
import cn.soldalix.groups.ui.MedalCollege;
import cn.soldalix.hn.yhqjyj.R;

/**
 * A teacher's evaluation results in a group: the same list as a student's, under the teacher's
 * title; a summary opens the medals its class was given (group type "18").
 */
public final class TeacherEvaluateResultFragment extends EvaluationResultFragment {

    public static TeacherEvaluateResultFragment newInstance(Bundle args) {
        TeacherEvaluateResultFragment f = new TeacherEvaluateResultFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.teacher_evaluate_result_title);
    }

    @Override
    protected void openMedalCollege(String groupNumber, EvaluateResult.EvaluateSummary summary) {
        Intent intent = MedalCollege.newIntent(getActivity(), String.valueOf(summary.getId()), summary.getName(),
                groupNumber);
        MedalCollege.putGroupType(intent, "18");
        startActivity(intent);
    }
}
