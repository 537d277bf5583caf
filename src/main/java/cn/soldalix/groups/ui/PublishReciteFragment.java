/*
 * Recitation publishing form that reuses the generic message publisher and supplies only its
 * title, its input hint and the error resource shown when the content is empty.
 */
package cn.soldalix.groups.ui;

import android.os.Bundle;

import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.hn.yhqjyj.R;

public final class PublishReciteFragment extends PublishMessageFragment {

	/**
	 * 创建一个背诵发布
	 * 
	 * @param args 参数
	 * @return PublishReciteFragment
	 */
	public static PublishReciteFragment newInstance(Bundle args) {
		PublishReciteFragment f = new PublishReciteFragment();
	    f.setArguments(args);
		return f;
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.new_recite_title);
	}

	@Override
	protected int getHintText() {
		return R.string.new_recite_content_hint;
	}

	@Override
	protected int getEmptyContentError() {
		return R.string.new_recite_content;
	}
}
