/*
 * Stand-in for CalendarDateView of the codbking calendar view (com.codbking.calendar), written for
 * this app: the month grid, starting at the current month with today selected; a horizontal swipe
 * shows the previous or next month.
 */
package com.codbking.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.Date;
import java.util.List;

public class CalendarDateView extends CalendarView {
    private final int touchSlop;
    private int year;
    private int month;
    private float downX;
    private float downY;

    public CalendarDateView(Context context) {
        this(context, null);
    }

    public CalendarDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int[] ymd = CalendarUtil.getYMD(new Date());
        showMonth(ymd[0], ymd[1]);
    }

    private void showMonth(int year, int month) {
        if (month < 1) {
            month = 12;
            year--;
        } else if (month > 12) {
            month = 1;
            year++;
        }
        this.year = year;
        this.month = month;
        int[] today = CalendarUtil.getYMD(new Date());
        List<CalendarBean> beans = CalendarUtil.getMonthBeans(year, month);
        int selected = -1;
        for (int i = 0; i < beans.size(); i++) {
            CalendarBean bean = beans.get(i);
            if (bean.mothFlag == 0 && bean.year == today[0] && bean.moth == today[1] && bean.day == today[2]) {
                selected = i;
            }
        }
        setData(beans, selected);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                // The month changes at once when the finger lifts, whereas the library's view is a
                // ViewPager that pages between months as the finger moves.
                showMonth(year, dx > 0 ? month - 1 : month + 1);
            }
        }
        return true;
    }
}
