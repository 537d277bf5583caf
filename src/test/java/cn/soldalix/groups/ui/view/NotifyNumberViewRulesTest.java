/*
 * Walks the unread badge through each of its states on one view, so each setNumber call must also
 * undo what the call before it showed.
 */
package cn.soldalix.groups.ui.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.hn.yhqjyj.R;

/** The badge of unread counts: nothing, a dot, the number, or "..." past 99. */
@RunWith(RobolectricTestRunner.class)
public class NotifyNumberViewRulesTest {

    @Test
    public void zeroHidesANegativeShowsTheDotUpTo99TheNumberAndMoreTheEllipsis() {
        NotifyNumberView badge = new NotifyNumberView(RuntimeEnvironment.getApplication());
        TextView count = (TextView) badge.findViewById(R.id.count);
        View dot = badge.findViewById(R.id.circle);

        // Zero hides the whole badge, so neither child is checked here.
        badge.setNumber(0);
        assertEquals(View.GONE, badge.getVisibility());

        // A negative number means unread with no count: only the dot shows.
        badge.setNumber(-1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals(View.GONE, count.getVisibility());

        // After the dot state, a count must hide the dot again and show the number.
        badge.setNumber(99);
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("99", count.getText().toString());

        // 100 is the first value past two digits.
        badge.setNumber(100);
        assertEquals("...", count.getText().toString());
    }
}
