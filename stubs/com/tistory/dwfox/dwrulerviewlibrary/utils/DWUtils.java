package com.tistory.dwfox.dwrulerviewlibrary.utils;

import com.tistory.dwfox.dwrulerviewlibrary.view.ObservableHorizontalScrollView;

/**
 * Stand-in for the DW ruler library's helpers (see ScrollingValuePicker). An item is as wide as
 * the scroll view times viewMultipleSize, spread over max - min items; item i is under the
 * centre mark at scroll x = i * item width.
 */
public class DWUtils {

    /**
     * Returns the value, in units, of the item nearest the centre mark at scroll x, and moves that
     * item exactly under the mark.
     */
    public static float getValueAndScrollItemToCenter(ObservableHorizontalScrollView scrollView, int x, int y,
                                                      int max, int min, float viewMultipleSize) {
        float itemWidth = scrollView.getWidth() * viewMultipleSize / (max - min);
        int item = Math.max(0, Math.min(max - min, Math.round(x / itemWidth)));
        scrollView.smoothScrollTo(Math.round(item * itemWidth), y);
        return (item + min) / scrollView.getValueTypeMultiple();
    }

    /**
     * Moves the ruler by steps items (negative steps move it back).
     */
    public static void scrollToValue(ObservableHorizontalScrollView scrollView, int steps, int max, int min,
                                     float viewMultipleSize) {
        float itemWidth = scrollView.getWidth() * viewMultipleSize / (max - min);
        scrollView.scrollBy(Math.round(steps * itemWidth), 0);
    }
}
