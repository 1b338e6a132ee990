package club.obberen.bean;

import club.obberen.utils.CommonUtils;

import com.google.gson.annotations.Expose;

import java.util.Date;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * 运动记录bean：某天{dateStr}某个动作完成一组的实际次数{count}
 * 带@Expose的字段会上传到服务器，uploaded标记是否已上传
 */
@Entity
public class FitnessRecord {
    @Id(autoincrement = true)
    Long id;

    @Expose
    Long actionId;
    @ToOne(joinProperty = "actionId")
    FitnessAction action;

    @Expose
    int count;              //实际完成的次数
    @Expose
    String dateStr;         //记录日期 yyyyMMdd
    @Expose
    Date date;              //记录时间
    boolean uploaded;       //是否已上传

    //完成一组动作时创建记录：日期为今天，未上传
    public FitnessRecord(Long actionId, int count) {
        this.actionId = actionId;
        this.count = count;
        this.date = new Date();
        this.dateStr = CommonUtils.foramteDate(this.date);
        this.uploaded = false;
    }

    @Generated(hash = -896324329)
    public FitnessRecord(Long id, Long actionId, int count, String dateStr, Date date,
            boolean uploaded) {
        this.id = id;
        this.actionId = actionId;
        this.count = count;
        this.dateStr = dateStr;
        this.date = date;
        this.uploaded = uploaded;
    }

    @Generated(hash = 1186431123)
    public FitnessRecord() {
    }

    @Override
    public String toString() {
        return "FitnessRecord{" +
                "id=" + id +
                ", actionId=" + actionId +
                ", count=" + count +
                ", dateStr='" + dateStr + '\'' +
                ", date=" + date +
                ", uploaded=" + uploaded +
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

    public String getDateStr() {
        return this.dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean getUploaded() {
        return this.uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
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
    @Generated(hash = -1822401007)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
