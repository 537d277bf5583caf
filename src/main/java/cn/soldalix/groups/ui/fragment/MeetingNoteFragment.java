/*
 * Meeting-record editor that keeps all of WeekLogFragment's behaviour and overrides only three
 * texts: the meeting-note title, plus hint and empty-content toast ids taken from the summary_
 * strings.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.soldalix.hn.yhqjyj.R;

/**
 * 会议记录
 * 
 *
 */
public final class MeetingNoteFragment extends WeekLogFragment {

    /**
     * 新建一个实例
     * 
     * @param args 参数
     * @return 实例
     */
    public static MeetingNoteFragment newInstance(Bundle args) {
        MeetingNoteFragment f = new MeetingNoteFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.meeting_note_title);
    }


    @Override
    protected int getHintText() {
        return R.string.summary_content_hint;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.summary_content_empty_toast;
    }

}
