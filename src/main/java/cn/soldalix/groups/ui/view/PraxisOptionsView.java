/*
 * Renders the answer options of one question as rows and tracks which options the user picks.
 * Callers set the listener, the selected-options map and the showAnswer and showProportion flags
 * first, because setOptions reads them while building rows. setOptions rebuilds the children in
 * option order, reusing rows cached by option id, and shows markup in a web view rendered through
 * handler and plain text in a TextView. A tap on a row's selection area updates selectedOptions,
 * restyles all rows through refreshOptionStates and reports the question's new list to the
 * listener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.hn.yhqjyj.R;

import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 题干选项
 * 
 */
public class PraxisOptionsView extends LinearLayout implements View.OnClickListener {

    public PraxisOptionsView(Context context) {
        super(context);
    }

    public PraxisOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PraxisOptionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PraxisOptionsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    /**
     * Row views keyed by option id. A row survives later setOptions calls until clearViewCache, so
     * the same option id gets the same view back.
     */
    private HashMap<Long ,View> viewCache;

    public static interface OnOptionChangedListener {
        void onOptionChanged(String key, List<QuestionOption> options);
    }

    /**
     * Options last passed to setOptions. refreshOptionStates pairs them with the children by
     * index.
     */
    private List<QuestionOption> options;
    private String questionType;//题目类型

    private OnOptionChangedListener mListener;
    /**
     * showAnswer and showProportion are read only inside setOptions, so changing either needs
     * another setOptions call to take effect.
     */
    private boolean showAnswer;
    private boolean showProportion;

