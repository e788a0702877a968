package com.tistory.dwfox.dwrulerviewlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Stand-in for the DW ruler library's measuring tape (the library is not served here): a
 * horizontal ruler viewMultipleSize times the view's width long, covering the items min to max,
 * under a centre mark. The item under the mark is the value; an item is 1/valueTypeMultiple of
 * a unit, and whole units are labelled. Half a view's width of blank space on each side lets the
 * first and last items reach the mark.
 */
public class ScrollingValuePicker extends FrameLayout {

    private final ObservableHorizontalScrollView scrollView;
    private final View ruler;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float viewMultipleSize = 1f;
    private int min = 0;
    private int max = 100;
    private String unit = "in";

    public ScrollingValuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        linePaint.setColor(Color.DKGRAY);
        linePaint.setTextSize(textSize);
        linePaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setColor(Color.RED);
        markPaint.setStrokeWidth(3);
        markPaint.setTextSize(textSize);
        setWillNotDraw(false);

        scrollView = new ObservableHorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        ruler = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawRuler(canvas, getHeight());
            }
        };
        scrollView.addView(ruler, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewMultipleSize(float viewMultipleSize) {
        this.viewMultipleSize = viewMultipleSize;
        requestLayout();
    }

    public float getViewMultipleSize() {
        return viewMultipleSize;
    }

    public void setMaxValue(int min, int max) {
        this.min = min;
        this.max = max;
        ruler.invalidate();
    }

    public void setValueTypeMultiple(float valueTypeMultiple) {
        scrollView.valueTypeMultiple = valueTypeMultiple;
        ruler.invalidate();
    }

    /**
     * Puts item value under the centre mark once the view is laid out.
     */
    public void setInitValue(final float value) {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getWidth() == 0) {
                    return;
                }
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollView.scrollTo(Math.round((value - min) * itemWidth()), 0);
            }
        });
    }

    public void setCentimetres(boolean centimetres) {
        unit = centimetres ? "cm" : "in";
        invalidate();
    }

    public ObservableHorizontalScrollView getScrollView() {
        return scrollView;
    }

    public void setOnScrollChangedListener(ObservableHorizontalScrollView.OnScrollChangedListener listener) {
        scrollView.listener = listener;
    }

    private float itemWidth() {
        return getWidth() * viewMultipleSize / (max - min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ruler.setMinimumWidth(Math.round(width * viewMultipleSize) + width);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void drawRuler(Canvas canvas, int height) {
        float start = getWidth() / 2f;
        float itemWidth = itemWidth();
        float multiple = scrollView.valueTypeMultiple;
        for (int item = 0; item <= max - min; item++) {
            float x = start + item * itemWidth;
            float units = (item + min) / multiple;
            boolean whole = units == (int) units;
            canvas.drawLine(x, 0, x, whole ? height / 2f : height / 4f, linePaint);
            if (whole) {
                canvas.drawText(String.valueOf((int) units), x, height * 0.8f, linePaint);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float centre = getWidth() / 2f;
        canvas.drawLine(centre, 0, centre, getHeight(), markPaint);
        canvas.drawText(unit, centre + 6, markPaint.getTextSize(), markPaint);
    }
}
