/*
 * Plain holder pairing a date string with a text, with no checks on either.
 */
package club.obberen.bean;

public class DailySentence {
    String  dateStr;

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    String text;
}