    /**
     * After this, the next setOptions inflates a fresh row for every option.
     */
    public final void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
        viewCache = null;
    }

    public final void setOnOptionChangedListener(OnOptionChangedListener l) {
        mListener = l;
    }

    /**
     * Maps a question id, as a string, to the options chosen for it. Options are matched only by
     * their id converted to a string.
     */
    private HashMap<String, List<QuestionOption>> selectedOptions;

    /**
     * The map is kept by reference, and onClick adds entries to it and changes its lists, so the
     * caller sees every change.
     */
    public final void setSelectedOptions(HashMap<String, List<QuestionOption>> optionsMap_) {
        selectedOptions = optionsMap_;
    }

    /**
     * All children are detached first, then each option's row is taken from viewCache or inflated
     * and cached, added, and filled. A null or empty list hides the view and leaves viewCache as
     * it is.
     */
    public final void setOptions(List<QuestionOption> options_, String requestionType) {

        questionType = requestionType;
        options = options_;

        while (getChildCount() > 0) {
            View view = getChildAt(0);
            removeViewAt(0);
        }

        if (options_ != null && !options_.isEmpty()) {
            setVisibility(VISIBLE);
            for (QuestionOption option : options_) {
                if (inflater == null) {
                    inflater = LayoutInflater.from(getContext());
                }
                View view = null;
                // Option ids must be unique within one list, because a duplicate id returns the
                // same cached view, and one view cannot be added twice.
                if (viewCache != null && viewCache.containsKey(option.getId())) {
                    view = viewCache.get(option.getId());
                }
                if (view == null) {
                    if (viewCache == null) {
                        viewCache = new HashMap<Long ,View>();
                    }
                    view = inflater.inflate(R.layout.praxis_option_item, this, false);
                    viewCache.put(option.getId(), view);
                }
                addView(view);
                
                ImageView selectedImageView = (ImageView) view.findViewById(R.id.selected);
                TextView tvText = (TextView) view.findViewById(R.id.proportion);

                ViewStub webViewStub = (ViewStub) view.findViewById(R.id.web_view_stub);
                TextView valueText = (TextView) view.findViewById(R.id.praxis_option_value);
                final String praxisValue = option.getContent();
                // Empty content, or content holding anything shaped like a tag such as "<b>x</b>",
                // goes to the web view. Plain text like "x + 1" goes to valueText.
                if (StringUtils.isEmpty(praxisValue)
                        || Pattern.compile("<[^>]+>").matcher(praxisValue).find()) {
                    // An inflated stub is replaced in the layout and is no longer found by its id,
                    // so this block runs only the first time a row is built.
                    if (webViewStub != null) {
                        MGWebView webView = (MGWebView) webViewStub.inflate().findViewById(R.id.webview);
                        WebViewContent content = new WebViewContent();
                        content.setContent(option.getContent());
                        content.setWebView(webView);
                        // Rendering is posted to handler with a 100 ms delay; case 1 there unpacks
                        // the web view and the raw content.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = content;
                        handler.sendMessageDelayed(msg, 100);
                        WebSettings settings = webView.getSettings();
                        settings.setSupportZoom(false);
                        settings.setUseWideViewPort(false);
                        settings.setAppCacheMaxSize(1024 * 1024 * 4);
                        String appCachePath = getContext().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
                        settings.setAppCachePath(appCachePath);
                        settings.setAllowFileAccess(true);
                        settings.setAppCacheEnabled(true);
                        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

                        // Below KitKat, images are off for the first load, and
                        // LoadImagesWebViewClient turns them on once the page finishes.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            settings.setLoadsImagesAutomatically(true);
                        } else {
                            settings.setLoadsImagesAutomatically(false);
                        }

                        webView.setWebViewClient(new LoadImagesWebViewClient());
                        webView.setVisibility(View.VISIBLE);
                    }
                    valueText.setVisibility(View.GONE);
                } else {
                    valueText.setText(option.getContent());
                    valueText.setVisibility(View.VISIBLE);
                    if (webViewStub != null) {
                        webViewStub.setVisibility(View.GONE);
                    }
                }

                // The tap target is visible only in selection mode, which is defined by a listener
                // being set.
                View selected = view.findViewById(R.id.option_item_selected);
                if (mListener == null) {
                    selected.setVisibility(View.GONE);
                } else {
                    selected.setVisibility(View.VISIBLE);
                }

                View viewSelected = view.findViewById(R.id.option_webview_item);
                TextView titleTextView = (TextView) view.findViewById(R.id.title);
                // INVISIBLE, unlike GONE, keeps the title's space in the row layout.
                if (StringUtils.isEmpty(option.getTitle())) {
                    titleTextView.setVisibility(View.INVISIBLE);
                } else {
                    titleTextView.setVisibility(View.VISIBLE);
                    titleTextView.setText(option.getTitle());
                }
                String key = String.valueOf(option.getQuestionId());
                String value = String.valueOf(option.getId());
                // In selection mode, the highlight comes from selectedOptions. Example: key "12"
                // and value "34" highlight the row if the list stored for "12" holds an option
                // with id 34.
                if (mListener != null) {
                    if (selectedOptions == null || !selectedOptions.containsKey(key)) {
                        viewSelected.setBackgroundResource(R.drawable.bg_pref_item_divider);
                        viewSelected.setSelected(false);
                    } else {
                        List<QuestionOption> questionOptions = selectedOptions.get(key);
                        boolean selected_ = false;
                        for (QuestionOption o : questionOptions) {
                            if (StringUtils.equals(String.valueOf(o.getId()), value)) {
                                selected_ = true;
                                break;
                            }
                        }

                        if (selected_) {
                            viewSelected.setBackgroundResource(R.drawable.pref_praxis_full_diver);
                            viewSelected.setSelected(true);
                        }else {
                            viewSelected.setBackgroundResource(R.drawable.bg_pref_item_divider);
                            viewSelected.setSelected(false);
                        }
                    }
                    selected.setTag(option);
                    selected.setOnClickListener(this);
                }
                // Answer mode runs after the selection styling and overrides its background.
                // Options with getCorrect() of 1 get a tick, a selected wrong option gets a cross,
                // and an unselected wrong option shows no mark.
                if (showAnswer) {
                    if (option.isSelected()) {
                        viewSelected.setBackgroundResource(R.drawable.pref_praxis_full_diver);
                        viewSelected.setSelected(true);
                        if (option.getCorrect() !=null && option.getCorrect()==1) {
                            selectedImageView.setImageResource(R.drawable.ico_right);
                            selectedImageView.setVisibility(View.VISIBLE);
                        } else {
                            selectedImageView.setImageResource(R.drawable.ico_wrong);
                            selectedImageView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        viewSelected.setBackgroundResource(R.drawable.bg_pref_item_divider);
                        viewSelected.setSelected(false);
                        if (option.getCorrect() != null && option.getCorrect() ==1) {
                            selectedImageView.setImageResource(R.drawable.ico_right);
                            selectedImageView.setVisibility(View.VISIBLE);
                        } else {
                            selectedImageView.setVisibility(View.INVISIBLE);
                        }

                    }
                    tvText.setVisibility(View.GONE);  
                } 
                
                // Proportion mode runs last, so it hides any tick or cross set above. A proportion
                // of 40 shows "40%", while a null or 0 proportion shows an empty label.
                if (showProportion) {
                    selectedImageView.setVisibility(View.GONE);  
                    tvText.setVisibility(View.VISIBLE);  
                    
                    if(option.getProportion() != null && option.getProportion()!= 0) {
                        tvText.setText(option.getProportion()+ "%");  
                    } else {
                        tvText.setText(""); 
                    }  
                }
            }
        } else {
            setVisibility(GONE);
        }
    }
    private LayoutInflater inflater;

    public final void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }

    public final void setShowProportion(boolean showProportion) {
        this.showProportion = showProportion;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Creates the map and the question's list on first use, then changes that list in
            // place for the tapped option.
            case R.id.option_item_selected: {
                if (mListener != null) {
                    QuestionOption option = (QuestionOption) v.getTag();
                    if (option != null) {
                        String key = String.valueOf(option.getQuestionId());
                        String value = String.valueOf(option.getId());
                        if (selectedOptions == null) {
                            selectedOptions = new HashMap<String, List<QuestionOption>>();
                        }
                        if (!selectedOptions.containsKey(key)) {
                            List<QuestionOption> options_ = new ArrayList<QuestionOption>();
                            selectedOptions.put(key, options_);
                        }

                        List<QuestionOption> original = selectedOptions.get(key);

                        // 类型 6 为单选，清空之前的选择
                        if ("6".equals(questionType)) {
                            original.clear();
                        }

                        // For type 6 the list was just cleared, so this loop finds nothing and the
                        // tapped option is always added: tapping the current choice keeps it, and
                        // tapping another replaces it. For other types a second tap on the same
                        // option removes it.
                        boolean selected_ = false;
                        QuestionOption selectedOption = null;
                        for (QuestionOption o : original) {
                            if (StringUtils.equals(String.valueOf(o.getId()), value)) {
                                selected_ = true;
                                selectedOption = o;
                                break;
                            }
                        }
                        if (selected_ && selectedOption != null) {
                            original.remove(selectedOption);
                        } else {
                            // Only the id goes into the new entry; other fields keep their
                            // defaults, and every match elsewhere uses the id alone.
                            selectedOption = new QuestionOption();
                            selectedOption.setId(Long.parseLong(value));
                            original.add(selectedOption);
                        }

                        // Rows are restyled before the listener runs, and the listener receives
                        // the stored list itself rather than a copy.
                        this.refreshOptionStates();
                        mListener.onOptionChanged(key, original);
                    }
                }
                break;
            }
        }
    }

	/**
	 * Built in a field initializer without a Looper, so it posts to the looper of the thread that
	 * constructs the view. Case 1 loads the markup into the web view, then invalidate redraws this
	 * layout.
	 */
	private Handler handler = new Handler(new Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			if(msg==null)
				return false;
			
			switch(msg.what) {
			case 1:
				WebViewContent content = (WebViewContent) msg.obj;
				MGWebView webView = content.getWebView();
				webView.showRichText(content.getContent());	
				invalidate();
				break;
			}

			return true;
		}
	});
	   
	/**
	 * Assumes child i is the row for options.get(i), which holds because setOptions adds exactly
	 * one row per option in order. Only the background and selected state are reset; answer and
	 * proportion marks stay as they are. selectedOptions is never null here, because onClick
	 * creates it before calling this.
	 */
	private void refreshOptionStates() {
        int index = 0;
        for (QuestionOption option : options) {
            View view = this.getChildAt(index);
                if (view != null) {
                    View v = view.findViewById(R.id.option_webview_item);
                    if (v != null) {
                        String key = String.valueOf(option.getQuestionId());
                        String value = String.valueOf(option.getId());

                        if (!selectedOptions.containsKey(key)) {
                            v.setBackgroundResource(R.drawable.bg_pref_item_divider);
                            v.setSelected(false);
                        } else {
                            List<QuestionOption> questionOptions = selectedOptions.get(key);
                            boolean selected = false;
                            if (questionOptions != null) {
                                for (QuestionOption o : questionOptions) {
                                    if (StringUtils.equals(String.valueOf(o.getId()), value)) {
                                        selected = true;
                                        break;
                                    }
                                }
                            }

                            if (selected) {
                                v.setBackgroundResource(R.drawable.pref_praxis_full_diver);
                                v.setSelected(true);
                            } else {
                                v.setBackgroundResource(R.drawable.bg_pref_item_divider);
                                v.setSelected(false);
                            }
                        }
                }
            }
            index++;
		}
	}
	
    /**
     * Turns automatic image loading on after each page finishes, which undoes the pre-KitKat
     * setting in setOptions.
     */
    private final class LoadImagesWebViewClient extends MGWebView.BaseClient {
		@Override
		public final void onPageFinished(MGWebView view, String url) {
			super.onPageFinished(view, url);
		    if (!view.getSettings().getLoadsImagesAutomatically()) {
		        view.getSettings().setLoadsImagesAutomatically(true);
		    }
		}
	}
    
	/**
	 * Holder sent as Message.obj that pairs a web view with the markup it should show.
	 */
	public static final class WebViewContent {
		private MGWebView webView;
		private String content;

		public final String getContent() {
			return content;
		}
		public final MGWebView getWebView() {
			return webView;
		}
		
		public final void setWebView(MGWebView webView) {
			this.webView = webView;
		}
		
		public final void setContent(String content) {
			this.content = content;
		}
	}
}
