/*
 * Stand-in for CalendarLayout of the codbking calendar view (com.codbking.calendar), written for
 * this app: holds the calendar (first child) above the content (second child). Folded, only the
 * calendar's selected row shows; dragging up folds it, dragging down at the content's top opens it.
 */
package com.codbking.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class CalendarLayout extends ViewGroup {
    public static final int TYPE_OPEN = 0;
    public static final int TYPE_FOLD = 1;

    /** TYPE_OPEN or TYPE_FOLD; read at the next layout. */
    public int type = TYPE_OPEN;

    private final int touchSlop;
    private float downX;
    private float downY;

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Folds the calendar to its selected row.
     */
    public void flod() {
        type = TYPE_FOLD;
        requestLayout();
    }

    private CalendarView findCalendar(View view) {
        if (view instanceof CalendarView) {
            return (CalendarView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CalendarView found = findCalendar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean isFolded(CalendarView calendar) {
        return type == TYPE_FOLD && calendar != null && calendar.getRowHeight() > 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        View top = getChildAt(0);
        top.measure(exactWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        CalendarView calendar = findCalendar(top);
        int shown = isFolded(calendar) ? calendar.getRowHeight() : top.getMeasuredHeight();
        if (getChildCount() > 1) {
            View content = getChildAt(1);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                content.measure(exactWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = shown + content.getMeasuredHeight();
            } else {
                content.measure(exactWidth, MeasureSpec.makeMeasureSpec(Math.max(0, height - shown), MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        View top = getChildAt(0);
        int topHeight = top.getMeasuredHeight();
        top.layout(0, 0, width, topHeight);
        int shown = topHeight;
        CalendarView calendar = findCalendar(top);
        if (isFolded(calendar)) {
            // Shift the calendar up so that its selected row is at the top.
            int rowTop = calendar.getPaddingTop() + calendar.getSelectedRow() * calendar.getRowHeight();
            for (View v = calendar; v != top; v = (View) v.getParent()) {
                rowTop += v.getTop();
            }
            top.layout(0, -rowTop, width, topHeight - rowTop);
            shown = calendar.getRowHeight();
        }
        if (getChildCount() > 1) {
            View content = getChildAt(1);
            content.layout(0, shown, width, shown + content.getMeasuredHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == getChildAt(0) && getChildCount() > 1) {
            // The calendar's hidden rows stay out of sight behind the content.
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), getChildAt(1).getTop());
            boolean result = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return result;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                if (dy < 0 && type == TYPE_OPEN) {
                    flod();
                    return true;
                }
                if (dy > 0 && type == TYPE_FOLD && !canScrollUp(getChildAt(1))) {
                    type = TYPE_OPEN;
                    requestLayout();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Takes the rest of a drag that folded or opened the calendar.
        return true;
    }

    private boolean canScrollUp(View view) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
