/*
 * Lists one group's ratings for today and lets the user change one score at a time in a dialog.
 * onActivityCreated asks RatingLogic for today's ratings, and a reply of type 4865 fills the
 * header with the total and the adapter with the items. Tapping a row stores it in selectItem and
 * opens either a five-star dialog with half-star steps or a four-icon rank dialog; the ratingType
 * argument "star" picks the first. OK writes the score into selectItem and submits it, and a reply
 * of type 4867 hides the progress and requests the ratings again. The dialog, selected item,
 * rating bar, rank icons and chosen rank are fields set by onItemClick and read by onClick.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.ipipa.android.framework.ui.adapter.BaseListAdapter;
import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.logic.RatingLogic;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.logic.transport.data.RatingResp;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Date;

public final class RatingDialogFragment extends BaseFragment implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;

	private Dialog dialog;
	private String groupNumber;
	private RatingItem selectItem;
	private View headerItem;

	private String ratingType;

	private String groupName;


	public static RatingDialogFragment newInstance(Bundle args) {
		RatingDialogFragment f = new RatingDialogFragment();
		f.setArguments(args);
		return f;
	}
	private RatingListAdapter adapter;
	/**
	 * The rating type is copied into the adapter only when it is first created; onViewCreated
	 * calls this after onCreate has read the arguments, so the adapter gets the real value.
	 */
	private RatingListAdapter getAdapter() {
		if(adapter == null) {
			adapter = new RatingListAdapter(getActivity());
			adapter.setRatingType(ratingType);
		}
		return adapter;
	}

	/**
	 * 列表适配器
	 */
	public final class RatingListAdapter extends BaseListAdapter {
		/**
		 * Decides for every row whether a star bar or a rank icon is shown; set once from
		 * getAdapter.
		 */
		private String ratingType;
		public void setRatingType(String ratingType) {
			this.ratingType = ratingType;
		}
		/**
		 * 构造列表适配器
		 *
		 * @param context 上下文
		 */
		public RatingListAdapter(Context context) {
			super(context);
		}

		/**
		 * 返回新的列表项控件
		 *
		 * @return 列表项控件
		 */
		@Override
		public ListItemHolder createViewHolder() {
			return new RatingViewHolder();
		}

		/**
		 * 构造列表项
		 *
		 * @param holder 列表项控件
		 * @param parent 列表项容器
		 * @return 列表项子控件
		 */
		@Override
		public View newView(ListItemHolder holder, ViewGroup parent) {
			RatingViewHolder h = (RatingViewHolder) holder;
			View convertView = getInflater().inflate(R.layout.item_rating_bar, parent, false);
			h.keyText = (TextView) convertView.findViewById(R.id.key);
			h.valueText = (TextView) convertView.findViewById(R.id.value);
			h.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
			h.resultIcon = (ImageView) convertView.findViewById(R.id.result);
			h.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow);
			return convertView;
		}

		/**
		 * 绑定数据
		 *
		 * @param holder   列表项控件
		 * @param object   数据
		 * @param position 数据索引
		 */
		@Override
		public void bindView(ListItemHolder holder, Object object, int position) {
			RatingViewHolder h = (RatingViewHolder) holder;
			RatingItem item = (RatingItem) object;

			h.keyText.setText(StringUtils.emptyIfNull(item.getType()));

			String ratingName = item.getUserName();
			// If the creation time does not parse, desc stays null and the line shows the name
			// with an empty time.
			Date d = DateUtils.parse(item.getCreateTime());
			String desc = null;
			if (d != null) {
				desc = DateUtils.formatDateTime(d);
			}
			// Rows without a rater name hide the second line entirely.
			if (StringUtils.isEmpty(ratingName)) {
				h.valueText.setVisibility(View.GONE);
			} else {
				h.valueText.setVisibility(View.VISIBLE);
				// The adapter is an inner class, so it can use the fragment's getString for
				// formatting.
				h.valueText.setText(RatingDialogFragment.this.getString(R.string.rating_person_fmt, StringUtils.emptyIfNull(ratingName), StringUtils.emptyIfNull(desc)));
			}
			h.ratingBar.setRating(item.getScore());
			h.ratingBar.setTag(item);

				if ("star".equals(ratingType)) {
					h.ratingBar.setVisibility(View.VISIBLE);
					h.resultIcon.setVisibility(View.GONE);
					h.arrowIcon.setVisibility(View.GONE);
				} else {
					h.ratingBar.setVisibility(View.GONE);
					h.resultIcon.setVisibility(View.VISIBLE);
					h.arrowIcon.setVisibility(View.GONE);
					// Rank mode maps the score to an icon by thresholds: 4 and up is excellent, 3
					// fine, 2 medium, 1 bad. For example 3.5 shows the fine icon, and a score
					// below 1, such as 0, shows the arrow instead.
					float currentIndex = item.getScore();
					if (currentIndex >= 4) {
						h.resultIcon.setImageResource(R.drawable.ico_show_excellent);
					} else if (currentIndex >= 3) {
						h.resultIcon.setImageResource(R.drawable.ico_show_fine);
					} else if (currentIndex >= 2) {
						h.resultIcon.setImageResource(R.drawable.ico_show_medium);
					} else if (currentIndex >= 1) {
						h.resultIcon.setImageResource(R.drawable.ico_show_bad);
					} else {
						h.resultIcon.setVisibility(View.GONE);
						h.arrowIcon.setVisibility(View.VISIBLE);
					}

				}

		}

		public final class RatingViewHolder implements ListItemHolder {

			private TextView keyText;
			private TextView valueText;

			private RatingBar ratingBar;
			private ImageView resultIcon;
			private ImageView arrowIcon;
		}
	}

	/**
	 * 返回内容区域的View
	 *
	 * @param inflater  布局生成器
	 * @param container 父控件
	 */
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pref_sub_list_view, container, false);
	}

	/**
	 * 处理请求响应
	 *
	 * @param resp 请求响应
	 */
	@Override
	protected void onMessageReceived(TransportResponse resp) {
		super.onMessageReceived(resp);

		if (!isAdded()) {
			return;
		}

		switch (resp.getRequest().getType()) {
			case 4865: {
				RatingResp ratingResp = (RatingResp) resp.getData();
				if (ratingResp != null && ratingResp.getCode() == 1) {
					// A missing or empty total hides the header row; otherwise the header's key
					// text shows the total as sent.
					String total = ratingResp.getTotal();
					if (headerItem != null) {
						if (StringUtils.isEmpty(total)) {
							headerItem.setVisibility(View.GONE);
						} else {
							headerItem.setVisibility(View.VISIBLE);
							TextView t = (TextView) headerItem.findViewById(R.id.key);
							t.setText(total);
						}
					}
					RatingListAdapter ratingAdapter = getAdapter();
					ratingAdapter.setData(ratingResp.getRatings());
					ratingAdapter.notifyDataSetChanged();
				} else {
					UiHelper.showResponseError(this, getActivity(), resp, 0);
				}
			}
			break;
			case 4867:
				AvatarUploadResponse avatarResp = (AvatarUploadResponse) resp.getData();
				// Progress is dismissed before the code check, so it also closes on failure.
				dismissProgress();
				if (avatarResp != null && avatarResp.getCode() == 1) {
					ensureResultHandler();
					// After a successful submit the list is requested again, so the rows show the
					// stored scores.
					new RatingLogic(getActivity()).requestTodayRatings(groupNumber, new ResponseCallback(this));
				} else {
					UiHelper.showResponseError(this, getActivity(), resp, 0);
				}
				break;
			default:
				break;
		}

	}

	/**
	 * 初始化完成
	 *
	 * @param savedInstanceState 参数
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ensureResultHandler();
		new RatingLogic(getActivity()).requestTodayRatings(groupNumber, new ResponseCallback(this));

	}

	/**
	 * Icons of the open rank dialog in the order bad, medium, fine, excellent, so an icon's index
	 * is its tag minus 1.
	 */
	private ArrayList<ImageView> mComments;
	/**
	 * Rank chosen in the open rank dialog, from 1 to 4; null until an icon is tapped.
	 */
	private Integer commentIndex;

	/**
	 * 处理点击事件
	 *
	 * @param v 被点击的View
	 */
	@Override
	public void onClick(View v) {
		float userScore;
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {// 返回按钮
			getActivity().onBackPressed();
		} else if (id == R.id.ok) {
			// Star mode reads the dialog's bar; rank mode uses the tapped rank, or 0 when none was
			// tapped.
			if ("star".equals(ratingType)) {
				userScore = ratingBar.getRating();
			} else {
				userScore = commentIndex != null ? commentIndex : 0;
			}
			// The dialog closes before the score check, so a score of 0 only dismisses it and
			// submits nothing.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (userScore <= 0) {
				return;
			}
			// selectItem was taken from the list in onItemClick, and the list is redrawn right
			// after this.
			selectItem.setScore(userScore);

			ensureResultHandler();
			showProgress(getString(R.string.submitting_data), false);
			// Only the one edited item is submitted.
			ArrayList<RatingItem> items = new ArrayList<RatingItem>();
			items.add(selectItem);

			getAdapter().notifyDataSetChanged();
			new RatingLogic(getActivity()).submitClassRatings(items, new ResponseCallback(this));

		} else if (id == R.id.cancel) {

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

		}

	}

	/**
	 * 初始化，在所有控件生成之前进行。
	 *
	 * @param savedInstanceState 保存的信息
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// group_number drives the requests, group_name the title and ratingType the kind of
		// dialog.
		groupNumber = args.getString("group_number");
		groupName = args.getString("group_name");
		ratingType = args.getString("ratingType");

	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header added in onViewCreated, so taps at positions below the header
		// count are ignored.
		if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
			return;
		}
		selectItem = (RatingItem) parent.getItemAtPosition(position);
		if ("star".equals(ratingType)) {
			if (selectItem != null) {
				// Each tap builds a new Dialog and overwrites the field, so onClick acts on the
				// latest one.
				dialog = new Dialog(getActivity(), R.style.dialog);
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View view1 = inflater.inflate(R.layout.evaluate_course, null);

				((TextView) view1.findViewById(R.id.title)).setText(StringUtils.emptyIfNull(selectItem.getType()));

				// Kept in a field because onClick reads its rating when OK is pressed.
				ratingBar = (RatingBar) view1.findViewById(R.id.rating_bar);
				// Five stars in half steps allow scores from 0 to 5 in steps of 0.5, for example
				// 3.5.
				ratingBar.setNumStars(5);
				ratingBar.setStepSize(0.5f); //步长
				ratingBar.setRating(selectItem.getScore());
				ratingBar.setOnRatingBarChangeListener(new RatingBarChangeListener(this));

				view1.findViewById(R.id.cancel).setOnClickListener(this);
				view1.findViewById(R.id.ok).setOnClickListener(this);

				dialog.setContentView(view1);
				dialog.setOnDismissListener(this);
				dialog.show();
			}
		} else {
			if (selectItem != null) {
				dialog = new Dialog(getActivity(), R.style.dialog);
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View view1 = inflater.inflate(R.layout.rating_rank_dialog, null);

				((TextView) view1.findViewById(R.id.title)).setText(StringUtils.emptyIfNull(selectItem.getType()));

				ImageView excellent = (ImageView) view1.findViewById(R.id.excellent);//极优
				excellent.setOnClickListener(new RankClickListener());
				// Tags 4 down to 1 are the scores the icons stand for; RankClickListener copies
				// them into commentIndex.
				excellent.setTag(4);

				ImageView fine = (ImageView) view1.findViewById(R.id.fine);//优
				fine.setTag(3);
				fine.setOnClickListener(new RankClickListener());

				ImageView  medium = (ImageView) view1.findViewById(R.id.medium);//中
				medium.setTag(2);
				medium.setOnClickListener(new RankClickListener());

				ImageView bad = (ImageView) view1.findViewById(R.id.bad);//差
				bad.setTag(1);
				bad.setOnClickListener(new RankClickListener());

				mComments = new ArrayList<ImageView>();
				mComments.add(bad);
				mComments.add(medium);
				mComments.add(fine);
				mComments.add(excellent);

				// The current score is truncated to a rank to preselect an icon: 3.5 becomes 3 and
				// selects fine at index 2, while 0 gives index -1, which selects none.
				int rank = (int)selectItem.getScore();
				// Reset so that a choice from an earlier dialog is not submitted; pressing OK
				// without tapping an icon sends nothing.
				commentIndex = null;
				highlightRank(rank - 1);

				view1.findViewById(R.id.cancel).setOnClickListener(this);
				view1.findViewById(R.id.ok).setOnClickListener(this);

				dialog.setContentView(view1);
				dialog.setOnDismissListener(this);
				dialog.show();
			}
		}

	}

	
	/**
	 * Records the tapped icon's tag as the chosen rank and moves the highlight to it; for example,
	 * tag 2 selects index 1, medium.
	 */
	private final class RankClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			commentIndex = (Integer) v.getTag();
			if (mComments != null) {
				int index = commentIndex - 1;
				highlightRank(index);
			}
		}
	}

	/**
	 * Selects only the icon at index and deselects the rest. An index at or past the list size
	 * changes nothing, and a negative one deselects all.
	 */
	private void highlightRank(int index) {
		if (mComments != null) {
			int n = mComments.size();
			if (index < n) {
				ImageView icon;
				for (int i = 0; i < n; i++) {
					icon = mComments.get(i);
					if (icon != null) {
						if (index == i) {
							icon.setSelected(true);
						} else {
							icon.setSelected(false);
						}
					}
				}
			}

		}
	}
	/**
	 * Star bar of the open star dialog, read by onClick.
	 */
	private RatingBar ratingBar;
	/**
	 * 内容试图创建完成。所有控件都被创建才进行。
	 *
	 * @param view               内容试图
	 * @param savedInstanceState 保存的信息
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UiHelper.setTitle(this, StringUtils.emptyIfNull(groupName));

		UiHelper.setBackButton(view, this);
		UiHelper.setSubTitle(this, DateUtils.formatDate(new Date()));
		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Inflated against the list to get its layout params; the header stays hidden until a
		// total arrives.
		View header = inflater.inflate(R.layout.rating_header_view, listView, false);
		headerItem = header.findViewById(R.id.item);
		headerItem.setVisibility(View.GONE);
		// Added as a non-selectable header before setAdapter, the order older platform versions
		// require; it shifts row positions by one.
		listView.addHeaderView(header, listView, false);
		listView.setAdapter(getAdapter());

	}

}
