/*
 * Robolectric test of SelectorView, a three-option selector whose labels come from the first,
 * second and third attributes. Clicks restyle the chosen option and report its position to the
 * listener. setSelectorNum restyles without reporting, and leaves the choice alone for 4.
 */
package in.brivira.system_alert_window.views;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import in.brivira.system_alert_window.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SelectorViewTest {
    /**
     * An option counts as chosen only when all three marks are set: white text, a background, and
     * a paint that fills and strokes its glyphs.
     */
    private static boolean chosen(TextView view) {
        return view.getCurrentTextColor() == Color.WHITE && view.getBackground() != null
                && view.getPaint().getStyle() == Paint.Style.FILL_AND_STROKE;
    }

    @Test
    public void clicksStyleTheChosenOptionAndTellItsPosition() {
        AttributeSet attributes = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.first, "Slow").addAttribute(R.attr.second, "Normal").addAttribute(R.attr.third, "Fast").build();
        SelectorView selector = new SelectorView(RuntimeEnvironment.getApplication(), attributes);
        TextView[] options = {selector.findViewById(R.id.first_text), selector.findViewById(R.id.second_text), selector.findViewById(R.id.third_text)};
        assertEquals("Slow", options[0].getText().toString());
        assertEquals("Normal", options[1].getText().toString());
        assertEquals("Fast", options[2].getText().toString());
        List<Integer> told = new ArrayList<>();
        selector.setOnSelectorListener((view, position) -> told.add(position));

        for (int chosen = 0; chosen < 3; chosen++) {
            options[chosen].performClick();
            for (int i = 0; i < 3; i++) {
                // After each click, only the clicked option carries the chosen style; the other
                // two lose it.
                assertEquals(i == chosen, chosen(options[i]));
            }
        }
        // Positions are 1-based: clicking options[0] reports 1.
        assertEquals(List.of(1, 2, 3), told);

        // setSelectorNum takes the same 1-based numbers, so 2 chooses options[1].
        selector.setSelectorNum(2);
        assertTrue(chosen(options[1]));
        assertFalse(chosen(options[2]));
        selector.setSelectorNum(4);
        assertTrue(chosen(options[1]));
        // Deselecting clears an option's background to null rather than swapping in another
        // drawable.
        assertNull(options[0].getBackground());
        assertEquals(List.of(1, 2, 3), told);
        assertNotNull(options[1].getBackground());
    }
}
