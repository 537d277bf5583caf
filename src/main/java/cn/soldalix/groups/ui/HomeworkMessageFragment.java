/*
 * Shows a homework's messages as a search-only message list, with a header view above the list
 * that plays audio and holds a section. addHeader inflates that header, hides the section and
 * attaches one shared audio player. onActivityCreated then binds headerView2, which addHeader
 * sets, taking the homework id from the options' parent id. The section becomes visible only when
 * loader 1 returns a non-empty list. The title's right button opens the homework score screen for
 * that id, and onDestroyView clears the header's state.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.CompactInfoSource;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.MessageHeaderView;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 作业消息
 */
public final class HomeworkMessageFragment extends SearchMessageFragment {

    private MessageHeaderView headerView2;
    private View sectionView;
    private String homeworkId;
    private AudioBubbleView.Player audioPlayer;

	/**
	 * Storing the bundle with setArguments lets the system rebuild the fragment with the same
	 * arguments.
	 */
	public static HomeworkMessageFragment newInstance(Bundle args) {
		HomeworkMessageFragment f = new HomeworkMessageFragment();
		f.setArguments(args);
		return f;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment is the button's click listener; onClick matches title_right_btn to open
        // the score screen.
        UiHelper.setRightTextButton(view, R.string.home_work_grade_title, this);
    }

    /**
     * Ignores the loaded data and only hides the given view, if one is passed.
     */
    @Override
    protected void onDataLoaded(ArrayList<CompactInfoSource> data, View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void addHeader() {
        Activity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        ListView lv = getRawList();
        // Inflated with the list as parent so layout params resolve, but not attached (false);
        // addHeaderView attaches it below.
        View header = inflater.inflate(R.layout.message_header_view, lv, false);

        headerView2 = (MessageHeaderView) header.findViewById(R.id.message_header_view);
        sectionView = headerView2.findViewById(R.id.section);
        // The section starts hidden and is shown in onLoadFinished only when loader 1 returns
        // rows.
        sectionView.setVisibility(View.GONE);

        // The player is created once; the header plays its audios with it and hears its events.
        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.Player(activity, headerView2);
        }
        headerView2.setAudioPlayer(audioPlayer);

        // The list is passed as the header's data object, and false makes the header row not
        // selectable.
        lv.addHeaderView(header, lv, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header is bound only with the options and a group id. Otherwise homeworkId stays
        // null. The options carry the homework as parent, the class as owner, the group name as
        // title and the group type as subtitle.
        if (options != null && !StringUtils.isEmpty(groupId)) {
            homeworkId = options.getParentId();
            headerView2.bind(this, UserInfo.getInstance().getUserId(),
                    homeworkId,
                    tenantId, groupId, title, subtitle);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // homeworkId is still null here if onActivityCreated found no options or an empty group
        // id.
        if (id == R.id.title_right_btn) {
            Intent intent = HomeworkScore.newIntent(getActivity(), homeworkId);
            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (headerView2 != null) {
            headerView2.clearState();
        }
    }

    @Override
    protected boolean isSearchOnly() {
        return true;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Loader 1 toggles the section: a non-empty list shows it, while a null or empty list
        // hides it. Every loader's result, loader 1's included, still goes to the superclass.
        int loaderId = loader.getId();
        switch (loaderId) {
            case 1:
                ArrayList l = (ArrayList) data;
                if (l != null && !l.isEmpty()) {
                    sectionView.setVisibility(View.VISIBLE);
                } else {
                    sectionView.setVisibility(View.GONE);
                }
                super.onLoadFinished(loader, data);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }
}
