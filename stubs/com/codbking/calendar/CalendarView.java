/*
 * Stand-in for CalendarView of the codbking calendar view (com.codbking.calendar), written for this
 * app: a grid of seven columns whose day cells come from the adapter.
 */
package com.codbking.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CalendarView extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(View view, int postion, CalendarBean bean);
    }

    private CaledarAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private List<CalendarBean> beans = new ArrayList<>();
    private int selectedPosition = -1;
    private int cellWidth;
    private int rowHeight;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(CaledarAdapter adapter) {
        this.adapter = adapter;
        fillCells();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Shows these days; selectedPosition is the selected cell, or -1 for none.
     */
    protected void setData(List<CalendarBean> beans, int selectedPosition) {
        this.beans = beans;
        this.selectedPosition = selectedPosition;
        fillCells();
    }

    public int getRowHeight() {
        return rowHeight;
    }

    /**
     * The row of the selected cell, or the first row when none is selected.
     */
    public int getSelectedRow() {
        return selectedPosition < 0 ? 0 : selectedPosition / 7;
    }

    private void fillCells() {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < beans.size(); i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View cell = adapter.getView(old, this, beans.get(i));
            if (cell != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(cell, i);
            }
            final int position = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position, beans.get(position));
                    }
                }
            });
            cell.setSelected(i == selectedPosition);
        }
        while (getChildCount() > beans.size()) {
            removeViewAt(getChildCount() - 1);
        }
        requestLayout();
    }

    private void select(int position) {
        selectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        // A folded CalendarLayout shows the selected row.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        cellWidth = (width - getPaddingLeft() - getPaddingRight()) / 7;
        rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), heightSpec);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int rows = (getChildCount() + 6) / 7;
        int height = rows * rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + i % 7 * cellWidth;
            int top = getPaddingTop() + i / 7 * rowHeight + (rowHeight - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
