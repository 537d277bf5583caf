/*
 * Loads a group's message list through a content resolver on a background thread, then fills in
 * replies, details, forwards, quotes, reply contents, cards and type-specific data for the rows
 * found. queryMessages combines buildSelection, buildSelectionArgs and buildSortOrder, which
 * subclasses override together to change the filters, with getMessageUri, which they override to
 * query another URI. Results pass through deliverItems, which caches them for the next start. One
 * content observer watches five URIs and forces a reload on any change. Setters such as
 * setIncludeTypes, setAnchor and the listener setters are read in queryMessages, so they take
 * effect on the next load.
 */
package cn.soldalix.groups.logic.list;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.Loader;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageDataHelper;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.model.CompactInfoSource;

import java.util.ArrayList;

public class GroupMessageLoader extends AsyncDataLoader {

	private String tenantId;
	private String groupNo;
	private String userId;
	/**
	 * SearchMessageLoader also reads this field. The base selection ignores it whenever
	 * includeTypes is non-empty.
	 */
	protected String[] excludeTypes;
	private String[] includeTypes;
	private boolean loadDetail;
	private boolean loadReply;
	private boolean loadForward;
	private boolean loadQuote;
	private boolean loadAttachments;

	private boolean reverse;
	private String anchorId;
	/**
	 * The value -1 means no anchor, and the query keeps its 20-row limit. Any value of 0 or more
	 * removes the limit and adds cTime>=sinceTime to the selection.
	 */
	private long sinceTime = -1;
	private ArrayList<String> extraIds;

	/**
	 * Cursor reads in queryMessages use these positions, from msgId at 0 through iss at 28. A
	 * column added or moved here needs the matching index changed there.
	 */
	protected static final String[] PROJECTION = {
			"msgId",
			"fuId",
			"fun",
			"fua",
			"content",
			"cTime",
			"ls",
			"type",
			"title",
			"et",
			"ex",
			"tName",

			"readed",
			"rc",
			"lc",
			"gName",
			"gNo",
			"cId",
			"cName",

			"revC",
			"nScore",
			"bh",
			"fcId",

			"smName",
			"mType",
			"mJson",
			"status",
			"isP",
			"iss",

	};


	/**
	 * Arguments must come in the same order that buildSelection writes its placeholders: group,
	 * then each type, then the user id for the userId filter, then the user id again for the DMIds
	 * subquery. For example, includeTypes {a, b} gives [groupNo, a, b, userId, userId]. When both
	 * arrays are set, includeTypes wins, as it does in buildSelection.
	 */
	protected String[] buildSelectionArgs() {
		if ((includeTypes != null && includeTypes.length > 0)
				|| (excludeTypes != null && excludeTypes.length > 0)) {
			String[] args;
			if (includeTypes != null && includeTypes.length > 0) {
				args = new String[3 + includeTypes.length];
				args[0] = groupNo;
				System.arraycopy(includeTypes, 0, args, 1, includeTypes.length);
				args[args.length - 2] = userId;
				args[args.length - 1] = userId;
				return args;
			}
			if (excludeTypes != null && excludeTypes.length > 0) {
				args = new String[3 + excludeTypes.length];
				args[0] = groupNo;
				System.arraycopy(excludeTypes, 0, args, 1, excludeTypes.length);
				args[args.length - 2] = userId;
				args[args.length - 1] = userId;
				return args;
			}
		}
		// With no type filter there are only three placeholders.
		return new String[] { groupNo,userId,userId };
	}

