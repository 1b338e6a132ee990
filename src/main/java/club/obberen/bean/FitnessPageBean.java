/*
 * greenDAO entity for page summary figures: the latest record date, totals for days, actions and
 * groups, a daily sentence and a date string. The all-args constructor rebuilds a loaded row in
 * one call. The no-arg constructor starts with zero totals and null references, ready for setters
 * before insert.
 */
package club.obberen.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.util.Date;

@Entity
public class FitnessPageBean {
    /**
     * With autoincrement, an insert made while id is null lets SQLite assign the key, and greenDAO
     * then writes that key back into this field.
     */
    @Id(autoincrement = true)
    Long id; //id
    /**
     * java.util.Date, which greenDAO stores as milliseconds since the epoch.
     */
    Date maxRecordDate; //最大锻炼记录日期
    int totalDay;  //总天数
    int totalAction; //总动作次数
    int totalGroup; //总训练组数
    String dailySentence;  //每日一句
    /**
     * Unlike maxRecordDate this is a plain String, so its format is whatever callers write and no
     * date parsing happens here.
     */
    String currentDate;

    /**
     * Copies every value as given, with no checks; a null id here marks a row not yet inserted.
     */
    public FitnessPageBean(Long id, Date maxRecordDate, int totalDay, int totalAction, int totalGroup, String dailySentence, String currentDate) {
        this.id = id;
        this.maxRecordDate = maxRecordDate;
        this.totalDay = totalDay;
        this.totalAction = totalAction;
        this.totalGroup = totalGroup;
        this.dailySentence = dailySentence;
        this.currentDate = currentDate;
    }

    public FitnessPageBean() {
    }

    /**
     * Leaves out id, so two rows that differ only in key print the same text.
     */
    @Override
    public String toString() {
        return "FitnessPageBean{" +
                "dailySentence='" + dailySentence + '\'' +
                ", currentDate=" + currentDate +
                ", totalGroup=" + totalGroup +
                ", totalAction=" + totalAction +
                ", totalDay=" + totalDay +
                ", maxRecordDate=" + maxRecordDate +
                '}';
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public String getDailySentence() {
        return dailySentence;
    }

    public void setDailySentence(String dailySentence) {
        this.dailySentence = dailySentence;
    }

    public int getTotalGroup() {
        return totalGroup;
    }

    public void setTotalGroup(int totalGroup) {
        this.totalGroup = totalGroup;
    }

    public int getTotalAction() {
        return totalAction;
    }

    public void setTotalAction(int totalAction) {
        this.totalAction = totalAction;
    }

    public int getTotalDay() {
        return totalDay;
    }

    public void setTotalDay(int totalDay) {
        this.totalDay = totalDay;
    }

    public Date getMaxRecordDate() {
        return maxRecordDate;
    }

    public void setMaxRecordDate(Date maxRecordDate) {
        this.maxRecordDate = maxRecordDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
