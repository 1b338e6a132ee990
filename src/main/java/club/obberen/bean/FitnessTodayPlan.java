package club.obberen.bean;

import club.obberen.utils.CommonUtils;

import java.io.Serializable;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * 今日运动计划bean：今天{date}要做的动作，每组多少次数、多少组以及组间休息时间
 * 可序列化，通过Intent传递；DAO相关字段均为transient，不参与序列化
 */
@Entity
public class FitnessTodayPlan implements Serializable {
    @Id(autoincrement = true)
    Long id;

    Long actionId;
    @ToOne(joinProperty = "actionId")
    FitnessAction action;

    int count;              //每组计划运动的次数
    int groupCount;         //计划运动的组数
    int restTime;           //每一组之间的休息时间（单位为秒）
    String date;            //计划所属日期 yyyyMMdd

    //根据周计划中当天的计划创建今日计划
    public FitnessTodayPlan(FitnessPlan plan) {
        this.actionId = plan.getActionId();
        this.count = plan.getCount();
        this.groupCount = plan.getGroupCount();
        this.restTime = plan.getRestTime();
        this.date = CommonUtils.foramteDate();
    }

    //根据action初步创建今日计划：12次/组 1组 间隔30s
    public FitnessTodayPlan(Long actionId) {
        this.actionId = actionId;
        this.count = 12;
        this.groupCount = 1;
        this.restTime = 30;
        this.date = CommonUtils.foramteDate();
    }

    @Generated(hash = 179141978)
    public FitnessTodayPlan(Long id, Long actionId, int count, int groupCount, int restTime,
            String date) {
        this.id = id;
        this.actionId = actionId;
        this.count = count;
        this.groupCount = groupCount;
        this.restTime = restTime;
        this.date = date;
    }

    @Generated(hash = 592696366)
    public FitnessTodayPlan() {
    }

    //保存前把日期设置为今天
    public void initData() {
        this.date = CommonUtils.foramteDate();
    }

    @Override
    public String toString() {
        return "FitnessTodayPlan{" +
                "id=" + id +
                ", actionId=" + actionId +
                ", count=" + count +
                ", groupCount=" + groupCount +
                ", restTime=" + restTime +
                ", date='" + date + '\'' +
                ", action=" + action +
                '}';
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getActionId() {
        return this.actionId;
    }

    public void setActionId(Long actionId) {
        this.actionId = actionId;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getGroupCount() {
        return this.groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public int getRestTime() {
        return this.restTime;
    }

    public void setRestTime(int restTime) {
        this.restTime = restTime;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /** Used to resolve relations */
    @Generated(hash = -2111189300)
    private transient DaoSession daoSession;

    @Generated(hash = 159520109)
    private transient Long action__resolvedKey;

    /** To-one relationship, resolved on first access. */
    @Generated(hash = -83294882)
    public FitnessAction getAction() {
        Long __key = this.actionId;
        if (action__resolvedKey == null || !action__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FitnessActionDao targetDao = daoSession.getFitnessActionDao();
            FitnessAction actionNew = targetDao.load(__key);
            synchronized (this) {
                action = actionNew;
                action__resolvedKey = __key;
            }
        }
        return action;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = -239924041)
    public void setAction(FitnessAction action) {
        synchronized (this) {
            this.action = action;
            actionId = action == null ? null : action.getId();
            action__resolvedKey = actionId;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = -1940684950)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
