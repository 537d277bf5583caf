/*
 * Sorts a batch of MQTT messages by their JSON type and hands each kind to its own store.
 * dispatchMessages walks the batch once. Top-level and content "1000" entries that pass
 * shouldAccept wait in a list for NotifyDispatcher, "12" and "4" trigger a group timestamp query,
 * and other content entries are gathered into four per-kind lists. After each message's non-empty
 * content array, those lists are flushed to MessageService2, ChatSyncHelper, NotificationStore and
 * SysMessageManager, and the messages chosen for display go to NotifyDispatcher. Incoming messages
 * still waiting after the last message are sent in one final call.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ipipa.android.framework.util.ConnectivityUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.AvatarUploader.DownloadRequest;
import cn.soldalix.groups.logic.MessageService2.QueryResult;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.NotificationItem;
import cn.soldalix.groups.logic.transport.mqtt.MqttManager;
import cn.soldalix.groups.util.ImageLoader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * MQTT消息分发
 * 
 */
public final class MqttMessageDispatcher extends BaseLogic {

    private MessageService2 messageStore;
    private ChatSyncHelper contactStore;
    private NotificationStore notificationStore;
    private SysMessageManager chatStore;
    /**
     * Created by AvatarUploader.init on the first audio download and kept for later calls; the
     * constructor leaves it null.
     */
    private AvatarUploader downloader;

    public MqttMessageDispatcher(Context context) {
        super(context);
        messageStore = MessageService2.getInstance(context);
        contactStore = ChatSyncHelper.getInstance(context);
        notificationStore = NotificationStore.getInstance(context);
        chatStore = SysMessageManager.getInstance(context);
    }

    /**
     * Decides by extension type whether a "1000" message is kept for notification: "1" and "2"
     * follow MessageService2.isActive(), "1008", "1009" and "3003" follow
     * ChatSyncHelper.isActive(), and any other value, null included, is refused.
     */
    private boolean shouldAccept(ChatMessage chatMessage) {
        String type = chatMessage.getExtensionType();
        if ("1".equals(type) || "2".equals(type)) {
            return MessageService2.isActive();
        }
        if ("1008".equals(type) || "1009".equals(type) || "3003".equals(type)) {
            return ChatSyncHelper.isActive();
        }
        return false;
    }

