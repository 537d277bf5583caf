/*
 * Shows one conversation from the local chat table and sends messages into it. A loader reads the
 * rows for the current user and chatUserId, and onLoadFinished turns them into two-line list items
 * with sender, state and time. send writes the new row as sending and updates the conversation's
 * session before the network request, so the message appears at once; ChatSender posts it with the
 * local id attached, and onMessageReceived uses that id to mark the row sent, swapping in the
 * server's id, or failed. ChatParams is a separate set of aliases over
 * SearchMessageFragment.SearchOptions for other message screens.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.BaseLogic;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.UserRecord;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.list.MessageListLoader;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天: the conversation with a person ("chat_type" "1") or in a group ("2"), "chat_user_id"
 * being the person's id or the group's number. The messages are kept in the chat table (IMMsg)
 * under that id; a sent one shows at once and is marked sent or failed when the server answers.
 * Each conversation is also kept as a session (IMSession) for the session lists.
 */
public final class ChatFragment extends BaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks {

    /** The local states of a chat row, as MessageService2 keeps them. */
    private static final int STATE_SENT = 0;
    private static final int STATE_SENDING = 1;
    private static final int STATE_FAILED = 2;

    /**
     * Passed to ChatSender and checked in onMessageReceived to pick out answers to sends.
     */
    private static final int REQUEST_SEND = 5380;

    /**
     * The person's id or the group's number depending on chatType; it keys the conversation in
     * both the chat and the session table.
     */
    private String chatUserId;
    private String chatType;
    private String chatUserName;
    private String chatUserAvatar;
    /**
     * Filed as the group id of a message to a person, and stored on the session.
     */
    private String groupNumber;

    private ListView listView;
    private EditText input;

