/*
 * Shows a group's images as a pull-to-refresh grid, split by year-month headers, and lets allowed
 * group types add images. Method a loads the newest page and method b loads the page before the
 * oldest image held. Both replies land in onMessageReceived, which merges them into images,
 * rebuilds the display list with insertDateHeaders and hands it to ImageGridAdapter. The adapter
 * draws MediaFile entries as square images and Calendar entries as disabled year/month headers.
 * Tapping an image opens a view-only viewer over every image. Picking or capturing images leads
 * into PublishMessage.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.MediaResp;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.AdapterOptimizedImageView;
import cn.soldalix.hn.yhqjyj.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pacakge: cn.soldalix.groups.ui.fragment
 */
public final class ImageGridFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.d {
	/**
	 * Factory method to create a new instance of this fragment.
	 * 
	 * @param args
	 *            Arguments
	 * @return A new instance of fragment ImageGridFragment.
	 * @see #onCreate
	 * @see #onCreateView
	 */
	public static ImageGridFragment newInstance(Bundle args) {
		ImageGridFragment f = new ImageGridFragment();
		f.setArguments(args);
		return f;
	}

	private String groupNumber;

	private String groupId;

	private String groupName;

	private String groupType;

	/**
	 * Only MediaFile objects, in server order; b reads its last element as the paging cursor, so
	 * headers are never added to this list.
	 */
	private ArrayList<MediaFile> images;

	/**
	 * The display list: the same images plus Calendar headers, and the list onItemClick maps grid
	 * positions against.
	 */
	private ArrayList imageItems;

	private MessageService2 dataManager;

	private PullToRefreshGridView gridView;

	private ImageGridAdapter adapter;
	
	private View emptyView;

	/**
	 * Set by a and b to the handle of their latest request.
	 */
	private RequestHandle loadTask;

	/**
	 * Inserts a Calendar header before the first item of each year-month.
	 */
	private static ArrayList insertDateHeaders(ArrayList mItems) {
		// A null or empty list is returned as is, with no headers.
		if (mItems == null || mItems.isEmpty()) {
			return mItems;
		}

		LinkedHashMap<Integer, Calendar> dateItems = null;

		int index = -1;
		String lastYearMonth = null;
		// The list is changed in place: null entries are removed here, so they never count toward
		// positions.
		Iterator it = mItems.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			if (o == null) {
				it.remove();
				continue;
			}
			// index tracks each element's position in the finished list, counting the headers that
			// will be inserted before it.
			index++;
			if (o instanceof MediaFile) {
				MediaFile f = (MediaFile) o;
				String date = f.getCreateTime();
				if (date != null && date.length() > 0) {
					int length = date.length();
					// Only the first seven characters of the create time are compared, so a
					// shorter string is compared whole.
					int l = Math.min(7, length);
					String yearMonth = date.substring(0, l);
					// The first dated item always gets a header. The Calendar comes from parsing
					// the full create time, so its day and time are those of that item.
					if (lastYearMonth == null) {
						Date d = DateUtils.parse(date);
						if (d != null) {
							Calendar ca = Calendar.getInstance();
							ca.setTime(d);
							if (dateItems == null) {
								dateItems = new LinkedHashMap<Integer, Calendar>();
							}
							dateItems.put(index, ca);
							// Moves past the header slot just reserved, so the current item's
							// position ends up one further on.
							index++;
						}
					} else if (lastYearMonth != null
							&& !lastYearMonth.equals(yearMonth)) {
						Date d = DateUtils.parse(date);
						if (d != null) {
							Calendar ca = Calendar.getInstance();
							ca.setTime(d);
							if (dateItems == null) {
								dateItems = new LinkedHashMap<Integer, Calendar>();
							}
							dateItems.put(index, ca);
							index++;
						}
					}
					// Set even when parsing fails, so a later item of the same prefix gets no
					// header either.
					lastYearMonth = yearMonth;
				}
			}
		}

		// Keys come out in ascending insertion order, and each already counts the headers before
		// it, so inserting in order lands each header at its key. Example: items A and B of one
		// month then C of the next give keys 0 and 3, and the result is [H1, A, B, H2, C].
		if (dateItems != null && !dateItems.isEmpty()) {
			Set<Map.Entry<Integer, Calendar>> entryies = dateItems.entrySet();
			for (Map.Entry<Integer, Calendar> entry : entryies) {
				Integer k = entry.getKey();
				Calendar ca = entry.getValue();
				mItems.add(k, ca);
			}
			dateItems.clear();
		}

