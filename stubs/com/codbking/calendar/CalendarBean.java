/*
 * Stand-in for CalendarBean of the codbking calendar view (com.codbking.calendar), written for this
 * app: one day cell of the month grid.
 */
package com.codbking.calendar;

public class CalendarBean {
    public int year;
    /** Month of the year, 1 to 12. */
    public int moth;
    public int day;
    /** 0 for a day of the shown month, -1 for the previous month, 1 for the next month. */
    public int mothFlag;

    public CalendarBean(int year, int moth, int day) {
        this.year = year;
        this.moth = moth;
        this.day = day;
    }

    @Override
    public String toString() {
        return year + "/" + moth + "/" + day;
    }
}
