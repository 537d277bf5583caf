package cn.soldalix.groups.logic;

import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.logic.model.CompactInfoSource;

import java.util.ArrayList;

/**
 * The message header's name for MessageDataHelper.loadCards.
 */
public final class MessageLogic extends MessageDataHelper {

	/** Hears that a message's files were filled. */
	public interface Callback extends CardListener {
	}

	private MessageLogic() {
	}

	public static void loadMessageExtras(Context context, Uri uri, String[] msgIds, String userId,
			ArrayList<CompactInfoSource> list, Callback callback) {
		loadCards(context, uri, msgIds, userId, list, callback);
	}
}
