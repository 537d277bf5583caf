/*
 * Forwards one message to several of the user's groups. A loader started in onActivityCreated
 * delivers the group list. onLoadFinished fills groups and the adapter side by side, skipping the
 * message's own group, so a list position is also an index into groups. The OK button runs
 * forward, which sends one share per checked row and counts them in pending. onMessageReceived
 * counts the share replies down and, after the last one, either shows an error or closes the
 * screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.list.GroupListLoader2;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 转发: the user's other groups; the message "msg_id" (of type "msg_type") of the group
 * "group_number" is shared into each one checked.
 */
public final class ForwardGroupsFragment extends BaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks {

    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Kept in step with the adapter's rows, so index i here is list position i.
     */
    private final ArrayList<GroupListLoader2.GroupEntry> groups = new ArrayList<GroupListLoader2.GroupEntry>();
    /** Shares still waiting for the server, and whether one of them failed. */
    private int pending;
    private boolean failed;

    public static ForwardGroupsFragment newInstance(Bundle args) {
        ForwardGroupsFragment f = new ForwardGroupsFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.card_message_list_forward);
        UiHelper.setBackButton(view, this);
        UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new GroupListLoader2(getActivity(), UserInfo.getInstance().getUserId(), null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        String current = getArguments().getString("group_number");
        // Both are cleared together so that a reload keeps them aligned.
        groups.clear();
        adapter.clear();
        if (data != null) {
            // The loader's result is taken as a list of GroupEntry; any other element type would
            // throw here.
            for (Object o : (ArrayList<?>) data) {
                GroupListLoader2.GroupEntry g = (GroupListLoader2.GroupEntry) o;
                if (!StringUtils.isEqual(current, g.getGroupNumber())) {
                    groups.add(g);
                    adapter.add(StringUtils.nullToEmpty(g.getGroupName()));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    private void forward() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        String msgId = getArguments().getString("msg_id");
        String userId = UserInfo.getInstance().getUserId();
        MessageService2 service = MessageService2.getInstance(getActivity().getApplicationContext());
        // A fresh count and failure flag for each batch.
        pending = 0;
        failed = false;
        ensureResultHandler();
        for (int i = 0; i < groups.size(); i++) {
            if (!checked.get(i)) {
                continue;
            }
            ChatMessage message = new ChatMessage();
            // msg_id must be a decimal number; otherwise Long.valueOf throws and no share is sent.
            message.setMsgId(Long.valueOf(msgId));
            message.setGroupNumber(groups.get(i).getGroupNumber());
            message.setType(getArguments().getString("msg_type"));
            pending++;
            service.shareMessage(message, userId, 0, null, new ResponseCallback(this));
        }
        // With no row checked, nothing is sent and the user is asked to pick a group.
        if (pending == 0) {
            showToastResource(R.string.screens_msg_forward_pick_group);
        } else {
            showProgress(getString(R.string.submitting_data), false);
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Only share replies (code 1041) count, and only while a batch is outstanding, so stray
        // replies after a batch ends are ignored.
        if (!isAdded() || response.getHeader().getCode() != 1041 || pending == 0) {
            return;
        }
        MessageListResponse r = (MessageListResponse) response.getData();
        // One failure marks the whole batch, but every reply is still counted. With three shares
        // and the second failing, pending goes 3, 2, 1, 0, then the error is shown once and the
        // screen stays open.
        if (r == null || r.getCode() != 1) {
            failed = true;
        }
        if (--pending > 0) {
            return;
        }
        dismissProgress();
        if (failed) {
            UiHelper.showResponseError(this, getActivity(), response, 0);
        } else {
            showToastResource(R.string.screens_msg_forward_done);
            closeSelf();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn && pending == 0) {
            forward();
        }
    }
}
