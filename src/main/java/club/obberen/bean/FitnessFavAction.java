package club.obberen.bean;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * 收藏的动作bean：收藏了哪个动作{actionId}
 */
@Entity
public class FitnessFavAction {
    @Id(autoincrement = true)
    Long id;

    Long actionId;
    @ToOne(joinProperty = "actionId")
    FitnessAction action;

    @Generated(hash = 310343263)
    public FitnessFavAction(Long id, Long actionId) {
        this.id = id;
        this.actionId = actionId;
    }

    @Generated(hash = -229455915)
    public FitnessFavAction() {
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
    @Generated(hash = 726916113)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
