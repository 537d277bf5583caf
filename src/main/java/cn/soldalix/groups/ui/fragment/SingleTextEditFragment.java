/*
 * Base single-text editor that hands the trimmed text back in a "text" extra. onViewCreated finds
 * the CountEditTextView and the title buttons. onActivityCreated then applies the optional
 * arguments: title, initial text, hint, line count, length limit and empty-text toast. The OK
 * button checks the text and calls returnResult, which subclasses override to validate or submit
 * first. getInputText and getInputView give subclasses access to the field.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.CountEditTextView;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import android.widget.EditText;

/**
 * 单行文字编辑fragment
 *
 */
public class SingleTextEditFragment extends BaseFragment implements View.OnClickListener {

	private CountEditTextView inputView;

	public static SingleTextEditFragment newInstance(Bundle data) {
		SingleTextEditFragment f = new SingleTextEditFragment();
		f.setArguments(data);
		return f;
	}

	protected int getLayoutResId() {
		return R.layout.edit_single_text;
	}

	@Override
	protected final View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutResId(), container, false);
	}

	protected void returnResult(String text) {
		Intent intent = new Intent();
		intent.putExtra("text", text);
		finishWithResult(intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle data = getArguments();
		if (data != null) {
			String title = data.getString("title");
			String text = data.getString("text");
			String hint = data.getString("hint_text");
			// calc_by_byte defaults to true, so the limit goes through setDoubleByteLimit unless
			// the caller passes false.
			boolean calcByByte = data.getBoolean("calc_by_byte", true);
			emptyToastResId = data.getInt("empty_text_toast_res_id", 0);
			emptyToast = data.getString("empty_text_toast");

			if (title != null) {
				UiHelper.setTitle(this, title);
			}

			EditText et = inputView.getEditText();

			if (text != null) {
				et.setText(text);
				et.setSelection(et.getText().length());
			}

			if (hint != null) {
				et.setHint(hint);
			}

			// More than one line gives a multi-line box without the clear button; 1 or less keeps
			// a single line.
			int lines = data.getInt("lines", 1);
			if (lines > 1) {
				et.setSingleLine(false);
				et.setLines(lines);
				inputView.hideClearButton();
			} else {
				et.setSingleLine();
			}

			// max_length defaults to 32 when the argument is absent.
			int maxLength = data.getInt("max_length", 32);
			if (calcByByte) {
				inputView.setDoubleByteLimit(maxLength);
			} else {
				inputView.setLimit(maxLength);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			KeyboardUtils.hideKeyboard(getActivity(), getView());
			getActivity().onBackPressed();
		} else if (id == R.id.title_right_img_btn) {
			String text = getInputText();
			// Empty text is blocked only when a toast is configured. A resource id above 0 wins
			// over the string, and with neither set, the empty text is returned.
			boolean contentValid = text.length() > 0;
			if (!contentValid) {
				if (emptyToastResId > 0) {
					showToastResource(emptyToastResId);
					return;
				} else if (emptyToast != null) {
					showToast(emptyToast);
					return;
				} else {
					contentValid = true;
				}
			}
			KeyboardUtils.hideKeyboard(getActivity(), getView());
			if (contentValid) {
				returnResult(text);
			}
		}
	}

	protected final CountEditTextView getInputView() {
		return inputView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		inputView = (CountEditTextView) view.findViewById(R.id.edit);
		UiHelper.setBackButton(view, this);
		UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);
	}

	/**
	 * Both are filled from the arguments in onActivityCreated. A resource id of 0 means no
	 * resource toast.
	 */
	protected int emptyToastResId;
	protected String emptyToast;

    protected final String getInputText() {
		// The text is trimmed, so input of only whitespace counts as empty in onClick.
		return  inputView.getEditText().getText().toString().trim();
	}
}
