/*
 * Deletes the local data tied to system messages for one user in a single ContentProvider batch.
 * For each message that has a group number, a parent message id and an id, deleteSysMessages
 * queues deletes against the group message table, that group's own message table and the
 * notification table. When the two ids are equal it also queues deletes for cards, replies and
 * reply or read status. All queued deletes are then applied together and the method returns
 * whether that worked. The manager is one shared instance and the delete method is synchronized,
 * so batches built through it never overlap.
 */
package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.hn.yhqjyj.logic.content.MGProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息管理
 */
public final class SysMessageManager extends BaseLogic {

	/**
	 * Volatile so that the double-checked creation in getInstance hands other threads a fully
	 * built instance.
	 */
	private static volatile SysMessageManager instance;

	/**
	 * Only the first caller's context is kept; contexts passed on later calls are ignored.
	 */
	public static SysMessageManager getInstance(Context context) {
		if (instance == null) {
			synchronized (NotificationStore.class) {
				if (instance == null) {
					instance = new SysMessageManager(context);
				}
			}
		}
		return instance;
	}

	private SysMessageManager(Context context) {
		super(context);
	}

	/**
	 * 删除系统消息相关的本地数据
	 * 
	 * @param chatMessages 系统消息列表
	 * @param userId 用户ID
	 * @return 批量删除失败时返回 false
	 */
	public synchronized boolean deleteSysMessages(List<ChatMessage> chatMessages, String userId) {

		// A null or empty list is treated as success with nothing to delete.
		if (chatMessages == null || chatMessages.isEmpty()) { // 没有系统消息
			return true;
		}
		SystemClock.uptimeMillis();
		ArrayList<ContentProviderOperation> operation = new ArrayList<ContentProviderOperation>();

		ArrayList<String> pMids = new ArrayList<String>();
		ArrayList<String> smIds = new ArrayList<String>();
		for (ChatMessage m : chatMessages) {
			Long pMId = m.getPMsgId();
			Long smId = m.getSmId();
			String gNo = m.getGroupNumber();
			// Messages missing a group number, pMsgId or smId are skipped without failing the
			// call.
			if (StringUtils.isEmpty(gNo) || pMId == null || smId == null) {
				continue;
			}
			// With equal ids the message has no separate parent, so rows keyed by smId and rows
			// whose pMsgId or msgId equal pMId are both removed.
			if (pMId.equals(smId)) { // 单条 的情况
				// 删除相关的消息
				String selection = "userId=? AND gno=? AND msgId IN ( SELECT msgId FROM " + MessageService2.getMessageTableName(gNo) + " WHERE userId=? AND pMsgId=?)";
				// The subquery reads msgIds from this group's own table, so this delete has to
				// stay ahead of the next one, which removes those rows; its arguments bind userId,
				// gNo, userId and smId in that order.
				operation.add(ContentProviderOperation.newDelete(DbTables.GroupMessageTable.uri).withSelection(selection, new String[] { userId, gNo, userId, String.valueOf(smId) }).build());
				// 删除相对应的消息详情
				Uri uri = MessageService2.getMessageUri(gNo);
				selection = "userId=? AND pMsgId=?";
				operation.add(ContentProviderOperation.newDelete(uri).withSelection(selection, new String[] { userId, String.valueOf(smId) }).build());

				// 删除相关消息基本信息
				operation.add(ContentProviderOperation.newDelete(MessageService2.getNotifyUri()).withSelection("userId=? AND mId=?", new String[] { userId, String.valueOf(pMId) }).build());
				// 删除名片夹
				operation.add(ContentProviderOperation.newDelete(DbTables.CardsProvider.uri).withSelection("userId=? AND msgId=?", new String[] { userId, String.valueOf(smId) }).build());
				// 回复答案内容
				operation.add(ContentProviderOperation.newDelete(MessageService2.getReplyUri()).withSelection("userId=? AND msgId=?", new String[] { userId, String.valueOf(smId) }).build());
				// 回复或已读状态
				operation.add(ContentProviderOperation.newDelete(MessageService2.statusUri()).withSelection("userId=? AND msgId=?", new String[] { userId, String.valueOf(smId) }).build());
				// 删除相关回复
				operation.add(ContentProviderOperation.newDelete(DbTables.ReplyTable.uri).withSelection("userId=? AND msgId=?", new String[] { userId, String.valueOf(smId) }).build());
				// 删除已读状态
				operation.add(ContentProviderOperation.newDelete(DbTables.ReadStatusTable.uri).withSelection("userId=? AND msgId=?", new String[] { userId, String.valueOf(smId) }).build());


				// 删除聊天页面的数据
				Uri msgUri = MessageService2.getMessageUri(gNo);
				String msgSelection = "userId =? AND gNo=? AND pMsgId=?";
				// Two deletes on the same table: one removes child rows whose pMsgId is the id,
				// the other the row whose own msgId is that id.
				operation.add(ContentProviderOperation.newDelete(msgUri).withSelection(msgSelection, new String[] { userId, gNo,
						String.valueOf(pMId) }).build());
				// 删除 msgId 与 pMId 相同的消息
				msgSelection = "userId =? AND gNo=? AND msgId=?";
				operation.add(ContentProviderOperation.newDelete(msgUri).withSelection(msgSelection, new String[] { userId, gNo,
						String.valueOf(pMId) }).build());

				pMids.add(String.valueOf(pMId));
			} else {
				// 消息详情
				String selection = "userId=? AND gno=? AND msgId IN ( SELECT msgId FROM " + MessageService2.getMessageTableName(gNo) + " WHERE userId=? AND smId=?)";
				// Same ordering as in the single-message case: the subquery needs the per-group
				// rows with this smId, which the following delete removes.
				operation.add(ContentProviderOperation.newDelete(DbTables.GroupMessageTable.uri).withSelection(selection, new String[] { userId, gNo, userId, String.valueOf(smId) }).build());

				// 根据smId删除消息
				Uri uri = MessageService2.getMessageUri(gNo);
				selection = "userId=? AND smId=?";
				// Removes every row for this user and smId from the group's table; the
				// notification row is then matched on rId rather than mId.
				operation.add(ContentProviderOperation.newDelete(uri).withSelection(selection, new String[] { userId, String.valueOf(smId) }).build());
				// 删除本地消息索引
				operation.add(ContentProviderOperation.newDelete(MessageService2.getNotifyUri()).withSelection("userId=? AND rId=?", new String[] { userId, String.valueOf(smId) }).build());
				smIds.add(String.valueOf(smId));
			}
		}

		// If every message was skipped there is nothing to apply, which also counts as success.
		if (operation.isEmpty()) {
			return true;
		}
		pMids.isEmpty();
		smIds.isEmpty();

		
		pMids.clear();
		smIds.clear();
		
		try {
			SystemClock.uptimeMillis();
			// All deletes go in one applyBatch call under this authority, in the order they were
			// queued.
			ContentProviderResult[] cpr = getContext().getContentResolver().applyBatch("cn.soldalix.hn.yhqjyj", operation);
			// A short or failed result is logged and the method returns false, as it also does
			// when applyBatch throws.
			if (cpr == null || cpr.length != operation.size() || !MGProvider.isBatchSuccessful(cpr)) {
				AppLogger.warn("SysMessageManager", "saveNotifyMessage failed.");
				return false;
			}
			return true;
		} catch (Exception e) {
			AppLogger.error("SysMessageManager", "saveNotifyMessage error", e);
		} finally {
			// The list is cleared whether the batch succeeded, failed or threw.
			operation.clear();
		}
		return false;
	}

}
