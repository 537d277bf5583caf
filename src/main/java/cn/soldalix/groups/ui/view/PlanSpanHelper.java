package cn.soldalix.groups.ui.view;

/**
 * The topic spans of plan and message cards under the name the card list uses; the spans
 * themselves are {@link LinkTextView.LinkSpan}s.
 */
public final class PlanSpanHelper {

    private PlanSpanHelper() {
    }

    public static final class PlanSpan {

        private PlanSpan() {
        }

        /** The listener of {@link LinkTextView.LinkSpan}, as the card list holds it. */
        public interface PlanClickListener extends LinkTextView.LinkSpan.Listener {
        }
    }
}
