/*
 * Shows a channel's chat messages as plain text lines and sends new ones. While the fragment is
 * resumed, the refresh runnable queries the channel's messages at once and then every five
 * seconds, and onPause removes it so no polling runs while paused. Answers arrive in
 * onMessageReceived: a list answer replaces the shown lines, and a successful send clears the
 * input and queries again, so the sent line appears without waiting for the next tick. The channel
 * comes from the broadcast fragment when one is set, otherwise from the "msg_id" argument.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.LiveLogic;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * The chat beside a live broadcast: the messages of the broadcast's channel, asked for again every
 * few seconds while shown, and a line to send one.
 */
public final class ChannelRightFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request type put on the send request's header, so onMessageReceived can tell a send answer
     * from a list answer.
     */
    private static final int REQUEST_SEND = 5379;
    /**
     * Delay between refreshes in milliseconds: 5000, so a resumed screen polls every five seconds.
     */
    private static final long REFRESH_DELAY = 5000L;

    private BaseInspectionFragment inspectionFragment;
    private ArrayAdapter<String> adapter;
    private EditText input;
    private final Handler handler = new Handler();
    /**
     * Re-posts itself after each query; the isAdded check ends the loop if the fragment is
     * detached before onPause has removed the callback.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                queryMessages();
                handler.postDelayed(this, REFRESH_DELAY);
            }
        }
    };

    public static ChannelRightFragment newInstance(Bundle args) {
        ChannelRightFragment f = new ChannelRightFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * The broadcast beside this chat, whose channel it is.
     */
    public void setInspectionFragment(BaseInspectionFragment fragment) {
        inspectionFragment = fragment;
    }

    /**
     * A set broadcast fragment wins over the arguments; without one the arguments must be present,
     * since getArguments() is dereferenced directly.
     */
    private String getChannel() {
        return inspectionFragment != null ? inspectionFragment.getChannelName() : getArguments().getString("msg_id");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_course_channel_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.list)).setAdapter(adapter);
        input = (EditText) view.findViewById(R.id.input);
        view.findViewById(R.id.send).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted rather than delayed, so the first query runs as soon as the main thread is free
        // after resuming.
        handler.post(refresh);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refresh);
    }

    private void queryMessages() {
        ChatMessage query = new ChatMessage();
        query.setGroupId(getChannel());
        ensureResultHandler();
        // The callback routes the answer back to onMessageReceived of this fragment;
        // ensureResultHandler is called before each request built here.
        new LiveLogic(getActivity().getApplicationContext()).queryMessages(query,
                UserInfo.getInstance().getUserId(), new ResponseCallback(this));
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }
        int code = response.getHeader().getRequestType();
        MessageListResponse r = (MessageListResponse) response.getData();
        // Only a status code of 1 shows the list; a failed list answer is dropped without a
        // message, and the next tick asks again.
        if (code == 5378) {
            if (r != null && r.getCode() == 1) {
                showMessages(r.getMessages());
            }
        } else if (code == REQUEST_SEND) {
            // A failed send keeps the typed text in the input, so the user can press send again.
            if (r == null || r.getCode() != 1) {
                UiHelper.showResponseError(this, getActivity(), response, 0);
                return;
            }
            input.setText("");
            queryMessages();
        }
    }

    private void showMessages(List<ChatMessage> messages) {
        // The whole list is replaced each time, so messages the server no longer returns
        // disappear.
        adapter.clear();
        if (messages != null) {
            for (ChatMessage m : messages) {
                adapter.add(getString(R.string.screens_course_chat_line_fmt,
                        StringUtils.nullToEmpty(m.getFromUserName()), StringUtils.nullToEmpty(m.getContent())));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.send) {
            return;
        }
        String text = input.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        ChatMessage message = new ChatMessage();
        // Sent messages carry type "1009", the same type ChatFragment sends.
        message.setType("1009");
        message.setGroupId(getChannel());
        message.setContent(text);
        // The header carries REQUEST_SEND so the answer reaches the send branch of
        // onMessageReceived.
        ResponseHeader header = new ResponseHeader();
        header.setRequestType(REQUEST_SEND);
        ensureResultHandler();
        MGApp.getRequestQueue().add(new com.android.volley.i(getActivity().getApplicationContext(), 1,
                UrlBuilder.buildUrl("/rest/im/send.json"), message.toJson(), header, new ResponseCallback(this),
                MessageListResponse.class));
    }
}
