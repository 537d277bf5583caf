/*
 * Renders one question row in a list: a number, the question HTML in a web view, the option list,
 * and sections that show or hide by question type. Those sections hold media answers, answer
 * values, a score bar, corrections, fill-in input or values, and analysis, error-count and delete
 * rows. onFinishInflate resolves the child views and creates the web-view cache, so it must run
 * before bindItem. The listener and flag setters only take effect on the next bindItem call.
 * Clicks come back through onClick to a PraxisItemListener or a SelectionListener, and the
 * question HTML is loaded through a delayed handler message.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.data.QuestionItem;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener for the web view, the analysis row, the delete button, the row
 * view and the error-count row, and tells them apart by view id.
 */
public class PraxisView extends RelativeLayout implements View.OnClickListener {
    private MGWebView webView;
    private LinearLayout webViewContainer;
    private TextView titleView;
    private PraxisOptionsView optionsView;
    /**
     * Holds one web view per question id, so rebinding the same question reuses its already loaded
     * content instead of building and loading a new one.
     */
    private HashMap<Long, MGWebView> webViewCache;
    private PraxisItemListener itemListener;
    private SelectionListener selectionListener;
    private View praxisItemView;
    /**
     * The list passed to bindItem, kept so onClick can add or remove ids in it and hand it back
     * through SelectionListener.
     */
    private ArrayList<String> selectedIds;

    private ViewStub questionAnswerStub;
    private QuestionAnswerMediaView questionAnswerView;
    /**
     * Previous answers keyed by the question id as a string; bindItem reads the first option of an
     * entry to restore input.
     */
    private HashMap<String, List<QuestionOption>> answerMap;

    private ViewStub correctStub;
    private PraxisCorrectView correctView;

    private ViewStub questionAnswerValueStub;
    private QuestionAnswerMediaValueView questionAnswerValueView;

    /**
     * When true, bindItem passes the answer display to the options view and shows answer values
     * for types "8" and "9".
     */
    private boolean showAnswer;

    /**
     * When true, bindItem turns on option proportions and, for types "8" and "9", the score bar.
     */
    private boolean showScore;

    private ViewStub scoreValueStub;
    private PraxisScoreBar scoreBar;

    private PraxisCorrectView.OnCorrectItemClickListener correctListener;

    /**
     * Lets bindItem show the uncorrected marker for read-only type "9" answers whose first option
     * is not marked as corrected.
     */
    private boolean showUnCorrect;

    private View unCorrectItem;

    private PraxisOptionsView.OnOptionChangedListener optionsListener;
    private QuestionAnswerMediaView.ImageActionListener mediaListener;

    private ViewStub completionInputStub;
    private ViewStub completionValueStub;
    private CompletionInputView completionInputView;
    private CompletionInputValueView completionValueView;
    private CompletionInputView.ValueChangeListener completionListener;

    // 分析按钮
    private View analysisItem;
    /**
     * The analysis row's background as inflated, captured once so it can be restored after
     * bindItem swaps in the divider-less one.
     */
    private Drawable analysisItemBackground;
    // 错题容器
    private View errorCountView;
    // 错题描述
    private TextView errorCountDesc;
    // 删除按钮
    private ImageView deleteView;
    public PraxisView(Context context) {
        super(context);
    }

    public PraxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PraxisView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PraxisView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Empties the web-view cache and sets it to null, and also clears the options view's own
     * cache.
     */
    public final void clearCache() {
        if (webViewCache != null) {
            webViewCache.clear();
        }
        webViewCache = null;
        if (optionsView != null) {
            optionsView.clearViewCache();
        }
    }

