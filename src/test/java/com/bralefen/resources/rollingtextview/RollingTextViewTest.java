/*
 * Tests a char strategy that works out the characters each column passes through when the text
 * changes, then sets the same texts on a real RollingTextView. The strategy gets one order, the
 * ten digits, plus 'l', 'v' and '.' as characters kept out of rolling. computeCharOrder returns a
 * pair whose first element is the character path and whose second is the direction.
 */
package com.bralefen.resources.rollingtextview;

import static org.junit.Assert.assertEquals;

import com.bralefen.resources.rollingtextview.strategy.Direction;
import com.bralefen.resources.rollingtextview.strategy.KeepCharDirectionStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RollingTextViewTest {

    @Test
    public void columnsRollForwardRoundTheOrderAndExcludedOrPaddedOnesJump() {
        List<Character> digits = Arrays.asList('0', '1', '2', '3', '4', '5', '6', '7', '8', '9');
        List<Collection<Character>> orders = List.of(new LinkedHashSet<>(digits));
        KeepCharDirectionStrategy s = new KeepCharDirectionStrategy(Direction.SCROLL_UP, Arrays.asList('l', 'v', '.'));

        // "lv.9" -> "lv.11": texts line up on the right, so the old text gets a blank in front
        assertEquals(Arrays.asList(' ', 'l'), s.computeCharOrder("lv.9", "lv.11", 0, orders).getFirst());
        // Column 3 pairs the old '.' with the new '1'; '.' is in the kept list, so the path is
        // just those two characters.
        assertEquals(Arrays.asList('.', '1'), s.computeCharOrder("lv.9", "lv.11", 3, orders).getFirst());
        // Column 4 goes from 9 to 1 forward through the digit order and wraps past the end, giving
        // 9, 0, 1 rather than 9 down through 2 to 1.
        assertEquals(Arrays.asList('9', '0', '1'), s.computeCharOrder("lv.9", "lv.11", 4, orders).getFirst());
        // The second element of the pair is the SCROLL_UP given to the constructor.
        assertEquals(Direction.SCROLL_UP, s.computeCharOrder("lv.9", "lv.11", 4, orders).getSecond());

        RollingTextView view = new RollingTextView(RuntimeEnvironment.getApplication());
        view.setCharStrategy(s);
        // Gives the view the same digit order the strategy was handed above.
        view.addCharOrder("0123456789");
        view.setText("lv.9", false);
        view.setText("lv.11", false);
        // After two plain setText calls, currentText reports the last text set.
        assertEquals("lv.11", view.currentText().toString());
    }
}
