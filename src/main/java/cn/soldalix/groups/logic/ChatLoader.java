/*
 * Gives the detail screen static fillers that each hand straight on to one MessageDataHelper
 * loader. That loader reads the stored rows of the given message ids for the user and sets them on
 * the matching entries of the list in place.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.logic.model.CompactInfoSource;

import java.util.ArrayList;

/**
 * The detail screen's names for MessageDataHelper's fillers.
 */
public final class ChatLoader extends MessageDataHelper {

	/** Hears that a message's files were filled. */
	public interface AttachmentListener extends CardListener {
	}

	/**
	 * Only the static fillers are used; no instance is made.
	 */
	private ChatLoader() {
	}

	public static void fillReplies(Context context, Uri uri, String[] msgIds, String userId,
			ArrayList<CompactInfoSource> list, ReplyListener listener) {
		// latestOnly is false, so each message gets all its replies oldest first, not only the
		// newest three.
		loadReplies(context, uri, msgIds, userId, false, list, listener);
	}

	public static void fillAttachments(Context context, Uri uri, String[] msgIds, String userId,
			ArrayList<CompactInfoSource> list, AttachmentListener listener) {
		// Each entry gets its files three ways: all of them, the photos alone and the audio
		// recordings alone.
		loadCards(context, uri, msgIds, userId, list, listener);
	}

	public static void fillLikes(Context context, Uri uri, String[] msgIds, String userId, boolean all,
			ArrayList<CompactInfoSource> list, Object tag) {
		loadForwards(context, uri, msgIds, userId, list);
	}

	/**
	 * Who liked each message of the list.
	 */
	public static void fillLikeUsers(Context context, Uri uri, String userId, ArrayList<CompactInfoSource> list,
			boolean all, Object tag, Object listener) {
		// Reads the like table at MessageService2.getLikeUri() rather than the given uri, for the
		// distinct message ids taken from the list itself.
		loadForwards(context, MessageService2.getLikeUri(), idsOf(list), userId, list);
	}

	public static void fillReadStates(Context context, Uri uri, String[] msgIds, String userId,
			ArrayList<CompactInfoSource> list) {
		// Every listed message is first set read, then those with a stored state-0 mark are set
		// unread again.
		loadReadStates(context, uri, msgIds, userId, list);
	}

	public static void loadExtras(Context context, Uri uri, String[] msgIds, String userId,
			ArrayList<CompactInfoSource> list) {
		// Each message's reply count becomes how many rows of the uri's table carry its id; a
		// message with no rows keeps its count.
		loadReplyContents(context, uri, msgIds, userId, list);
	}
}