    /**
     * Fills this row from the item, reusing views across binds. Each section is shown or hidden
     * explicitly so no state is left over from an earlier item. Flags and listeners set through
     * the setters decide which sections appear.
     */
    public final void bindItem(int pos, QuestionItem item,
                               boolean showAnalysis, boolean showErrorCount, boolean showDelete,
                               PraxisItemListener listener, SelectionListener selectionListener,
                               ArrayList<String> selectedIds) {
        // Shows the position counted from one: pos 0 shows "1", while a negative pos leaves the
        // title empty.
        if (pos >= 0) {
            titleView.setText(String.valueOf(pos + 1));
        } else {
            titleView.setText("");
        }

        // Looks up a web view already built for this question id.
        Long id = item.getId();
        webView = null;
        if (webViewCache.containsKey(id)) {
            webView = webViewCache.get(id);
        }

        // A new web view is only built the first time this question id is bound.
        if (webView == null) {
            webView = new MGWebView(getContext());
            WebSettings settings = webView.getSettings();
            settings.setSupportZoom(false);
            settings.setUseWideViewPort(false);
            // 1024*1024*4 = 4,194,304 bytes of app cache.
            settings.setAppCacheMaxSize(1024*1024*4);//设置缓冲大小，我设的是4M
            settings.setAppCachePath(getContext().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
            settings.setAllowFileAccess(true);
            settings.setAppCacheEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // From API 19 images load automatically. Below that they start off, and
            // PraxisWebViewClient turns them on once the page has finished.
            if (Build.VERSION.SDK_INT >= 19){
                settings.setLoadsImagesAutomatically(true);//打开图片加载
            }else {
                settings.setLoadsImagesAutomatically(false);//关闭图片加载
            }
            webView.setWebViewClient(new PraxisWebViewClient());
            webView.setOnClickListener(this);
            webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            // The container holds only the current question's web view, so the previous one is
            // removed first.
            webViewContainer.removeAllViews();
            webViewContainer.addView(webView);

            PraxisOptionsView.WebViewContent content = new PraxisOptionsView.WebViewContent();
            content.setContent(item.getTitle());
            content.setWebView(webView);

            // msg.what = 1 is the only code the handler acts on; the 100 ms delay lets the newly
            // added web view attach before loadData runs.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = content;

            handler.sendMessageDelayed(msg, 100);
            webView.setFocusable(false);
            webView.setFocusableInTouchMode(false);
            // Cached by id so the next bind of this question takes the else branch and only
            // re-adds the view.
            webViewCache.put(id, webView);
        } else {
            webViewContainer.removeAllViews();
            webViewContainer.addView(webView);
        }
        // 默认没有答案显示
        unCorrectItem.setVisibility(View.GONE);
        this.selectionListener = selectionListener;
        // The id is compared as a string, so item id 42 is selected when selectedIds contains
        // "42".
        setSelected(selectedIds != null && selectedIds.contains(String.valueOf(item.getId())));
        // The row is tagged with the item so onClick can read it back when toggling selection.
        if (praxisItemView != null) {
            if (this.selectionListener != null) {
                praxisItemView.setVisibility(View.VISIBLE);
                praxisItemView.setTag(item);
            } else {
                praxisItemView.setVisibility(View.GONE);
            }
        }

        String type = item.getType();
        // Types other than "6" and "7" get no options; passing null clears the options view.
        if (!"6".equals(type) && !"7".equals(type)) {
            optionsView.setOptions(null, item.getType());
        } else {
            // Selection changes and answer pre-selection are only wired when an option listener
            // was set before this bind.
            if (optionsListener != null) {
                optionsView.setOnOptionChangedListener(optionsListener);
                optionsView.setSelectedOptions(answerMap);//选择回显
            }
            optionsView.setShowAnswer(showAnswer);//显示回显
            optionsView.setShowProportion(showScore);//显示比率
            optionsView.setOptions(item.getOptions(), item.getType());
        }

        // The media answer stub is inflated only on first use; later binds reuse
        // questionAnswerView and only change its answers and key.
        if ("8".equals(type) && mediaListener != null && questionAnswerStub != null) {
            if (questionAnswerView == null) {
                View v = questionAnswerStub.inflate();
                questionAnswerView = (QuestionAnswerMediaView) v
                        .findViewById(R.id.question_answer_media);
            }
            questionAnswerView.setAnswers(answerMap);
            String answerKey = String.valueOf(item.getId());
            List<QuestionOption> options = item.getOptions();
            questionAnswerView.setAnswerKey(answerKey, mediaListener);
            questionAnswerView.setVisibility(View.VISIBLE);
        } else {
            if (questionAnswerView != null) {
                questionAnswerView.setVisibility(View.GONE);
            }
        }
        // For types "8" and "9", the value view and score bar are inflated together when either
        // flag is on, and both are bound from the first option.
        if (("8".equals(type) || "9".equals(type)) &&
                (showAnswer || showScore)) {
            if (questionAnswerValueView == null) {
                View v = questionAnswerValueStub.inflate();
                questionAnswerValueView = (QuestionAnswerMediaValueView) v
                        .findViewById(R.id.question_answer_media);
            }
            if (scoreBar == null) {
                View v = scoreValueStub.inflate();
                scoreBar = (PraxisScoreBar) v.findViewById(R.id.praxis_score_bar);
            }
            List<QuestionOption> options = item.getOptions();
            if (options != null && !options.isEmpty()) {
                QuestionOption target = options.get(0);
                questionAnswerValueView.setVisibility(View.VISIBLE);
                questionAnswerValueView.bindAnswer(options.get(0));

                unCorrectItem.setVisibility(View.GONE);

                scoreBar.setVisibility(View.VISIBLE);
                scoreBar.bindOption(options.get(0));
            } else {
                questionAnswerValueView.setVisibility(View.GONE);
                scoreBar.setVisibility(View.GONE);
            }
            // Type "9" hides the answer value view even after it was bound above, leaving only the
            // score bar; its values are shown by the completion views below.
            if ("9".equals(type)) {
                if (questionAnswerValueView != null) {
                    questionAnswerValueView.setVisibility(View.GONE);
                }
            }
        } else {
            if (questionAnswerValueView != null) {
                questionAnswerValueView.setVisibility(View.GONE);
            }
            if (scoreBar != null) {
                scoreBar.setVisibility(View.GONE);
            }
        }
        // The correction section needs a correct listener; without one it stays hidden even for
        // types "8" and "9".
        if (("8".equals(type) || "9".equals(type))
                && correctListener != null) {
            if (correctView == null && correctStub != null) {
                View v = correctStub.inflate();
                correctView = (PraxisCorrectView) v;
            }
            if (correctView != null) {
                correctView.setVisibility(View.VISIBLE);
                correctView.setData(String.valueOf(item.getId()), item, item.getDatas(), correctListener);
            }
        } else {
            if (correctView != null) {
                correctView.setVisibility(View.GONE);
            }
        }
        // Type "9" is editable when a completion listener is set and read-only otherwise; the two
        // views are never visible together.
        if ("9".equals(type)) {
            if (completionListener != null) {
                if (completionValueView != null) {
                    completionValueView.setVisibility(View.GONE);
                }
                if (completionInputStub != null && completionInputView == null) {
                    completionInputView = (CompletionInputView) completionInputStub.inflate();
                }
                if (completionInputView != null) {
                    completionInputView.setVisibility(View.VISIBLE);
                    QuestionOption target = null;
                    // Restores a previous answer from the first option stored under this
                    // question's id; with no entry, target stays null.
                    if (answerMap != null && answerMap.containsKey(String.valueOf(item.getId()))) {
                        List<QuestionOption> options = answerMap.get(String.valueOf(item.getId()));
                        target = options.get(0);
                    }
                    completionInputView.setValueChangeListener(completionListener);
                    // A null space count is passed as 0.
                    completionInputView.setItems(target, String.valueOf(item.getId()),
                            item.getSpaceCount() == null ? 0 : item.getSpaceCount());
                }
            } else {
                if (completionInputView != null) {
                    completionInputView.setVisibility(View.GONE);
                }
                if (completionValueView == null && completionValueStub != null) {
                    View v = completionValueStub.inflate();
                    completionValueView = (CompletionInputValueView) v;
                }
                if (completionValueView != null) {
                    List<QuestionOption> options = item.getOptions();
                    if (options != null && !options.isEmpty()) {
                        completionValueView.setVisibility(View.VISIBLE);
                        completionValueView.setValues(options.get(0));

                        // The marker appears only when showUnCorrect is on and isCorrecting is
                        // anything other than "1", including null.
                        if (showUnCorrect && !String.valueOf(1).equals(options.get(0).getIsCorrecting())) {
                            unCorrectItem.setVisibility(View.VISIBLE);
                        } else {
                            // 默认没有答案显示
                            unCorrectItem.setVisibility(View.GONE);
                        }
                    } else {
                        completionValueView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            if (completionValueView != null) {
                completionValueView.setVisibility(View.GONE);
            }
            if (completionInputView != null) {
                completionInputView.setVisibility(View.GONE);
            }
        }

        // Kept for onClick, which reads the listener and edits this same selectedIds list.
        itemListener = listener;
        this.selectedIds = selectedIds;

        // 分析按钮
        analysisItem.setTag(item);
        if (showAnalysis) {
            analysisItem.setTag(R.id.tag_question_position, pos);
            analysisItem.setVisibility(View.VISIBLE);
            analysisItem.setOnClickListener(this);
            // Without the error-count row beneath it, the analysis row loses its divider; with it,
            // the captured original background comes back.
            if (!showErrorCount) {
                UiHelper.setBackground(analysisItem, R.drawable.bg_pref_item_divider_none);
            } else {
                analysisItem.setBackgroundDrawable(analysisItemBackground);
            }
        } else {
            analysisItem.setVisibility(View.GONE);
        }

        // The delete button and error-count row are both tagged with the item; onClick reads the
        // tag to delete the item or toggle its selection.
        if (showErrorCount) {
            deleteView.setTag(item);
            errorCountView.setTag(item);
            errorCountView.setVisibility(View.VISIBLE);
            final Context context = getContext();
            // Fills the format string with use count, right rate and category name, where a null
            // category becomes an empty string.
            errorCountDesc.setText(context.getString(R.string.praxis_error_count, item.getUseCount()
                    , String.valueOf(item.getRightRate()), StringUtils.nullToEmpty(item.getCategoryName())));
            if (showDelete) {
                deleteView.setOnClickListener(this);
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
            UiHelper.setBackground(errorCountView, R.drawable.bg_pref_item_divider_none);
        } else {
            errorCountView.setVisibility(View.GONE);
        }
    }

    /**
     * This setter and the ones below only store values; bindItem reads them, so they must be
     * called before binding to take effect.
     */
    public final void setCompletionListener(CompletionInputView.ValueChangeListener listener) {
        this.completionListener = listener;
    }

    public final void setCorrectListener(PraxisCorrectView.OnCorrectItemClickListener listener) {
        correctListener = listener;
    }

    public final void setOnOptionChangedListener(PraxisOptionsView.OnOptionChangedListener listener) {
        this.optionsListener = listener;
    }

    public final void setMediaListener(QuestionAnswerMediaView.ImageActionListener l) {
        this.mediaListener = l;
    }

    public final void setAnswerMap(HashMap<String, List<QuestionOption>> answers) {
        this.answerMap = answers;
    }

    public final void setShowUnCorrect(boolean show) {
        this.showUnCorrect = show;
    }

    public final void setShowAnswer(boolean show) {
        this.showAnswer = show;
    }

    public final void setShowScore(boolean show) {
        this.showScore = show;
    }

    /**
     * Reads the QuestionItem from the clicked view's tag, which bindItem set, and does nothing
     * when the tag is null.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.analysis_item) {
            // 分析按钮
            if (itemListener != null) {
                QuestionItem item = (QuestionItem)v.getTag();
                if (item != null) {
                    // The position comes from the tag bindItem sets only when analysis is shown,
                    // which is also the only time this row is clickable.
                    Integer pos = (Integer) v.getTag(R.id.tag_question_position);
                    itemListener.onAnalysis(item, pos);
                }
            }
        } else if (viewId == R.id.delete) {
            if (itemListener != null) {
                QuestionItem item = (QuestionItem)v.getTag();
                if (item != null) {
                    itemListener.onDelete(item);
                }
            }
        } else if (viewId == R.id.praxis_item_view
                || viewId == R.id.error_count_view) {
            // Selection toggling is off unless bindItem received a selection listener.
            if (selectionListener == null) {
                return;
            }
            QuestionItem item = (QuestionItem) v.getTag();
            if (item != null) {
                String itemId = String.valueOf(item.getId());
                // With no list from bindItem, a new list is created and only reaches the caller
                // through the callback.
                if (selectedIds == null) {
                    selectedIds = new ArrayList<String>();
                }
                // Toggles membership: with ["3","7"] and item 7 clicked, the list becomes ["3"]
                // and the row is deselected.
                if (selectedIds.contains(itemId)) {
                    selectedIds.remove(itemId);
                    setSelected(false);
                } else {
                    selectedIds.add(itemId);
                    setSelected(true);
                }
                // The callback receives the same list object this view keeps.
                selectionListener.onSelectionChanged(selectedIds);
            }
        }
    }

    /**
     * Resolves child views once after inflation and creates the web-view cache that bindItem
     * relies on.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        webViewCache = new HashMap<Long, MGWebView>();
        titleView = (TextView) findViewById(R.id.title);
        webViewContainer = (LinearLayout) findViewById(R.id.praxis_webview);
        optionsView = (PraxisOptionsView) findViewById(R.id.options_view);
        analysisItem = findViewById(R.id.analysis_item);
        // Captured before bindItem can replace it.
        analysisItemBackground = analysisItem.getBackground();

        errorCountView = findViewById(R.id.error_count_view);
        // The error-count row takes part in selection toggling along with praxisItemView.
        errorCountView.setOnClickListener(this);
        errorCountDesc = (TextView) findViewById(R.id.error_count_desc);
        deleteView = (ImageView) findViewById(R.id.delete);

        praxisItemView = findViewById(R.id.praxis_item_view);

        // Stubs are only looked up here; bindItem inflates each one the first time its section is
        // needed.
        questionAnswerStub = (ViewStub) findViewById(R.id.question_answer_stub);
        questionAnswerValueStub = (ViewStub) findViewById(R.id.question_answer_value_stub);
        scoreValueStub = (ViewStub) findViewById(R.id.score_value_stub);
        correctStub = (ViewStub) findViewById(R.id.correct_stub);

        completionInputStub = (ViewStub) findViewById(R.id.completion_input_stub);
        completionValueStub = (ViewStub) findViewById(R.id.completion_value_stub);

        // The row view may be missing from the layout, so it is null-checked here and in bindItem.
        if (praxisItemView != null) {
            praxisItemView.setOnClickListener(this);
        }

        unCorrectItem = findViewById(R.id.un_correct_item);
    }

    // Loads the question title into its web view once the view has been attached
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only messages posted by bindItem carry what == 1 and a WebViewContent.
            if (msg.what == 1) {
                PraxisOptionsView.WebViewContent content = (PraxisOptionsView.WebViewContent) msg.obj;
                if (content != null) {
                    // The title is wrapped in a div inside a minimal page whose viewport allows
                    // zooming from 1.0 to 1.5.
                    String html = "<div id='myid'>" + content.getContent() + "</div>";
                    content.getWebView().loadData("<HTML><HEAD>" +
                                    "<meta name=\"viewport\" content=\"width=device-width, " +
                                    "minimum-scale=1.0, maximum-scale=1.5, user-scalable=yes\"></HEAD>" + html +
                                    "</HTML>",
                            "text/html", "UTF-8");
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * Called after each toggle with the full current list of selected ids as strings.
     */
    public interface SelectionListener {
        /**
         * 选择状态改变时回调
         *
         * @param selectedIds 选中的id
         */
        void onSelectionChanged(ArrayList<String> selectedIds);
    }

    /**
     * Receives delete and analysis clicks with the item read from the clicked view's tag.
     */
    public interface PraxisItemListener {
        void onDelete(QuestionItem item);
        void onAnalysis(QuestionItem item, int pos);
    }

    /**
     * Turns image loading back on after a page finishes on web views where bindItem left it off.
     */
    private final class PraxisWebViewClient extends MGWebView.MGWebViewClient {

        @Override
        public final void onPageFinished(MGWebView view, String url) {
            super.onPageFinished(view, url);
            // Only flips the setting when it is off, which bindItem does below API 19, so the text
            // renders before images load.
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }
        }
    }
}