		return mItems;
	}

	private static final class ImageHolder {
		public AdapterOptimizedImageView image;
	}

	private static final class DateHeaderHolder {
		public TextView year;
		public TextView month;
	}

	private final class ImageGridAdapter extends BaseAdapter {

		private Context context;

		private LayoutInflater inflater;

		private List items;

		public ImageGridAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		public void setItems(List items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// With no items set, the count is zero, so getItem and getView are never called.
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			Object o = getItem(position);
			// Type 1 is a Calendar header; everything else is type 0 and drawn as a MediaFile.
			return (o instanceof Calendar) ? 1 : 0;
		}

		@Override
		public boolean isEnabled(int position) {
			// Headers cannot be clicked, so onItemClick only sees image positions.
			return getItemViewType(position) == 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			switch (getItemViewType(position)) {
			case 0: {
				ImageHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.group_images_grid_image_item, parent,
							false);
					holder = new ImageHolder();
					convertView.setTag(holder);
					holder.image = (AdapterOptimizedImageView) convertView
							.findViewById(R.id.image);
					// A ratio of 1.0 keeps each cell square.
					holder.image.setRatio(1.0F);
				} else {
					holder = (ImageHolder) convertView.getTag();
				}
				MediaFile item = (MediaFile) getItem(position);
				if (item != null) {
					String pic = item.getPath();
					if (pic != null) {
						holder.image.loadImage(UrlBuilder.getFileUrl(pic));
					} else {
						holder.image.clearImage();
					}
				}
			}
				break;
			case 1: {
				DateHeaderHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.group_images_grid_date_item, parent,
							false);
					holder = new DateHeaderHolder();
					convertView.setTag(holder);
					holder.year = (TextView) convertView.findViewById(R.id.year);
					holder.month = (TextView) convertView
							.findViewById(R.id.month);
				} else {
					holder = (DateHeaderHolder) convertView.getTag();
				}
				Calendar item = (Calendar) getItem(position);
				if (item != null) {
					holder.year.setText(String.valueOf(item.get(Calendar.YEAR)));
					// Calendar.MONTH is zero-based, hence the +1 before formatting.
					holder.month.setText(context.getString(R.string.date_fmt_mm, item.get(Calendar.MONTH) + 1));
				}

			}
				break;
			}

			return convertView;
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.group_images, container, false);
	}

	@Override
	public void a() {
		// A time of 0 marks a first-page load; onMessageReceived reads it back from the request
		// params to decide whether to clear the stored images.
		this.loadTask = dataManager.loadGroupImages(groupId, groupNumber, 0L,
				new ResponseCallback(this));
	}

	@Override
	public void b() {
		Object last = null;
		// A null or empty images list throws here and is caught, leaving last null so no request
		// is made.
		try {
			last = images.get(images.size() - 1);
		} catch (Exception e) {
			// ignore
		}
		if (last instanceof MediaFile) {
			String date = ((MediaFile) last).getCreateTime();
			Date d = DateUtils.parse(date);
			// The oldest image's parsed create time, in milliseconds, is the cursor for the next
			// page; an unparsable time sends no request.
			if (d != null) {
				this.loadTask = dataManager.loadGroupImages(groupId, groupNumber,
						d.getTime(), new ResponseCallback(this));
			}
		}
	}

	@Override
	protected void onMessageReceived(TransportResponse response) {
		// super runs before the isAdded check, so it sees every reply even after the fragment is
		// detached.
		super.onMessageReceived(response);
		if (!isAdded()) {
			return;
		}

		ResponseHeader h = response.getHeader();
		int requestId = h.getRequestId();
		switch (requestId) {
		case 1025: {
			MediaResp resp = (MediaResp) response.getData();

			if (resp != null && resp.getCode() == 1) {
				MessageService2.PageParams params = (MessageService2.PageParams) h.getParams();
				List<MediaFile> items = resp.getFiles();
				// A time below 1 means a request from a, so the stored images are dropped and
				// replaced by this page.
				if (params.getTime() < 1 &&  images!= null) {
					images.clear();
				}
				// Defaults to the current display list, so an empty page keeps what is shown.
				ArrayList resultItems = imageItems;
				if (items != null && !items.isEmpty()) {
					if (this.images == null) {
						this.images = new ArrayList<MediaFile>();
					}
					this.images.addAll(items);
					// Headers are inserted into a copy so that images stays a list of MediaFile
					// objects only.
					ArrayList tempImages = new ArrayList();
					tempImages.addAll(this.images);
					resultItems = insertDateHeaders(tempImages);
				}
				// When a first-page reply is empty, resultItems and imageItems are the same list,
				// so clearing it leaves the grid and resultItems empty, and the empty view shows
				// below.
				if ((params.getTime() < 1 || (items != null && !items.isEmpty()))
						&& imageItems != null) {
					imageItems.clear();
				}
				imageItems = resultItems;
				// The adapter is created on the first successful reply and later only has its
				// items swapped.
				if (adapter == null) {
					adapter = new ImageGridAdapter(getActivity());
					adapter.setItems(resultItems);
					gridView.a(adapter);
				} else {
					adapter.setItems(resultItems);
					adapter.notifyDataSetChanged();
				}
				
				if(emptyView != null){
					if(resultItems == null || resultItems.isEmpty()){
						emptyView.setVisibility(View.VISIBLE);
					}else{
						emptyView.setVisibility(View.GONE);
					}
				}
			} else {
				UiHelper.showResponseError(this, getActivity(), response, 0);
			}

			if (gridView.e()) {
				gridView.i();
			}

			// Mode PULL_FROM_START is set while nothing is loaded and BOTH once images exist,
			// whether the reply succeeded or not.
			if (images == null || images.isEmpty()) {
				if (gridView.f() != PullToRefreshBase.Mode.PULL_FROM_START) {
					gridView.a(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else {
				if (gridView.f() != PullToRefreshBase.Mode.BOTH) {
					gridView.a(PullToRefreshBase.Mode.BOTH);
				}
			}

		}
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before a() issues the first request, whose ResponseCallback points back at this
		// fragment.
		ensureResultHandler();

		dataManager = MessageService2.getInstance(getActivity().getApplicationContext());
		a();
		gridView.g();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 0 matches the startActivityForResult call in onClick.
			case 0: {
					if (data != null) {
						// A captured photo is checked first and used only if its file exists;
						// otherwise the selected paths are used if any. Either way the paths go
						// into a new PublishMessage intent for this group.
						if (data.hasExtra("capture_path")) {
							String path = data
									.getStringExtra("capture_path");
							if (!StringUtils.isEmpty(path) && new File(path).exists()) {
								Intent intent = PublishMessage.buildIntent(
										getActivity(), groupId, groupNumber,
										groupName, groupType);
								PublishMessage.putImages(intent,
										new String[] { path });
								startActivity(intent);
							}
						} else if (data
								.hasExtra("selected_paths")) {
							String[] paths = data
									.getStringArrayExtra("selected_paths");
							if (paths != null && paths.length > 0) {
								Intent intent = PublishMessage.buildIntent(
										getActivity(), groupId, groupNumber,
										groupName, groupType);
								PublishMessage.putImages(intent, paths);
								startActivity(intent);
							}
						}
					}
			}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.add || id == R.id.title_right_img_btn) {
				Intent intent = SelectImages.createIntentWithPaths(getActivity(),
						null);
				SelectImages.enableCapture(intent);
				startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			groupId = args.getString("group_id");
			groupNumber = args.getString("group_number");
			groupName = args.getString("group_name");
			groupType = args.getString("group_type");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (images != null) {
			images.clear();
		}
		if (imageItems != null) {
			imageItems.clear();
		}
		adapter = null;
		if (loadTask != null) {
			RequestHandle task = loadTask;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid positions include header rows, so the tapped position is mapped to its index among
		// images only. Example: with [H1, A, B, H2, C], position 4 is C and gives index 2 of [A,
		// B, C]. Any exception is swallowed and nothing opens.
		if (imageItems != null && !imageItems.isEmpty()) {
			try {
				int index = 0;
				ArrayList<ViewImagesFragment.Image> images = new ArrayList<ViewImagesFragment.Image>();
				int i = -1;
				for (Object o : imageItems) {
					i++;
					if (o instanceof MediaFile) {
						ViewImagesFragment.Image image = new ViewImagesFragment.Image();
						MediaFile f = (MediaFile) o;
						image.setPath(f.getPath());
						images.add(image);
						if (i == position) {
							index = images.size() - 1;
						}
					}
				}
				Intent intent = ViewImages.createIntent(getActivity(), images, index);
				ViewImages.setViewOnly(intent, true);
				startActivity(intent);
			} catch (Exception e) {
			}
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiHelper.setBackButton(view, this);
		UiHelper.setTitle(this, R.string.group_images_title);
		if (this.groupName != null) {
			UiHelper.setSubTitle(this, this.groupName);
		}
		gridView = (PullToRefreshGridView) view.findViewById(R.id.grid);
		gridView.a((PullToRefreshBase.d) this);
		gridView.l();
		gridView.B();
		gridView.a(PullToRefreshBase.Mode.PULL_FROM_START);
		gridView.a((AdapterView.OnItemClickListener) this);
		// The add button and title add button are wired only for group types "1" and "2"; for
		// other types the add button is hidden and no right button is set.
		if ("1".equals(this.groupType)
				|| "2".equals(this.groupType)) {
			View addButton = view.findViewById(R.id.add);
			addButton.setOnClickListener(this);
			UiHelper.setRightButton(view, R.drawable.ic_add, this);
		} else {
			view.findViewById(R.id.add).setVisibility(View.GONE);
		}
		emptyView = view.findViewById(R.id.empty_view);
		if(emptyView != null){
			UiHelper.setEmptyIcon(emptyView, R.drawable.ico_pic);
			UiHelper.setEmptyText(emptyView, R.string.empty_image_text);
		}
	}

}
