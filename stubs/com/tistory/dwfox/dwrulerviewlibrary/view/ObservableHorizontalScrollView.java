package com.tistory.dwfox.dwrulerviewlibrary.view;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * Stand-in for the DW ruler library's scroll view (the library is not served here): a
 * HorizontalScrollView that reports its scrolling, and, once started after a touch, the moment
 * the scrolling stops.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y);

        void onScrollStopped(int x, int y);
    }

    private static final int CHECK_DELAY_MS = 100;

    OnScrollChangedListener listener;
    /**
     * Set by ScrollingValuePicker.
     */
    float valueTypeMultiple = 1f;
    private int lastScrollX;

    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            if (lastScrollX == getScrollX()) {
                if (listener != null) {
                    listener.onScrollStopped(getScrollX(), getScrollY());
                }
            } else {
                lastScrollX = getScrollX();
                postDelayed(this, CHECK_DELAY_MS);
            }
        }
    };

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    /**
     * Ruler items per unit, for DWUtils.
     */
    public float getValueTypeMultiple() {
        return valueTypeMultiple;
    }

    /**
     * Waits until the scroll position no longer changes, then calls onScrollStopped.
     */
    public void startScrollerTask() {
        lastScrollX = getScrollX();
        postDelayed(scrollerTask, CHECK_DELAY_MS);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(this, l, t);
        }
    }
}
