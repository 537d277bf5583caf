/*
 * Builds a reply footer with a text field, a face button and a send button, and implements
 * FooterPanel mostly by delegating to a DetectKeyboardFooterPanel. panels is set only in
 * initViews, so initViews must run before setPanelHeight, attachLayout, onLayoutChanged,
 * isPanelOpen or isKeyboardShowing. The face button switches between the face panel (panel 0) and
 * the soft keyboard, tracking the mode in facePanelShown and swapping the button icon. The
 * recording and panel-callback setters and several state callbacks have empty bodies here.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.soldalix.groups.util.AudioRecorder;
import cn.soldalix.groups.util.FooterPanel;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 消息回复面板
 * 输入框，表情，发送按钮
 */
public class ReplyFooterPanel extends LinearLayout implements View.OnClickListener,
        FooterPanel, DetectKeyboardFooterPanel.ViewStubInflateListener,
        KeyboardStateListener {

    /**
     * 面板主体
     */
    private DetectKeyboardFooterPanel panels;

    /**
     * 输入框
     */
    private FaceEditText editText;

    /**
     * 表情按钮
     */
    private ImageButton faceButton;

    /**
     * Set by restoreOnReset(). When true, switching from faces to the keyboard and tapping the
     * text field also query isPanelVisible.
     */
    private boolean restoreOnReset = false;
    
    /**
     * 表情面板
     */
    private FacePanel facePanel;

    /**
     * 发送按钮
     */
    private Button sendButton;

    private InputMethodManager inputMethodManager;
    
    /**
     * Tracks face mode even before the face panel stub has been inflated, so the first toggle
     * works when facePanel is still null.
     */
    private boolean facePanelShown;

    public ReplyFooterPanel(Context context) {
        super(context);
    }

    public ReplyFooterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reports false until initViews has set panels.
     */
    private boolean isPanelVisible() {
        return panels != null && panels.isPanelVisible();
    }


    @Override
    public final Button getSendButton() {
        return sendButton;
    }

    @Override
    public final void setPanelHeight(int height) {
        panels.setPanelHeight(height);
    }

    @Override
    public final void setPanelCallback(FooterPanel.PanelCallback panelCallback) {
    }

    @Override
    public final void setRecordCallback(AudioRecorder.RecordResultListener recordCallback) {
    }

    @Override
    public final void attachLayout(DetectKeyboardRelativeLayout detectLayout) {
        panels.setKeyboardLayout(detectLayout);
    }

    @Override
    public final void setStartInterceptor(RecordHooks.StartInterceptor interceptor) {
    }

    @Override
    public final void onLayoutChanged(boolean changed, int l, int t, int r, int b) {
        panels.onLayoutChanged(changed, l, t, r, b);
    }


    @Override
    public final FaceEditText getEditText() {
        return editText;
    }

    /**
     * The face panel is inflated lazily from its stub and wired to the edit text, which must
     * implement both face listener interfaces for the casts to succeed.
     */
    @Override
    public final void onViewStubInflated(View view, int viewStubId) {
        if (viewStubId == R.id.face_panel_stub) {
            facePanel = (FacePanel) view;
            facePanel.init();
            facePanel.setFaceInputListener((FacePanel.FaceInputListener) editText);
            facePanel.setFaceEditListener((FacePanel.FaceEditListener) editText);
        }
    }

    /**
     * 指定的位置的面板是否打开
     * @param index 视图的位置
     * @return true 打开，否则false
     */
    @Override
    public final boolean isPanelOpen(int index) {
        return panels.isPanelOpen(index);
    }

    @Override
    public final boolean isKeyboardShowing() {
        return panels.isKeyboardShowing();
    }
    
    @Override
    public final DetectKeyboardFooterPanel getPanels() {
		return panels;
	}

    @Override
    public final void initViews() {
        setClickable(true);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Inflates the inner layout into this view; the findViewById calls below depend on its
        // ids.
        inflate(getContext(), R.layout.reply_footer_panel_inner, this);

        faceButton = (ImageButton) findViewById(R.id.btn_primary);
        faceButton.setOnClickListener(this);

        editText = (FaceEditText) findViewById(R.id.text);
        editText.setOnClickListener(this);

        sendButton = (Button) findViewById(R.id.btn_ok);

        panels = (DetectKeyboardFooterPanel) findViewById(R.id.panels);
        panels.setListener(this);
    }

    @Override
    public final void onPanelShown() {
    }

    @Override
    public final void onPanelHidden() {
    }

    @Override
    public final boolean hideKeyboardAndCheckPanel() {
        // Hides the keyboard first, then reports whether a panel is still open.
        hideKeyboard();
        return isPanelVisible();
    }

    @Override
    public final void hideKeyboard() {
        if (inputMethodManager != null && editText != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public final void showKeyboard() {
        // Showing the keyboard always leaves face mode, so the icon and flag go back to the face
        // state.
        if (faceButton != null) {
        	faceButton.setImageResource(R.drawable.ic_im_footer_panel_face);
        }
        facePanelShown = false;
        if (editText != null) {
        	// Focuses the edit text before asking the input method to show, so the keyboard
        	// targets this field.
        	editText.requestFocusFromTouch();
        	if (inputMethodManager != null) {
        		inputMethodManager.showSoftInput(editText, 0);
			}
		}
    }


    @Override
    public final void onKeyboardShown() {
    }

    @Override
    public final void onKeyboardHidden() {
    }

    @Override
    public final void onPanelReset() {
    }


    @Override
    public final void resetPanelState() {
        isPanelVisible();
    }

    @Override
    public final boolean isFaceMode() {
        return false;
    }

    @Override
    public void onClick(View v) {
    	int id = v.getId();
    	if (id == R.id.btn_primary) {
    		// Face mode counts as on if the inflated panel is visible or the flag is set; either
    		// case switches back to the keyboard.
    		if ((facePanel != null && facePanel.getVisibility() == View.VISIBLE) || facePanelShown) {
    			facePanelShown = false;
    			faceButton.setImageResource(R.drawable.ic_im_footer_panel_face);
    			showKeyboard();
    			if (restoreOnReset) {
    				isPanelVisible();
    			}
    		} else {
    		    // Otherwise it enters face mode: the keyboard icon is shown, the soft keyboard is
    		    // hidden, and panel 0 is opened.
    		    facePanelShown = true;
    		    faceButton.setImageResource(R.drawable.ic_im_footer_panel_keyboard);
				hideKeyboard();
				panels.showPanel(0);
			}
		} else if (id == R.id.text) {
    		// Tapping the text field leaves face mode so the keyboard can take over.
    		facePanelShown = false;
    		faceButton.setImageResource(R.drawable.ic_im_footer_panel_face);
			if (restoreOnReset) {
				isPanelVisible();
			}
		}
    }

    @Override
    public final boolean hasPanelContent() {
        // A current panel index of 0 or more means a panel is selected; a negative index or no
        // panels means none.
        return panels != null && panels.getCurrentPanelIndex() >= 0;
    }


    public final void restoreOnReset() {
        this.restoreOnReset = true;
    }


    @Override
    public void setVisibility(int visibility) {
        // The old visibility is read before super changes it, so onVisible fires only on a change
        // into VISIBLE; GONE to VISIBLE fires, while VISIBLE to VISIBLE does not.
        int vis = getVisibility();
        super.setVisibility(visibility);
        if (vis != View.VISIBLE && visibility == View.VISIBLE) {
            if (panels != null) {
               panels.onVisible();
            }
        }
    }
}
