/*
 * Supplies the exam-notice wording to the ReplyMessageFragment screen it extends: the title as a
 * resolved string, and the body hint and title hint as string resource ids. newInstance passes the
 * caller's bundle to setArguments as it is.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.soldalix.hn.yhqjyj.R;

/**
 * 考试通知 (1051): a titled notice of an exam to the group.
 */
public final class ExamNoticeFragment extends ReplyMessageFragment {

    public static ExamNoticeFragment newInstance(Bundle args) {
        ExamNoticeFragment f = new ExamNoticeFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.screens_msg_exam_notice_title);
    }

    @Override
    protected int getHintText() {
        return R.string.screens_msg_exam_notice_hint;
    }

    @Override
    protected int getTitleHint() {
        return R.string.screens_msg_exam_notice_title_hint;
    }
}
