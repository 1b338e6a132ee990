package club.obberen.bean;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * 参考计划明细bean：参考计划{referPlanId}第几天{dayId}做哪个动作，每组多少次数、多少组以及组间休息时间
 */
@Entity
public class FitnessReferPlanDetail {
    @Id(autoincrement = true)
    Long id;

    Long referPlanId;       //所属参考计划的id

    Long actionId;
    @ToOne(joinProperty = "actionId")
    FitnessAction action;

    int dayId;              //表示第几天的计划安排
    int count;              //每组计划运动的次数
    int groupCount;         //计划运动的组数
    int restTime;           //每一组之间的休息时间（单位为秒）

    @Generated(hash = -370613461)
    public FitnessReferPlanDetail(Long id, Long referPlanId, Long actionId, int dayId, int count,
            int groupCount, int restTime) {
        this.id = id;
        this.referPlanId = referPlanId;
        this.actionId = actionId;
        this.dayId = dayId;
        this.count = count;
        this.groupCount = groupCount;
        this.restTime = restTime;
    }

    @Generated(hash = 1040479966)
    public FitnessReferPlanDetail() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getReferPlanId() {
        return this.referPlanId;
    }

    public void setReferPlanId(Long referPlanId) {
        this.referPlanId = referPlanId;
    }

    public Long getActionId() {
        return this.actionId;
    }

    public void setActionId(Long actionId) {
        this.actionId = actionId;
    }

    public int getDayId() {
        return this.dayId;
    }

    public void setDayId(int dayId) {
        this.dayId = dayId;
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
    @Generated(hash = 940296922)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
