package cn.soldalix.groups.ui.view;

/**
 * The mention spans of message cards under the name the card list uses; the spans themselves are
 * {@link AtHelper.AtSpan}s.
 */
public final class MessageSpanHelper {

    private MessageSpanHelper() {
    }

    public static final class MessageSpan {

        private MessageSpan() {
        }

        /** The listener of {@link AtHelper.AtSpan}, as the card list holds it. */
        public interface MessageClickListener extends AtHelper.AtSpan.Listener {
        }
    }
}