	protected String buildSelection() {
		StringBuilder sb = new StringBuilder();
		sb.append("gNo").append("=?");

		if (includeTypes != null && includeTypes.length > 0) {
			sb.append(" AND ").append("type");
			// Build SQL
			DbSqlUtils.appendInClause(includeTypes.length, sb);
		} else if (excludeTypes != null && excludeTypes.length > 0) {
			// The parentheses keep the OR from escaping the AND chain. The IS NULL arm keeps
			// untyped rows, which a != or NOT IN test alone would drop, because SQL comparisons
			// with NULL are never true.
			sb.append(" AND (")
					.append("type");

			// A single excluded type uses != with one placeholder, the same count NOT IN would
			// need, so the argument count stays 3 plus the number of types.
			if (excludeTypes.length == 1) {
				sb.append("!=?");
			} else {
				sb.append(" NOT");
				// Build SQL
				DbSqlUtils.appendInClause(excludeTypes.length, sb);
			}

			sb.append(" OR ").append("type").append(" IS NULL");
			sb.append(")");
		}
		sb.append(" AND ").append("userId").append("=?");
		// Rows with status d or h are never returned, and neither are ids listed in DMIds for this
		// user.
		sb.append(" AND ").append("status").append(" NOT IN ('d','h')");
		sb.append(" AND ").append("msgId").append(" NOT IN ").append("(").append("SELECT ").append("msgId").append(" FROM ").append("DMIds").append(" WHERE userId=?").append(")");
		return sb.toString();
	}

	/**
	 * With an anchor, the rows are bounded by time instead, so every message since then comes
	 * back; without one, only the 20 newest do. Rows with equal times fall back to msgId so the
	 * order is stable.
	 */
	protected String buildSortOrder(long sinceTime) {
		if (sinceTime > -1)
			return "cTime DESC,msgId DESC";
		return "cTime DESC,msgId DESC LIMIT 20";

	}

	public final void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public final void setAnchor(String anchorId, long sinceTime) {
		this.anchorId = anchorId;
		this.sinceTime = sinceTime;
	}

	public final void setExcludeTypes(String[] excludeTypes) {
		this.excludeTypes = excludeTypes;
	}

	public final void setIncludeTypes(String[] includeTypes) {
		this.includeTypes = includeTypes;
	}

	public final void setExtraIds(ArrayList<String> extraIds) {
		this.extraIds = extraIds;
	}

	/**
	 * The four flags choose which enrichment passes queryMessages runs once base rows exist.
	 */
	public GroupMessageLoader(Context context, String tenantId, String groupNo, String userId, boolean loadDetail, boolean loadReply, boolean loadForward, boolean loadQuote) {
		super(context);
		this.tenantId = tenantId;
		this.groupNo = groupNo;
		this.userId = userId;
		this.loadDetail = loadDetail;
		this.loadReply = loadReply;
		this.loadForward = loadForward;
		this.loadQuote = loadQuote;

		// There is no setter for this flag, so loadReplyContents runs whenever general ids exist.
		this.loadAttachments = true;

		// These URIs are queried during enrichment and are also watched by the observer in
		// onStartLoading.
		this.messageUri = MessageService2.getMessageUri(groupNo);
		this.inboxUri = MessageService2.attachmentUri();
		this.outboxUri = MessageService2.getReplyUri();
		this.sentUri = MessageService2.getLikeUri();

		// Throttle updates to 200ms to avoid refreshing the list too frequently
		setUpdateThrottle(200);
	}

	protected final String getGroupNo() {
		return groupNo;
	}
	protected final String getUserId() {
		return userId;
	}

	public final void setResults(ArrayList<CompactInfoSource> results) {
		this.results = results;
	}

	protected Uri getMessageUri() {
		return messageUri;
	}