    /**
     * Processes the messages in list order; userId picks the user whose stores are written and
     * whose settings filter notifications.
     */
    public final void dispatchMessages(ArrayList<MqttManager.MqttMessage> list, String userId) {
        // Holds the messages chosen for notification by the save steps below. Like the other lists
        // it is created on first use and cleared at each flush, so null and empty both mean
        // nothing is waiting.
        ArrayList<ChatMessage> messages = null;
        ArrayList<ChatMessage> chatMessageList = null;
        ArrayList<ChatMessage> notifyChatMessages = null;
        // Holds accepted "1000" messages. Unlike the four batch lists these are never saved, and
        // they may wait across several messages until the next flush or the final call after the
        // loop.
        ArrayList<ChatMessage> incomingMessages = null;

        ArrayList<NotificationItem> notificationItems = null;
        ArrayList<ChatMessage> sysMessages = null;
        for (MqttManager.MqttMessage m : list) {
            JsonElement r = m.getJson();
            // Entries with no JSON, or JSON that is not an object, are skipped without effect.
            if (r == null || !r.isJsonObject()) {
                continue;
            }
            JsonObject o = r.getAsJsonObject();
            if (o.has("type")) {
                JsonElement typeElement = o.get("type");
                if (typeElement.isJsonPrimitive()) {
                    // A top-level "type" decides only for "1000" and "12"; any other value, or a
                    // non-primitive type, falls through to the content check below.
                    String type = typeElement.getAsString();
                    // Accepted top-level "1000" messages are not saved here. They are only passed
                    // to NotifyDispatcher, in a flush below.
                    if ("1000".equals(type)) {
                        ChatMessage chatMessage = ChatMessage.fromElement(o);
                        if (shouldAccept(chatMessage)) {
                            if (incomingMessages == null) {
                                incomingMessages = new ArrayList<ChatMessage>();
                            }
                            incomingMessages.add(chatMessage);
                        }
                        continue;
                    } else if ("12".equals(type)) {
                        // The group timestamp query runs only when UserPrefs reports pending
                        // groups, so a count of 0 ignores the signal; "12" here and content type
                        // "4" below do the same thing.
                        long pendingCount = UserPrefs.getPendingGroupCount(getContext(), userId);
                        if (pendingCount > 0) {
                            GroupManager manager = new GroupManager(getContext());
                            manager.queryUserGroupTs(userId);
                        }
                        continue;
                    }
                }
            }
            if (o.has("content")) {
                JsonElement contentElement = o.get("content");
                // Only an array under "content" is read; an object without it, or with a non-array
                // value, has no further effect.
                if (contentElement.isJsonArray()) {
                    String type = null;
                    JsonArray ja = contentElement.getAsJsonArray();
                    int size = ja.size();
                    // An empty array skips both the entries and the flush below, so batches
                    // gathered from earlier messages keep waiting.
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            JsonElement e = ja.get(i);
                            if (e.isJsonObject()) {
                                JsonObject object = e.getAsJsonObject();
                                // type is reset for each entry so that an entry without a
                                // primitive "type" is not sorted by the previous entry's type;
                                // such an entry falls to the final else branch.
                                type = null;
                                if (object.has("type")) {
                                    JsonElement typeElement = object.get("type");
                                    if (typeElement.isJsonPrimitive()) {
                                        type = typeElement.getAsString();
                                    }
                                }
                                if ("1000".equals(type)) {
                                    ChatMessage chatMessage = ChatMessage.fromElement(object);
                                    if (shouldAccept(chatMessage)) {
                                        if (incomingMessages == null) {
                                            incomingMessages = new ArrayList<ChatMessage>();
                                        }
                                        incomingMessages.add(chatMessage);
                                    }
                                    continue;
                                } else if ("1009".equals(type)
                                        || "1008".equals(type)
                                        || "1038".equals(type)
                                        || "3004".equals(type)
                                        || "3003".equals(type)) {
                                    // These five types are stored through ChatSyncHelper and
                                    // filtered for notification later; no shouldAccept check is
                                    // made at this point.
                                    ChatMessage chatMessage = ChatMessage.fromElement(object);
                                    if (notifyChatMessages == null) {
                                        notifyChatMessages = new ArrayList<ChatMessage>();
                                    }
                                    notifyChatMessages.add(chatMessage);
                                    continue;
                                } else if ("4".equals(type)) {
                                    long pendingCount = UserPrefs.getPendingGroupCount(getContext(), userId);
                                    if (pendingCount > 0) {
                                        GroupManager manager = new GroupManager(getContext());
                                        manager.queryUserGroupTs(userId);
                                    }
                                    continue;
                                } else if ("9000".equals(type)) {
                                    // Type "9000" entries become NotificationItems, saved later in
                                    // one call to NotificationStore.
                                    NotificationItem notificationItem = NotificationItem.fromJson(object);
                                    if (notificationItems == null) {
                                        notificationItems = new ArrayList<NotificationItem>();
                                    }
                                    notificationItems.add(notificationItem);
                                    continue;
                                } else if ("3".equals(type)) {
                                    ChatMessage chatMessage = ChatMessage.fromElement(object);
                                    if (chatMessage == null) {
                                        continue;
                                    }
                                    String groupId = chatMessage.getGroupId();
                                    // A "3" entry is kept only when it has a non-empty group id, a
                                    // parent id and an original id; kept entries are collected for
                                    // SysMessageManager.deleteSysMessages.
                                    if (StringUtils.isEmpty(groupId)
                                            || chatMessage.getParentId() == null
                                            || chatMessage.getOriginalId() == null) {
                                        continue;
                                    }
                                    if (sysMessages == null) {
                                        sysMessages = new ArrayList<ChatMessage>();
                                    }
                                    sysMessages.add(chatMessage);
                                    continue;
                                } else {
                                    // Every other type, including entries with no type, goes to
                                    // MessageService2; fromElement's result is added even if null,
                                    // and the post-save loop checks for null.
                                    ChatMessage chatMessage = ChatMessage.fromElement(object);
                                    if (chatMessageList == null) {
                                        chatMessageList = new ArrayList<ChatMessage>();
                                    }
                                    chatMessageList.add(chatMessage);
                                }
                            }
                        }

                        // Accepted incoming messages collected so far are sent from the flush
                        // below, or after the last message when no content array produced
                        // something to save.
                        if ((notifyChatMessages == null || notifyChatMessages.isEmpty())
                                && (chatMessageList == null || chatMessageList.isEmpty())
                                && (notificationItems == null || notificationItems.isEmpty())
                                && (sysMessages == null || sysMessages.isEmpty())) {
                            continue;
                        }

                        // Chat messages are saved as one batch; type "1" messages are examined for
                        // follow-up work only after a successful save.
                        if (chatMessageList != null && !chatMessageList.isEmpty()) {
                            QueryResult result = messageStore.saveMessages(chatMessageList, userId, null, null, null, null, false, false, false, true, null);
                            if (result.isSuccess()) {
                                for (ChatMessage chatMessage : chatMessageList) {
                                    if (chatMessage == null
                                            || !"1".equals(chatMessage.getType())) {
                                        continue;
                                    }
                                    Long originId = chatMessage.getParentId();
                                    String groupId = chatMessage.getGroupId();
                                    // A message with an id, a parent id and a non-empty group id
                                    // also triggers updateOriginalMessage on the parent id as a
                                    // string, so parent 42 is passed as "42".
                                    if (chatMessage.getId() != null && originId != null && !StringUtils.isEmpty(groupId)) {
                                        messageStore.updateOriginalMessage(String.valueOf(originId), groupId, userId, null);
                                    }
                                    // Of these, only messages whose extension is "1" are queued
                                    // for notification.
                                    if ("1".equals(chatMessage.getExtension())) {
                                        if (messages == null) {
                                            messages = new ArrayList<ChatMessage>();
                                        }
                                        messages.add(chatMessage);
                                    }
                                }
                            }
                            // The list is cleared whether or not the save succeeded, so each batch
                            // is offered to the store once.
                            chatMessageList.clear();
                        }

                        if (notifyChatMessages != null && !notifyChatMessages.isEmpty()) {
                            // Notify-type messages go to ChatSyncHelper in one batch; the
                            // filtering and media prefetch below run only when it reports success.
                            boolean success = contactStore.saveMessages(notifyChatMessages, userId);
                            if (success) {
                                if (messages == null) {
                                    messages = new ArrayList<ChatMessage>();
                                }
                                for (ChatMessage chatMessage : notifyChatMessages) {
                                    String extensionType = chatMessage.getExtensionType();
                                    // Extension types "1038" and "1022" are saved but never
                                    // notified. Any extension type other than these and "1008" is
                                    // notified without further checks.
                                    if ("1038".equals(extensionType)
                                            || "1022".equals(extensionType)) {
                                        continue;
                                    } else if ("1008".equals(extensionType)) {
                                        String groupId = chatMessage.getGroupId();
                                        // A "1008" message with no group id is never notified.
                                        if (StringUtils.isEmpty(groupId)) {
                                            continue;
                                        }
                                        List<String> notifyIds = chatMessage.getNotify();
                                        // For "1008", a notify list containing this user overrides
                                        // both settings below. Otherwise the message is dropped
                                        // when m_disturb_on is "TRUE" or m_group_chat_on is
                                        // "FALSE", compared ignoring case; a missing or other
                                        // value lets it through.
                                        if (notifyIds != null && !notifyIds.isEmpty() && notifyIds.contains(userId)) {
                                            messages.add(chatMessage);
                                            continue;
                                        }
                                        if ("TRUE".equalsIgnoreCase(DbSqlUtils.ExtraValue.getValue(getContext(), userId, "m_disturb_on", userId, groupId))) {
                                            continue;
                                        }
                                        if ("FALSE".equalsIgnoreCase(DbSqlUtils.ExtraValue.getValue(getContext(), userId, "m_group_chat_on", groupId))) {
                                            continue;
                                        }
                                    }
                                    messages.add(chatMessage);
                                }
                            }
                            // Media prefetch needs both a successful save and ConnectivityUtils
                            // reporting a network.
                            if (success && ConnectivityUtils.isAvailable()) {
                                final ConnectivityManager connectivity = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                                if (connectivity != null) {
                                    NetworkInfo network = connectivity.getActiveNetworkInfo();
                                    // The active network is kept only when it is available and
                                    // connected; otherwise it is set to null and prefetch is
                                    // skipped.
                                    if(network != null && network.isAvailable() && network.isConnected()) {
                                    }
                                    else {
                                        network = null;
                                    }
                                    if (network != null) {
                                        // The type name is compared with "WIFI" ignoring case;
                                        // photos are fetched only on such a network, while audio
                                        // is fetched on any connected one.
                                        boolean isWifiOn = "WIFI".equalsIgnoreCase(network.getTypeName());
                                        List<MediaFile> mediaFiles = null;
                                        for (ChatMessage chatMessage : notifyChatMessages) {
                                            mediaFiles = chatMessage.getMedias();
                                            if (mediaFiles == null || mediaFiles.isEmpty()) {
                                                continue;
                                            }
                                            Long owner = chatMessage.getFromUserId();
                                            // Only the first media file of each message is
                                            // considered. Messages sent by this user, whose sender
                                            // id as a string equals userId, are skipped.
                                            MediaFile mediaFile = mediaFiles.get(0);
                                            if (mediaFile == null || userId.equals(String.valueOf(owner))) {
                                                continue;
                                            }
                                            String mediaType = mediaFile.getType();

                                            // Photo
                                            if ("photo".equals(mediaType) && isWifiOn) {
                                                String mediaId = mediaFile.getFileId();
                                                if (!StringUtils.isEmpty(mediaId)) {
                                                    // The photo's file URL is passed to
                                                    // ImageLoader.preload; nothing else is recorded.
                                                    ImageLoader.preload(UrlBuilder.getFileUrl(mediaId));
                                                }

                                            } else if ("audio".equals(mediaType)) {
                                                String mediaId = mediaFile.getFileId();
                                                // Audio needs both a file id and a non-null getId
                                                // value; the latter becomes the request's media id
                                                // and part of the saved file name.
                                                Long duration = mediaFile.getId();
                                                if (!StringUtils.isEmpty(mediaId) && duration != null) {
                                                    if (null == downloader) {
                                                        downloader = AvatarUploader.init(getContext());
                                                    }
                                                    DownloadRequest request = new DownloadRequest();
                                                    request.setUrl(UrlBuilder.getFileUrl(mediaId));
                                                    // The request is tied to the Download table's
                                                    // content URI and to this user.
                                                    request.setContentUri(DbTables.Download.CONTENT_URI);
                                                    request.setMediaId(String.valueOf(duration));
                                                    request.setUserId(userId);
                                                    // The file name is the current time in milliseconds
                                                    // and the media id, followed by ".amr".
                                                    request.setSavePath(AppFiles.getInternalFile(String.format("%d_%d.amr", System.currentTimeMillis(), duration)).getPath());

                                                    // Each message with audio starts its own download
                                                    // request, with no listener.
                                                    downloader.download(request, null);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Cleared whether or not the save succeeded, like the chat list.
                            notifyChatMessages.clear();
                        }

                        if (notificationItems != null && !notificationItems.isEmpty()) {
                            // The save result is not checked; the items are cleared either way.
                            notificationStore.saveNotifications(notificationItems, userId);
                            notificationItems.clear();
                        }

                        if (sysMessages != null && !sysMessages.isEmpty()) {
                            // Collected "3" messages are passed to deleteSysMessages in one call
                            // and then cleared.
                            chatStore.deleteSysMessages(sysMessages, userId);
                            sysMessages.clear();
                        }

                        if ((messages != null && !messages.isEmpty())
                                || (incomingMessages != null && !incomingMessages.isEmpty())) {
                            // Notified messages go first, then waiting incoming ones, in one list;
                            // both sources are cleared so nothing is notified twice. For example,
                            // an accepted top-level "1000" message A followed by a message whose
                            // content saves a type "1" chat message B with extension "1" gives one
                            // call with [B, A].
                            List<ChatMessage> chatMessagesList = new ArrayList<ChatMessage>();
                            if (messages != null) {
                                chatMessagesList.addAll(messages);
                                messages.clear();
                            }
                            if (incomingMessages != null) {
                                chatMessagesList.addAll(incomingMessages);
                                incomingMessages.clear();
                            }
                            NotifyDispatcher.getInstance(getContext()).notifyMessages(chatMessagesList);
                        }
                    }
                }
            }
        }
        // Incoming messages that no later flush picked up, such as a "1000" message in the last
        // entry of the batch, are notified here.
        if (incomingMessages != null && !incomingMessages.isEmpty()) {
            NotifyDispatcher.getInstance(getContext()).notifyMessages(incomingMessages);
        }
    }
}
