/*
 * Shows a group's evaluation results as one list of web-page rows and summary rows.
 * onActivityCreated first shows any cached EvaluateResult for the user and group, then sends a
 * fresh request whose reply is handled in onMessageReceived. Both paths flatten the result into
 * one list (an optional subtitle row, then links, then summaries) and pass it to the adapter. The
 * adapter loads each web row's page through a Handler after 200 ms, and ResultMessageCallback
 * records each loaded WebView so onDestroyView can destroy it. Tapping a convert button or an
 * enabled summary row opens another screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupRequestTask;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.EvaluateResult;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.EvaluateConvert;
import cn.soldalix.groups.ui.MedalCollege;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;
import java.util.List;

public class EvaluationResultFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * 联系人ID
	 */
	private String contactId;

	/**
	 * 副标题
	 */
	private String subTitle;
	private String groupId;
	private String groupNumber;
	private String groupName;

	private ListView listView;
	/**
	 * Created lazily by getAdapter and then kept, so the ListView, showResults and releaseWebViews
	 * in onDestroyView all use the same instance.
	 */
	public EvaluationResultAdapter adapter;

	/**
	 * May be null if the layout has no empty_view; showResults checks before toggling it.
	 */
	private View emptyView;

	public static EvaluationResultFragment newInstance(Bundle bundle) {
		EvaluationResultFragment f = new EvaluationResultFragment();
		f.setArguments(bundle);
		return f;
	}

	/**
	 * 显示评价列表
	 */
	private void showResults(List results) {
		EvaluationResultAdapter adapter = getAdapter();
		adapter.setItems(results);
		adapter.notifyDataSetChanged();

		if (emptyView != null) {
			if (results == null || results.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Needs the fragment attached on first call because it uses getActivity(). The fragment is
	 * passed as the click listener, so the rows' convert buttons route to onClick.
	 */
	private EvaluationResultAdapter getAdapter() {
		if (adapter == null) {
			adapter = new EvaluationResultAdapter(getActivity(), this);
		}
		return adapter;
	}

	@Override
	protected final View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pref_sub_list_view, container, false);
	}

	protected String getTitle() {
		return getString(R.string.evaluation_result);
	}

	@Override
	protected final void onMessageReceived(TransportResponse response) {
		super.onMessageReceived(response);
		// Replies can arrive after the fragment is detached, and getActivity() below would then be
		// null.
		if (!isAdded())
			return;
		switch (response.getRequestInfo().getRequestId()) {
		case 4608:
			EvaluateResult result = (EvaluateResult) response.getData();
			// A code other than 1 counts as a failure: the error is shown and the current list,
			// possibly from cache, stays.
			if (result == null || result.getCode() != 1) {
				UiHelper.showResponseError(this, getActivity(), response, 0);
				return;
			}
			List<EvaluateResult.EvaluateLink> links = result.getLinks();
			List<EvaluateResult.EvaluateSummary> summaries = result.getSummaries();
			// The order fixes the row layout. With a subtitle, 2 links and 3 summaries there are 6
			// items: positions 0–2 are web rows (type 0) and 3–5 are summary rows (type 1). The
			// subtitle becomes an EvaluateLink with only its subtitle set, so it renders as an
			// HTML text page.
			List items = new ArrayList();
			String subTitle = result.getSubTitle();
			if (!StringUtils.isEmpty(subTitle)) {
				EvaluateResult.EvaluateLink link = new EvaluateResult.EvaluateLink();
				link.setSubTitle(subTitle);
				items.add(link);
			}
			if (links != null && !links.isEmpty()) {
				items.addAll(links);
			}

			if (summaries != null && !summaries.isEmpty()) {
				items.addAll(summaries);
			}
			showResults(items);
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		UserInfo account = UserInfo.getInstance();
		// The cache key combines the user id and group number, and the same user id is passed to
		// readCache.
		String gid = GroupRequestTask.getCacheKey(account.getUserId(), groupNumber);
		EvaluateResult result;
		result = CacheHelper.readCache(getActivity(), account.getUserId(), gid,
				EvaluateResult.class);
		// A cached result is shown only if its code is 1. The network request below is sent either
		// way, and its reply replaces the cached list.
		if (result != null && result.getCode() == 1) {
			List<EvaluateResult.EvaluateLink> links = result.getLinks();
			List<EvaluateResult.EvaluateSummary> summaries = result.getSummaries();
			List items = new ArrayList();
			String subTitle = result.getSubTitle();
			if (!StringUtils.isEmpty(subTitle)) {
				EvaluateResult.EvaluateLink link = new EvaluateResult.EvaluateLink();
				link.setSubTitle(subTitle);
				items.add(link);
			}
			if (links != null && !links.isEmpty()) {
				items.addAll(links);
			}

			if (summaries != null && !summaries.isEmpty()) {
				items.addAll(summaries);
			}
			showResults(items);
		}
		ensureResultHandler();
		GroupRequestTask task = new GroupRequestTask(getActivity());
		// The reply comes back to this fragment through the ResponseCallback, and
		// onMessageReceived rebuilds the list from it.
		task.requestEvaluateResult(account.getUserId(), groupNumber, new ResponseCallback(this));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.evaluate_covert) {
			// The tag is the row's EvaluateLink, set when the row was bound. The subtitle row has
			// no id, so this check skips it.
			EvaluateResult.EvaluateLink link = (EvaluateResult.EvaluateLink) v.getTag();
			if (link != null && link.getId() != null) {
				String type = String.valueOf(link.getId());
				startActivity(EvaluateConvert.newIntent(getActivity(),
						type, link.getName(), groupId, groupNumber));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		contactId = data.getString("contact_id");
		subTitle = data.getString("sub_title");
		groupId = data.getString("group_id");
		groupNumber = data.getString("group_number");
		groupName = data.getString("group_name");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Destroys the WebViews that the adapter's delayed loads recorded, since they outlive the
		// list rows.
		getAdapter().releaseWebViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks on header rows are ignored. With one header, position 0 gives 0 - 1 = -1 and
		// returns. Parents that are not a ListView always pass.
		boolean notHeader = !(parent instanceof ListView)
				|| (position - ((ListView) parent).getHeaderViewsCount() >= 0);
		if (!notHeader) {
			return;
		}
		// Only summary rows are enabled (see isEnabled), so the cast here expects a summary.
		// Status "1" is the same condition that shows the row's arrow.
		EvaluateResult.EvaluateSummary summary = (EvaluateResult.EvaluateSummary) parent
				.getItemAtPosition(position);
		if (summary != null && summary.getId() != null
				&& String.valueOf(1).equals(summary.getStatus())) {
			openMedalCollege(groupNumber, summary);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiHelper.setTitle(this, getTitle());
		UiHelper.setBackButton(view, this);
		UiHelper.setSubTitle(this, StringUtils.nullToEmpty(groupName));

		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setAdapter(getAdapter());

		emptyView = view.findViewById(R.id.empty_view);
		if (emptyView != null) {
			UiHelper.setEmptyIcon(emptyView, R.drawable.ico_evaluation);
			UiHelper.setEmptyText(emptyView, R.string.empty_evaluate_title);
		}
	}

	/**
	 * The MedalCollege screen gets the summary id as a string, the summary name and the fragment's
	 * groupNumber field.
	 */
	protected void openMedalCollege(String groupNumber,
			EvaluateResult.EvaluateSummary summary) {
		startActivity(MedalCollege.newIntent(getActivity(),
				String.valueOf(summary.getId()), summary.getName(), this.groupNumber));
	}

	/**
	 * Two row types: type 0 holds an EvaluateLink and shows a WebView with a convert button; type
	 * 1 holds an EvaluateSummary and shows text and icons. Only type 1 rows are clickable.
	 */
	public final class EvaluationResultAdapter extends BaseListAdapter {
		private Handler handler;
		private LayoutInflater inflater;
		private View.OnClickListener clickListener;
		private List items;
		private Context context;
		/**
		 * Package-private so ResultMessageCallback can fill it; it stays null until the first page
		 * load.
		 */
		ArrayList<MGWebView> webViews;

		public EvaluationResultAdapter(Context context,
				View.OnClickListener listener) {
			// The Handler binds to the looper of the thread that builds the adapter, which is the
			// UI thread via getAdapter. Its messages go to ResultMessageCallback.
			this.handler = new Handler(new ResultMessageCallback(this));
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.clickListener = listener;
		}

		/**
		 * The list is filled only by ResultMessageCallback, so WebViews whose delayed load has not
		 * yet run are not included.
		 */
		public final void releaseWebViews() {
			if (webViews != null && !webViews.isEmpty()) {
				for (MGWebView webView : webViews) {
					webView.clearCache(true);
					webView.clearHistory();
					webView.destroy();
					webView.destroyDrawingCache();
				}
			}
		}

		public final void setItems(List items) {
			this.items = items;
		}

		@Override
		public final int getCount() {
			return this.items == null ? 0 : this.items.size();
		}

		@Override
		public final Object getItem(int position) {
			return this.items == null ? null : this.items.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final int getItemViewType(int position) {
			// Anything that is not an EvaluateSummary, including the subtitle row, is type 0.
			// Values must stay below getViewTypeCount().
			return (getItem(position) instanceof EvaluateResult.EvaluateSummary) ? 1
					: 0;
		}

		@Override
		public final int getViewTypeCount() {
			return 2;
		}

		@Override
		public final View getItemView(int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			switch (getItemViewType(position)) {
			case 0:
				// The WebView is set up only when a new view is inflated; recycled views reuse the
				// holder and its configured WebView.
				if (convertView == null) {
					view = inflater.inflate(R.layout.evaluate_webview,
							parent, false);
					WebViewHolder h = new WebViewHolder();
					h.webView = (MGWebView) view.findViewById(R.id.webview);
					h.webView
							.setWebViewClient(new EvaluationWebClient());

					WebSettings settings = h.webView.getSettings();
					settings.setJavaScriptEnabled(true);
					settings.setSupportZoom(true);
					settings.setBuiltInZoomControls(true);
					settings.setUseWideViewPort(true);
					settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
					settings.setLoadWithOverviewMode(true);
					// With no cache, every delayed load fetches the page fresh.
					settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

					h.button = (Button) view
							.findViewById(R.id.evaluate_covert);
					if (clickListener != null) {
						h.button.setOnClickListener(clickListener);
					}
					view.setTag(h);
				}
				WebViewHolder h = (WebViewHolder) view.getTag();
				EvaluateResult.EvaluateLink link = (EvaluateResult.EvaluateLink) getItem(position);
				LoadItem item = new LoadItem();
				item.setWebView(h.webView);
				// The subtitle is HTML-escaped and then URI-encoded into a data URL, so it shows
				// as literal text. For example "a<b" becomes "a&lt;b" and then "a%26lt%3Bb".
				if (!StringUtils.isEmpty(link.getSubTitle())) {
					item.setUrl("data:text/html;charset=utf-8,"
							+ Uri.encode(TextUtils.htmlEncode(link.getSubTitle())));
				} else {
					item.setUrl(link.getUrl());
				}
				// 延迟加载网页
				Message message = new Message();
				message.what = 1;
				message.obj = item;
				handler.sendMessageDelayed(message, 200);
				// onClick reads this tag. The button is hidden when the link has no id, as for the
				// subtitle row.
				h.button.setTag(link);
				if (StringUtils.isEmpty(link.getId())) {
					h.button.setVisibility(View.GONE);
				} else {
					h.button.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				if (convertView == null) {
					view = inflater.inflate(
							R.layout.evaluate_summary_item, parent, false);
					SummaryViewHolder h1 = new SummaryViewHolder();
					h1.key = (TextView) view.findViewById(R.id.key);
					h1.value = (TextView) view.findViewById(R.id.value);
					h1.arrowView = (ImageView) view.findViewById(R.id.arrow);
					h1.numberView = (TextView) view.findViewById(R.id.number);
					h1.iconView = (ImageView) view.findViewById(R.id.icon);
					view.setTag(h1);
				}
				SummaryViewHolder h1 = (SummaryViewHolder) view.getTag();
				EvaluateResult.EvaluateSummary summary = (EvaluateResult.EvaluateSummary) getItem(position);
				h1.numberView.setText(StringUtils.nullToEmpty(String.valueOf(summary.getNumber())));
				h1.key.setText(StringUtils.nullToEmpty(summary.getName()));
				h1.value.setText(StringUtils.nullToEmpty(summary.getValue()));
				ImageLoader.displayImage(h1.iconView, summary.getIconUrl());
				// The arrow marks the same status "1" rows that onItemClick opens.
				if (String.valueOf(1).equals(summary.getStatus())) {
					h1.arrowView.setVisibility(View.VISIBLE);
				} else {
					h1.arrowView.setVisibility(View.GONE);
				}
				break;
			}
			return view;
		}

		@Override
		public final boolean isEnabled(int position) {
			// Web rows are not clickable, which keeps onItemClick's summary cast to type 1 rows.
			return 1 == getItemViewType(position);
		}

		/**
		 * Carries the target WebView and URL to the Handler in Message.obj.
		 */
		final class LoadItem {
			private MGWebView webView;
			private String url;

			public final MGWebView getWebView() {
				return this.webView;
			}

			public final void setWebView(MGWebView webView) {
				this.webView = webView;
			}

			public final void setUrl(String url) {
				this.url = url;
			}

			public final String getUrl() {
				return this.url;
			}
		}

		public final class SummaryViewHolder {
			private TextView key;
			private TextView value;
			private ImageView arrowView;
			private TextView numberView;
			private ImageView iconView;
		}

		public final class WebViewHolder {
			private MGWebView webView;
			private Button button;
		}

		/**
		 * On a load error the view shows about:blank. Link navigation is loaded into the same
		 * view.
		 */
		private final class EvaluationWebClient extends MGWebView.MGWebViewClient {
			@Override
			public final void onReceivedError(MGWebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// 当webview加载错误时，加载空白页面
				view.loadUrl("about:blank");
			}
			@Override
			public final boolean shouldOverrideUrlLoading(MGWebView view,
					String url) {
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public final void onPageFinished(MGWebView arg0, String arg1) {
				super.onPageFinished(arg0, arg1);
			}
		}
	}
}
