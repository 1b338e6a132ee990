/*
 * Stores one exercise planned for one day as a greenDAO entity: which action (by actionId), how
 * many reps per set, how many sets, how many seconds of rest between sets, and which user owns it.
 * Instances come from a reference plan detail, from explicit values, or from defaults for a newly
 * chosen action. The transient session fields are filled by __setDaoSession. Until then, refresh,
 * update, delete and getAction throw DaoException. getAction caches the loaded FitnessAction
 * together with the actionId it was loaded for, and reloads only when that id changes.
 */
package club.obberen.bean;

import club.obberen.MyAppliaction;
import club.obberen.utils.SPUtils;

import com.google.gson.annotations.Expose;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * 运动计划bean，主要核心内容：某天{dayId}运动了哪几个动作：分别是多少次数，以及多少组
 * 可调用：update() ; refresh() ; delete()
 */
@Entity
public class FitnessPlan {
    /**
     * Left null for new objects so the DAO assigns the key on insert.
     */
    @Id(autoincrement = true)
    Long id;

    @Expose
    Long actionId;
    /**
     * Filled lazily by getAction from actionId, so read it through getAction rather than the
     * field, which may be unloaded or stale.
     */
    @ToOne(joinProperty = "actionId")
    FitnessAction action;

    @Expose
    int dayId;              //表示第几天的计划安排
    @Expose
    int count;              //每组计划运动的次数
    @Expose
    int groupCount;         //计划运动的组数
    @Expose
    int restTime;           //每一组之间的休息时间（单位为秒）

    @Expose
    int uid;

    @Override
    public String toString() {
        // Prints the action field as it is instead of calling getAction, so it shows null before
        // the relation is loaded and never touches the database.
        return "FitnessPlan{" +
                "id=" + id +
                ", actionId=" + actionId +
                ", dayId=" + dayId +
                ", count=" + count +
                ", groupCount=" + groupCount +
                ", restTime=" + restTime +
                ", action=" + action +
                '}';
    }

    //根据参考计划明细创建计划
    public FitnessPlan(FitnessReferPlanDetail detail,int uid){
        // id stays null, so inserting this object creates a new row rather than overwriting the
        // detail's key.
        this.actionId=detail.getActionId();
        this.dayId=detail.getDayId();
        this.count=detail.getCount();
        this.groupCount=detail.getGroupCount();
        this.restTime=detail.getRestTime();
        this.uid=uid;
    }

    //直接预设的所有计划的构造函数
    public FitnessPlan(Long id,Long actionId,int dayId,int count,int groupCount,int restTime,int uid){
        this.id=id;
        this.actionId=actionId;
        this.dayId=dayId;
        this.count=count;
        this.groupCount=groupCount;
        this.restTime=restTime;
        this.uid=uid;
    }

    public FitnessPlan() {
    }
    //根据action和dayId初步创建计划：12次/组 1组 间隔30s
    public FitnessPlan(Long actionId,int dayId) {
        this.actionId=actionId;
        this.dayId=dayId;
        // The owner is the uid saved in shared preferences for the current application context.
        this.uid=SPUtils.getUid(MyAppliaction.getContext());//设置当前运动计划主人是自己
        // Defaults for a newly added action are 12 reps per set, 1 set and 30 seconds of rest.
        this.count=12;
        this.groupCount=1;
        this.restTime=30;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getRestTime() {
        return restTime;
    }

    public void setRestTime(int restTime) {
        this.restTime = restTime;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDayId() {
        return dayId;
    }

    public void setDayId(int dayId) {
        this.dayId = dayId;
    }

    public Long getActionId() {
        return actionId;
    }

    public void setActionId(Long actionId) {
        this.actionId = actionId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

/**********************************************************************************************************************/
    private transient Long action__resolvedKey;
    private transient DaoSession daoSession;
    private transient FitnessPlanDao myDao;

    /** Used to resolve relations */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears myDao as well, which detaches the entity.
        myDao = daoSession != null ? daoSession.getFitnessPlanDao() : null;
    }

    /** Reloads this entity through its DAO. Entity must be attached to a DAO context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Overwrites this object's fields with the values of its database row.
        myDao.refresh(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to a DAO context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Deletes this entity through its DAO. Entity must be attached to a DAO context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }
    /** To-one relationship, resolved on first access. */
    public FitnessAction getAction() {
        Long __key = this.actionId;
        // Reloads when nothing was resolved yet or actionId changed since, e.g. after loading
        // action 3, setActionId(5L) makes the next call load action 5.
        if (action__resolvedKey == null || !action__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FitnessActionDao targetDao = daoSession.getFitnessActionDao();
            FitnessAction actionNew = targetDao.load(__key);
            // Action and key are swapped together under the lock so another thread never sees a
            // new action with an old key.
            synchronized (this) {
                action = actionNew;
                action__resolvedKey = __key;
            }
        }
        return action;
    }
    /** called by internal mechanisms, do not call yourself. */
    public void setAction(FitnessAction action) {
        synchronized (this) {
            this.action = action;
            // Keeps actionId and the resolved key in step with the given object, so the next
            // getAction returns it without a database load.
            actionId = action == null ? null : action.getId();
            action__resolvedKey = actionId;
        }
    }
}
