package cn.soldalix.groups.logic;

import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.logic.model.CompactInfoSource;

import java.util.ArrayList;

/**
 * The message screen's names for MessageDataHelper's fillers.
 */
public final class MessageExtrasLoader extends MessageDataHelper {

	/** Hears that a message's replies were filled. */
	public interface ReplyCallback extends ReplyListener {
	}

	/** Hears that a message's files were filled. */
	public interface CardCallback extends CardListener {
	}

	private MessageExtrasLoader() {
	}

	public static void loadReplies(Context context, Uri uri, String[] msgIds, String userId,
			ArrayList<CompactInfoSource> list, ReplyCallback callback) {
		loadReplies(context, uri, msgIds, userId, false, list, callback);
	}

	/**
	 * The newest replies of every message of the list.
	 */
	public static void loadLatestReplies(Context context, Uri uri, String userId, ArrayList<CompactInfoSource> list,
			boolean latestOnly, Object tag, ReplyCallback callback) {
		loadReplies(context, uri, idsOf(list), userId, latestOnly, list, callback);
	}

	/**
	 * Who liked the messages.
	 */
	public static void loadHwInfo(Context context, Uri uri, String[] msgIds, String userId, boolean all,
			ArrayList<CompactInfoSource> list, CardCallback callback) {
		loadForwards(context, uri, msgIds, userId, list);
	}

	/**
	 * Whether the user has read the messages.
	 */
	public static void loadTrInfo(Context context, Uri uri, String[] msgIds, String userId,
			ArrayList<CompactInfoSource> list) {
		loadReadStates(context, uri, msgIds, userId, list);
	}

	/**
	 * Unread notices of the messages (rows of the notice table not yet read) mark them unread.
	 */
	public static void loadNotices(Context context, Uri uri, String[] msgIds, String userId,
			ArrayList<CompactInfoSource> list) {
		loadUnreadNotices(context, uri, msgIds, userId, list);
	}

	public static void loadReplyDetails(Context context, Uri uri, String[] msgIds, String userId,
			ArrayList<CompactInfoSource> list) {
		loadReplyContents(context, uri, msgIds, userId, list);
	}
}
