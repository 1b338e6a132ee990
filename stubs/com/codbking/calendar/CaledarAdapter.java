/*
 * Stand-in for CaledarAdapter of the codbking calendar view (com.codbking.calendar), written for
 * this app: makes the view of one day cell.
 */
package com.codbking.calendar;

import android.view.View;
import android.view.ViewGroup;

public interface CaledarAdapter {
    /**
     * convertView is the cell's previous view, or null the first time.
     */
    View getView(View convertView, ViewGroup parentView, CalendarBean bean);
}