    public static ChatFragment newInstance(Bundle args) {
        ChatFragment f = new ChatFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        chatUserId = args.getString("chat_user_id");
        chatType = args.getString("chat_type");
        chatUserName = args.getString("chat_user_name");
        chatUserAvatar = args.getString("chat_user_avatar");
        groupNumber = args.getString("group_number");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_msg_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, StringUtils.nullToEmpty(chatUserName));
        UiHelper.setBackButton(view, this);
        listView = (ListView) view.findViewById(R.id.list);
        input = (EditText) view.findViewById(R.id.edit);
        view.findViewById(R.id.send).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only loader here; initLoader reuses an existing loader with that id
        // across configuration changes.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Rows are selected by the current user's id and chatUserId.
        return new MessageListLoader(getActivity(), UserInfo.getInstance().getUserId(), chatUserId);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Each label is built as the "me" string or the sender's name, wrapped by the sending or
        // failed string for those states, then formatted together with the receive time.
        String me = UserInfo.getInstance().getUserId();
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        if (data != null) {
            for (Object o : (List<?>) data) {
                UserRecord r = (UserRecord) o;
                Map<String, String> row = new HashMap<String, String>(2);
                String name = StringUtils.isEqual(me, r.getFromUserId()) ? getString(R.string.screens_msg_chat_me)
                        : StringUtils.nullToEmpty(r.getFromUserName());
                if (r.getLocalStatus() == STATE_SENDING) {
                    name = getString(R.string.screens_msg_chat_sending, name);
                } else if (r.getLocalStatus() == STATE_FAILED) {
                    name = getString(R.string.screens_msg_chat_failed, name);
                }
                row.put("name", getString(R.string.screens_msg_chat_line_fmt, name,
                        DateUtils.formatDateTime(getActivity(), r.getRTime())));
                row.put("content", StringUtils.nullToEmpty(r.getContent()));
                rows.add(row);
            }
        }
        // A new adapter is set on each load; the selection below then moves the list to its last
        // row.
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "content"}, new int[]{android.R.id.text1, android.R.id.text2}));
        if (!rows.isEmpty()) {
            listView.setSelection(rows.size() - 1);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Does nothing for input that is blank after trimming; otherwise the local writes come before
     * the request, so the message shows even if the request fails.
     */
    private void send() {
        String text = input.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        String me = UserInfo.getInstance().getUserId();
        // The local id serves as both msgId and refId until the server answers; onMessageReceived
        // finds the row by it.
        String localId = MessageService2.newMsgId();
        long now = System.currentTimeMillis();

        ChatMessage message = new ChatMessage();
        message.setType("1009");
        message.setRefId(localId);
        message.setContent(text);
        // Long.valueOf throws on text that is not a decimal number, so the user's id must be
        // numeric here, and so must chatUserId for a person chat.
        message.setFromUserId(Long.valueOf(me));
        // In a group chat ("2") the message goes to the group itself; otherwise the person is the
        // single recipient and the message is filed under groupNumber.
        if ("2".equals(chatType)) {
            message.setGroupId(chatUserId);
        } else {
            Praise to = new Praise();
            to.setUserId(Long.valueOf(chatUserId));
            to.setName(chatUserName);
            ArrayList<Praise> toUsers = new ArrayList<Praise>(1);
            toUsers.add(to);
            message.setToUsers(toUsers);
            message.setGroupId(groupNumber);
        }

        ContentResolver resolver = getActivity().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("userId", me);
        values.put("msgId", localId);
        values.put("refId", localId);
        // cId and gno are both set to chatUserId, for person and group chats alike.
        values.put("cId", chatUserId);
        values.put("gno", chatUserId);
        values.put("type", "1009");
        // Starts as sending, so onLoadFinished labels it so until the answer rewrites ls.
        values.put("ls", STATE_SENDING);
        values.put("fuId", me);
        values.put("content", text);
        // Both times are the send moment in milliseconds since the epoch, stored as text, while
        // the session's mTime below takes the same number as a long.
        values.put("rTime", String.valueOf(now));
        values.put("lTime", String.valueOf(now));
        resolver.insert(DbTables.MessageContract.CONTENT_URI, values);
        resolver.notifyChange(DbTables.MessageContract.CONTENT_URI, null);

        ContentValues session = new ContentValues();
        session.put("userId", me);
        session.put("wuId", chatUserId);
        session.put("wuType", chatType);
        session.put("type", chatType);
        session.put("title", chatUserName);
        session.put("wuName", chatUserName);
        session.put("wuAvatar", chatUserAvatar);
        session.put("gNo", groupNumber);
        session.put("mTime", now);
        // The session is matched by user, counterpart id and chat type, and its mTime is set to
        // the send time.
        resolver.update(Uri.withAppendedPath(DbTables.SessionContract.CONTENT_URI, "update_or_insert"), session,
                "userId=? AND wuId=? AND type=?", new String[]{me, chatUserId, chatType});
        resolver.notifyChange(DbTables.SessionContract.CONTENT_URI, null);

        // The input is cleared before the answer; a failed send is then shown only by the failed
        // label on its row.
        input.setText("");
        ensureResultHandler();
        new ChatSender(getActivity().getApplicationContext()).send(message, localId, new ResponseCallback(this));
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Only send answers are handled, and only while attached, since the content resolver comes
        // from the activity.
        if (response.getHeader().getCode() != REQUEST_SEND || getActivity() == null) {
            return;
        }
        // The header data is the local id ChatSender attached to the request, which is also the
        // msgId written in send.
        String localId = (String) response.getHeader().getData();
        MessageListResponse r = (MessageListResponse) response.getData();
        ContentValues values = new ContentValues(2);
        if (r != null && r.getCode() == 1) {
            values.put("ls", STATE_SENT);
            List<ChatMessage> sent = r.getMessages();
            // msgId becomes the server's id only if the answer holds a first message with an id;
            // otherwise the row keeps its local id.
            if (sent != null && !sent.isEmpty() && sent.get(0).getId() != null) {
                values.put("msgId", String.valueOf(sent.get(0).getId()));
            }
        } else {
            // Anything but code 1, including a missing body, marks the row failed and shows the
            // error.
            values.put("ls", STATE_FAILED);
            UiHelper.showResponseError(this, getActivity(), response, 0);
        }
        ContentResolver resolver = getActivity().getContentResolver();
        // Matching the local id and the current user picks out the row inserted in send.
        resolver.update(DbTables.MessageContract.CONTENT_URI, values, "msgId=? AND userId=?",
                new String[]{localId, UserInfo.getInstance().getUserId()});
        resolver.notifyChange(DbTables.MessageContract.CONTENT_URI, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.send) {
            send();
        }
    }

    /**
     * Posts a chat message; the local id comes back with the answer.
     */
    private static final class ChatSender extends BaseLogic {

        ChatSender(Context context) {
            super(context);
        }

        /**
         * The local id goes in as the request's extra data, which onMessageReceived reads back
         * from the response header.
         */
        void send(ChatMessage message, String localId, TransportResponse.ResponseListener listener) {
            send(REQUEST_SEND, 1, UrlBuilder.buildUrl("/rest/im/send.json"), message.toJson(), localId, listener,
                    MessageListResponse.class);
        }
    }

    /**
     * What a message search or list shows (SearchMessage, ReciteMessage), under the names the
     * message screens give its fields: the mode (view, query or source type), the type code
     * (message, category or app type), the message searched under (msg id or parent id) and the
     * extension JSON.
     */
    public static class ChatParams extends SearchMessageFragment.SearchOptions {

        public ChatParams(String ownerId, String groupId, String subtitle, String title) {
            super(ownerId, groupId, subtitle, title);
        }

        public ChatParams(String ownerId, String groupId, String subtitle, String title, String messageId) {
            super(ownerId, groupId, subtitle, title, messageId);
        }

        public ChatParams(String ownerId, String groupId, String subtitle, String title, String categoryName,
                          String categoryId) {
            super(ownerId, groupId, subtitle, title, categoryName, categoryId);
        }

        /**
         * The view, query and source type setters all write the same mode, so whichever is called
         * last wins; likewise the three type-code setters share one value, and setJson and
         * setExtraJson both set the scope.
         */
        public final void setViewType(int mode) {
            setMode(mode);
        }

        public final void setQueryType(int mode) {
            setMode(mode);
        }

        public final void setSourceType(int mode) {
            setMode(mode);
        }

        public final void setMessageType(String typeCode) {
            setTypeCode(typeCode);
        }

        public final void setCategoryType(String typeCode) {
            setTypeCode(typeCode);
        }

        /**
         * The type of the app that carries the message, which the collect mode lists.
         */
        public final void setAppId(String appType) {
            setTypeCode(appType);
        }

        public final void setSubTitle(String subtitle) {
            setSubtitle(subtitle);
        }

        /**
         * The message id is stored as the parent id of the options.
         */
        public final void setMsgId(String msgId) {
            setParentId(msgId);
        }

        public final void setJson(String json) {
            setScope(json);
        }

        public final void setExtraJson(String json) {
            setScope(json);
        }
    }
}
