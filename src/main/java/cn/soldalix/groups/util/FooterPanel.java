package cn.soldalix.groups.util;

import android.view.KeyEvent;
import android.widget.Button;

import cn.soldalix.groups.ui.view.DetectKeyboardFooterPanel;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.RecordHooks;
import cn.soldalix.groups.ui.view.VoiceInputView;

/**
 * The reply bar under a message (ReplyFooterPanel): an input with emoticons and a send button,
 * over panels (the emoticon panel is panel 0, a media panel 1) that take the keyboard's place.
 * Screens call it by several names; the defaults hand those on to what a panel implements.
 */
public interface FooterPanel {

    /**
     * What a screen hears from its reply bar.
     */
    interface PanelCallback {

        default boolean isFooterShown() {
            return false;
        }

        default void onFooterStateChanged(int state) {
        }

        default void onFooterPanelHidden(int inputMethodHeight) {
        }
    }

    /**
     * Which panel is open: its index, or -1 when none is.
     */
    final class PanelState {

        private final int index;

        PanelState(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public int getMentionIndex() {
            return index;
        }
    }

    /**
     * Builds the bar's views; call before anything else.
     */
    void initViews();

    Button getSendButton();

    FaceEditText getEditText();

    DetectKeyboardFooterPanel getPanels();

    void setPanelHeight(int height);

    void setPanelCallback(PanelCallback callback);

    void setRecordCallback(AudioRecorder.RecordResultListener listener);

    void setStartInterceptor(RecordHooks.StartInterceptor interceptor);

    /**
     * Lets the panels follow the keyboard that the layout detects.
     */
    void attachLayout(DetectKeyboardRelativeLayout layout);

    void onLayoutChanged(boolean changed, int l, int t, int r, int b);

    boolean isPanelOpen(int index);

    boolean isKeyboardShowing();

    boolean isFaceMode();

    boolean hasPanelContent();

    void hideKeyboard();

    void showKeyboard();

    /**
     * Hides the keyboard; true when a panel is still open.
     */
    boolean hideKeyboardAndCheckPanel();

    void resetPanelState();

    void onPanelShown();

    void onPanelHidden();

    void onKeyboardShown();

    void onKeyboardHidden();

    void onPanelReset();

    void setVisibility(int visibility);

    int getVisibility();

    default void init() {
        initViews();
    }

    default FaceEditText getInputEdit() {
        return getEditText();
    }

    default void bindKeyboardLayout(DetectKeyboardRelativeLayout layout) {
        attachLayout(layout);
    }

    default void setKeyboardLayout(DetectKeyboardRelativeLayout layout) {
        attachLayout(layout);
    }

    default void setKeyboardHeight(int height) {
        setPanelHeight(height);
    }

    default void onKeyboardLayout(boolean changed, int l, int t, int r, int b) {
        onLayoutChanged(changed, l, t, r, b);
    }

    default void onKeyboardStateChanged(int state) {
        resetPanelState();
    }

    default void setRecordListener(AudioRecorder.RecordResultListener listener) {
        setRecordCallback(listener);
    }

    default void showInput() {
        showKeyboard();
    }

    default PanelState getCurrentPanel() {
        DetectKeyboardFooterPanel panels = getPanels();
        return new PanelState(panels != null ? panels.getCurrentPanelIndex() : -1);
    }

    default PanelState getInputState() {
        return getCurrentPanel();
    }

    default boolean isFacePanelShown() {
        return getPanels() != null && isPanelOpen(0);
    }

    default boolean isMediaPanelShown() {
        return getPanels() != null && isPanelOpen(1);
    }

    /**
     * Closes the keyboard and the open panel.
     */
    default void hidePanels() {
        hideKeyboard();
        if (getPanels() != null) {
            getPanels().hideChildren();
        }
    }

    default void resetPanels() {
        resetPanelState();
    }

    /**
     * Back closes an open panel; true when it did.
     */
    default boolean handleKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BACK && getPanels() != null && getPanels().hideChildren();
    }

    /**
     * The screen goes to the background: the keyboard is closed.
     */
    default void pause() {
        hideKeyboard();
    }

    default void onPause() {
        pause();
    }

    /**
     * Panels with an emoticon, media or voice panel prepare it here; the reply bar builds its
     * emoticon panel when first shown and has no other.
     */
    default void setupFacePanel() {
    }

    default void setupMediaPanel() {
    }

    default void setupVoicePanel() {
    }

    default void setVoiceListener(VoiceInputView.Listener listener) {
    }
}