	/**
	 * This is public so that subclass deliverResult overrides, and other callers, feed a list
	 * through the same reset check and cache.
	 */
	public final void deliverItems(ArrayList<CompactInfoSource> data) {
		if (isReset()) {
			// An async query came in while the loader is stopped
			if (data != null) {
				data.clear();
			}
			return;
		}
		results = data;

		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {

		// cache有数据，先交付数据
		if (results != null) {
			deliverItems(results);
		}

		// One observer object is shared by all the registrations, so the single unregister in
		// onReset stops every one of them. In subclasses, getMessageUri returns the overriding
		// URI, so that is the URI watched.
		if (observer == null) {
			observer = new Loader.ForceLoadContentObserver();
			ContentResolver r = getContext().getContentResolver();
			// 监听数据变化
			r.registerContentObserver(DbTables.CardsProvider.CONTENT_URI, true, observer);
			r.registerContentObserver(getMessageUri(),true,observer);
			r.registerContentObserver(outboxUri, true, observer);
			r.registerContentObserver(inboxUri, true, observer);
			r.registerContentObserver(sentUri, true, observer);
		}

		// takeContentChanged also consumes a rolled-back change, so a load cancelled before it
		// finished is run again on the next start.
		if (takeContentChanged() || results == null) {
			forceLoad();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void deliverResult(Object data) {
		deliverItems((ArrayList<CompactInfoSource> )data);
	}

	/**
	 * Runs on the loader's background thread. The base rows come from one query. Every later step
	 * fills in the same CompactInfoSource objects in list, matched by message id.
	 */
	public final ArrayList<CompactInfoSource> queryMessages() {
        final ContentResolver resolver = getContext().getContentResolver();
        Cursor c = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

		SystemClock.uptimeMillis();
		ArrayList<CompactInfoSource> list = new ArrayList<CompactInfoSource>();

		ArrayList<String> ids = null;
		ArrayList<String> ids1034 = null;
		ArrayList<String> ids1031 = null;
		ArrayList<String> ids1040 = null;

        try {
			// The cTime bound is appended last, so its argument goes after all the arguments from
			// buildSelectionArgs, including those of a subclass.
			if (sinceTime > -1) {
				final String beforeSelection = " AND cTime>=?";
				selection = buildSelection() + beforeSelection;
				String[] sa = buildSelectionArgs();
				selectionArgs = new String[sa.length + 1];
				System.arraycopy(sa, 0, selectionArgs, 0, sa.length);
				selectionArgs[selectionArgs.length - 1] = String
						.valueOf(sinceTime);
				sortOrder = buildSortOrder(sinceTime);
				c = resolver.query(getMessageUri(), PROJECTION, selection,
						selectionArgs, sortOrder);
			} else {
				selection = buildSelection();
				selectionArgs = buildSelectionArgs();
				sortOrder = buildSortOrder(sinceTime);
				c = resolver.query(getMessageUri(), PROJECTION, selection, selectionArgs,
						sortOrder);
			}

            // The id lists are created only when rows exist. Otherwise they stay null, every
            // enrichment step below is skipped, and an empty list is returned.
            if (DbSqlUtils.getCount(c) > 0) {
				CompactInfoSource info;

				ids = new ArrayList<String>();
				ids1034 = new ArrayList<String>();
				ids1031 = new ArrayList<String>();
				ids1040 = new ArrayList<String>();

				while (c.moveToNext()) {
					info = new CompactInfoSource();
					list.add(info);
					String msgId = c.getString(0);
					info.setMsgId(msgId);
					info.setFromUserId(c.getString(1));
					info.setFromUserName(c.getString(2));
					info.setFromUserAvatar(c.getString(3));
					info.setContent(c.getString(4));
					info.setCreateTime(c.getLong(5));
					info.setLs(c.getInt(6));
					String mt = c.getString(7);
					info.setType(mt);
					info.setTitle(c.getString(8));
					info.setExtraType(c.getString(9));
					info.setExtra(c.getString(10));
					info.setTName(c.getString(11));
					info.setReaded(c.getInt(12));
					info.setReadCount(c.getInt(13));
					info.setLikeCount(c.getInt(14));
					info.setGroupName(c.getString(15));
					info.setGroupNo(c.getString(16));
					info.setCId(c.getString(17));
					info.setCName(c.getString(18));
					info.setRevC(Integer.valueOf(c.getInt(19)));
					info.setNotificationScore(c.getString(20));
					info.setBusinessHint(c.getString(21));
					info.setFeedbackCId(c.getString(22));
					info.setSendMessageName(c.getString(23));
					info.setMessageType(c.getString(24));
					info.setMessageJson(c.getString(25));
					info.setStatus(c.getString(26));
					info.setIsPrint(c.getString(27));
					info.setImageShowStyle(c.getInt(28));

					// type 1040 goes to both lists; 1034 and 1031 only to their own
					if("1040".equals(mt)) {
						ids1040.add(msgId);
					} else if("1034".equals(mt)) {
						ids1034.add(msgId);
						continue;
					} else if("1031".equals(mt)) {
						ids1031.add(msgId);
						continue;
					}
					// Every type except 1034 and 1031 reaches this line, so the general enrichment
					// below covers 1040 rows as well as all other types.
					ids.add(msgId);
                }
            }
        } finally {
        	DbSqlUtils.closeCursor(c);
        }

        // Each helper receives the whole list and the same id array. A listener is still null if
        // its setter was never called.
        if (ids != null && !ids.isEmpty()) {
			Context context = this.getContext();
        	String[] idArray = ids.toArray(new String[ids.size()]);
            if (loadReply) {
            	MessageDataHelper.loadReplies(context, this.outboxUri, idArray, this.userId, false, list, this.extraListener);
            }

            if (loadDetail) {
            	MessageDataHelper.loadDetails(context, this.inboxUri, this.userId, list, false, this.fileListener, extraIds);
            }

            if (loadForward) {
            	MessageDataHelper.loadForwards(context, this.sentUri, idArray, this.userId, list);
            }

			if (loadQuote) {
				MessageDataHelper.loadQuotes(context, this.inboxUri, idArray, this.userId, list, this.fileListener);
			}

			if (loadAttachments) {
				MessageDataHelper.loadReplyContents(context, DbTables.ReplyTable.CONTENT_URI, idArray, userId, list);
			}
			// Cards load on every pass that has general ids, whatever the flags are set to.
			MessageDataHelper.loadCards(context, DbTables.CardsProvider.CONTENT_URI, idArray, userId, list, listener);

            ids.clear();
        }

		if(ids1034 != null && !ids1034.isEmpty()) {
			String[] rids = ids1034.toArray(new String[ids1034.size()]);
			MessageDataHelper.loadType1034Details(getContext(), getMessageUri(), rids, userId, list);
		}

		if(ids1031 != null && !ids1031.isEmpty()) {
			String[] rids = ids1031.toArray(new String[ids1031.size()]);
			MessageDataHelper.loadType1034Details(getContext(), getMessageUri(), rids, userId, list);
		}

		// Rows of type 1040 get two extra passes: contents from the message table, then details
		// from the loader's message URI.
		if(ids1040 != null && !ids1040.isEmpty()) {
			String[] rids = ids1040.toArray(new String[ids1040.size()]);
			MessageDataHelper.loadType1040Contents(getContext(), DbTables.MessageTable.CONTENT_URI, rids, userId, list);
			MessageDataHelper.loadType1040Details(getContext(), getMessageUri(), rids, userId, list);
		}

		return list;
	}

	@Override
	public Object loadInBackground() {
		return queryMessages();
	}

	@Override
	protected void onStopLoading() {
		super.onStopLoading();
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();

		if (observer != null) {
			getContext().getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}

		stopLoading();

		if (results != null) {
			results.clear();
		}
		results = null;
	}

	@Override
	public void rollbackContentChanged() {
		super.rollbackContentChanged();
		pendingChange = true;
	}

	@Override
	public boolean takeContentChanged() {
		// The superclass flag is always consumed too, so a rolled-back change is reported once.
		boolean changed = super.takeContentChanged() | pendingChange;
		pendingChange = false;
		return changed;
	}

	/**
	 * Searches one sender's messages in a group, optionally by content, against a URI the caller
	 * supplies. Its selection and arguments replace the base pair entirely, so includeTypes has no
	 * effect here.
	 */
	public static final class SearchMessageLoader extends GroupMessageLoader {
		private String searchText;
		private String fuId;
		private Uri customUri;

		public SearchMessageLoader(Context context, String tenantId, String groupNo, String userId, boolean loadDetail, boolean loadReply, boolean loadForward, boolean loadQuote, String fuId, Uri uri) {
			super(context, tenantId, groupNo, userId, loadDetail, loadReply, loadForward, loadQuote);
			this.fuId = fuId;
			this.customUri = uri;
		}

		public final void setSearchText(String searchText) {
			this.searchText = searchText;
		}

		@Override
		protected final Uri getMessageUri() {
			return customUri;
		}

		@Override
		protected final String buildSelection() {
			StringBuilder sb = new StringBuilder();

			// Both forms put the same fixed placeholders before any type filter: group, sender,
			// the optional LIKE pattern, user, and the user again for DMIds.
			if (StringUtils.isEmpty(searchText)) {
				sb.append("gNo=? AND fuId=? AND userId=? AND status NOT IN ('d','h') AND msgId NOT IN (SELECT msgId FROM DMIds WHERE userId=?)");
			} else {
				sb.append("gNo=? AND fuId=? AND content LIKE ? AND userId=? AND status NOT IN ('d','h') AND msgId NOT IN (SELECT msgId FROM DMIds WHERE userId=?)");
			}

			if (excludeTypes != null && excludeTypes.length > 0) {
				sb.append(" AND (")
						.append("type");
				if (excludeTypes.length == 1) {
					sb.append("!=?");
				} else {
					sb.append(" NOT");
					// Build SQL
					DbSqlUtils.appendInClause(excludeTypes.length, sb);
				}
				sb.append(" OR ").append("type").append(" IS NULL");
				sb.append(")");
			}
			return sb.toString();
		}

		@Override
		protected final String[] buildSelectionArgs() {
			final String[] selectionArgs;
			// The argument layout follows buildSelection, so the excluded types come last here,
			// unlike in the base class. For example, with search text set and two excluded types
			// there are 7 arguments: the LIKE pattern at index 2 and the types at 5 and 6.
			if (excludeTypes != null && excludeTypes.length > 0) {
				if (StringUtils.isEmpty(searchText)) {
					selectionArgs = new String[4 + excludeTypes.length];
					selectionArgs[0] = getGroupNo();
					selectionArgs[1] = fuId;
					selectionArgs[2] = getUserId();
					selectionArgs[3] = getUserId();
					System.arraycopy(excludeTypes, 0, selectionArgs, 4,
							excludeTypes.length);
				} else {
					selectionArgs = new String[5 + excludeTypes.length];
					selectionArgs[0] = getGroupNo();
					selectionArgs[1] = fuId;
					selectionArgs[2] = DbSqlUtils.toLikePattern(searchText);
					selectionArgs[3] = getUserId();
					selectionArgs[4] = getUserId();
					System.arraycopy(excludeTypes, 0, selectionArgs, 5,
							excludeTypes.length);
				}
			} else if (StringUtils.isEmpty(searchText)) {
				selectionArgs = new String[]{getGroupNo(),fuId,getUserId(),getUserId()};
			} else {
				selectionArgs = new String[]{getGroupNo(),fuId,DbSqlUtils.toLikePattern(searchText),getUserId(),getUserId()};
			}
			return selectionArgs;
		}

		@Override
		public final Object loadInBackground() {
			return super.queryMessages();
		}

		@SuppressWarnings("unchecked")
		@Override
		public final void deliverResult(Object data) {
			super.deliverItems((ArrayList<CompactInfoSource>) data);
		}
	}


	/**
	 * Lists a user's messages from a URI the caller supplies, with no group filter. The four
	 * enrichment flags are off, so only reply contents, cards and the type-specific passes can
	 * run.
	 */
	public static final class UserMessageLoader extends GroupMessageLoader {

		private Uri customUri;

		public UserMessageLoader(Context context, String tenantId, String groupNo, String userId, Uri uri) {
			super(context, tenantId, groupNo, userId, false, false, false, false);
			this.customUri = uri;
		}

		@Override
		protected final Uri getMessageUri() {
			return customUri;
		}

		@Override
		protected final String buildSelection() {
			// There is one placeholder, matched by buildSelectionArgs; an anchor would add
			// cTime>=? after it.
			return "userId=? AND status NOT IN ('d','h')";
		}

		@Override
		protected final String[] buildSelectionArgs() {
			return new String[] { getUserId() };
		}

		@Override
		public final Object loadInBackground() {
			return super.queryMessages();
		}

		@SuppressWarnings("unchecked")
		@Override
		public final void deliverResult(Object data) {
			super.deliverItems((ArrayList<CompactInfoSource>) data);
		}
	}

	/**
	 * A sortable loader fixed to one message type within a group. Its three placeholders are
	 * group, type and user, and its selection has no DMIds exclusion, unlike the base selection.
	 */
	public static final class TypedMessageLoader extends SortableMessageLoader {

		public TypedMessageLoader(Context context, String tenantId, String groupNo, String userId, boolean loadDetail, boolean loadReply, boolean loadForward, boolean loadQuote, Uri uri) {
			super(context, tenantId, groupNo, userId, loadDetail, loadReply, loadForward, loadQuote, uri);
		}

		@Override
		protected final String buildSelection() {
			return "gNo=? AND type=? AND userId=? AND status NOT IN ('d','h')";
		}

		@Override
		protected final String[] buildSelectionArgs() {
			return new String[] { getGroupNo(), "1019", getUserId() };
		}
	}

	/**
	 * Queries a URI the caller supplies. After enableLcSort is called, it orders by the lc column,
	 * which is read into the like count, ahead of creation time.
	 */
	public static class SortableMessageLoader extends GroupMessageLoader {

		private Uri customUri;

		public SortableMessageLoader(Context context, String tenantId, String groupNo, String userId, boolean loadDetail, boolean loadReply, boolean loadForward, boolean loadQuote, Uri uri) {
			super(context, tenantId, groupNo, userId, loadDetail, loadReply, loadForward, loadQuote);
			this.customUri = uri;
		}

		private boolean lcSort;

		@Override
		protected final String buildSortOrder(long sinceTime) {
			if (!lcSort) {
				return super.buildSortOrder(sinceTime);
			}

			if (sinceTime > -1)
				return "lc DESC,cTime DESC,msgId DESC";
			return "lc DESC, cTime DESC,msgId DESC LIMIT 20";
		}

		@Override
		protected final Uri getMessageUri() {
			return customUri;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void deliverResult(Object data) {
			super.deliverItems((ArrayList<CompactInfoSource>) data);
		}

		/**
		 * The new order applies only to loads started after this call.
		 */
		public final void enableLcSort() {
			this.lcSort = true;
		}

		@Override
		public Object loadInBackground() {
			return super.queryMessages();
		}
	}

	private MessageDataHelper.CardListener listener;
	public final void setListener(MessageDataHelper.CardListener listener) {
		this.listener = listener;
	}

	private MessageDataHelper.ReplyListener extraListener;
	public final void setExtraListener(MessageDataHelper.ReplyListener listener) {
		this.extraListener = listener;
	}

	private MessageDataHelper.DetailListener fileListener;
	public final void setFileListener(MessageDataHelper.DetailListener listener) {
		this.fileListener = listener;
	}

	// -------------------------- private members ---------------------------
	private ArrayList<CompactInfoSource> results;
	/**
	 * Set by rollbackContentChanged and cleared in takeContentChanged.
	 */
	private boolean pendingChange;
	private Loader<ArrayList<CompactInfoSource>>.ForceLoadContentObserver observer;
	private Uri messageUri;
	private Uri outboxUri;
	private Uri inboxUri;
	private Uri sentUri;
}
