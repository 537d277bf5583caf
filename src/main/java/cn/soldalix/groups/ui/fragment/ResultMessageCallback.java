/*
 * Performs the adapter's delayed page loads. For a message with what 1, it adds the item's WebView
 * to the adapter's webViews list (creating the list on first use and skipping duplicates), so
 * releaseWebViews can destroy it, then loads the URL. Returning false lets the Handler run its own
 * handleMessage too.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Handler;
import android.os.Message;

import cn.soldalix.groups.ui.view.MGWebView;

import java.util.ArrayList;

final class ResultMessageCallback implements Handler.Callback {
	final EvaluationResultFragment.EvaluationResultAdapter adapter;

	ResultMessageCallback(EvaluationResultFragment.EvaluationResultAdapter adapter) {
		this.adapter = adapter;
	}
	@Override
	public final boolean handleMessage(Message message) {
		switch (message.what) {
		case 1:
			EvaluationResultFragment.EvaluationResultAdapter.LoadItem item = (EvaluationResultFragment.EvaluationResultAdapter.LoadItem) message.obj;
			MGWebView webView = item.getWebView();
			if (adapter.webViews == null) {
				adapter.webViews = new ArrayList<MGWebView>();
			}
			if (!adapter.webViews.contains(webView)) {
				adapter.webViews.add(webView);
			}
			webView.loadUrl(item.getUrl());
			break;
		}
		return false;
	}
}
