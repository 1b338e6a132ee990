/*
 * Stand-in for CalendarUtil of the codbking calendar view (com.codbking.calendar), written for this
 * app.
 */
package com.codbking.calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarUtil {

    /**
     * Year, month (1 to 12) and day of the month of the date.
     */
    public static int[] getYMD(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * The days shown for a month, whole weeks from Sunday: the month's days plus the days of the
     * previous and next months that fill its first and last week.
     */
    public static List<CalendarBean> getMonthBeans(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int lead = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int total = (lead + days + 6) / 7 * 7;
        c.add(Calendar.DAY_OF_MONTH, -lead);

        List<CalendarBean> beans = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            CalendarBean bean = new CalendarBean(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                    c.get(Calendar.DAY_OF_MONTH));
            bean.mothFlag = i < lead ? -1 : (i < lead + days ? 0 : 1);
            beans.add(bean);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return beans;
    }
}
