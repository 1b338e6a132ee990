/*
 * Holds one greenDAO session covering eight entity types. For each type it copies the shared
 * DaoConfig, gives the copy an identity scope of the requested kind, builds the DAO on it, and
 * registers that DAO under its entity class. That registration lets the base session's generic
 * insert, load and query calls find the right DAO. The getters hand out those same DAO instances,
 * and clear empties every identity scope so that later loads read from the database instead of
 * cached objects.
 */
package club.obberen.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies; clear works on them, not on the shared configs in the map.
     */
    private final DaoConfig fitnessActionDaoConfig;
    private final DaoConfig fitnessFavActionDaoConfig;
    private final DaoConfig fitnessPageBeanDaoConfig;
    private final DaoConfig fitnessPlanDaoConfig;
    private final DaoConfig fitnessRecordDaoConfig;
    private final DaoConfig fitnessReferPlanDaoConfig;
    private final DaoConfig fitnessReferPlanDetailDaoConfig;
    private final DaoConfig fitnessTodayPlanDaoConfig;

    private final FitnessActionDao fitnessActionDao;
    private final FitnessFavActionDao fitnessFavActionDao;
    private final FitnessPageBeanDao fitnessPageBeanDao;
    private final FitnessPlanDao fitnessPlanDao;
    private final FitnessRecordDao fitnessRecordDao;
    private final FitnessReferPlanDao fitnessReferPlanDao;
    private final FitnessReferPlanDetailDao fitnessReferPlanDetailDao;
    private final FitnessTodayPlanDao fitnessTodayPlanDao;

    /**
     * The map needs an entry for every one of the eight DAO classes; a missing one makes get
     * return null and the clone call throw NullPointerException. Type picks the scope kind: None
     * caches nothing, and Session keeps one object per key.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the map's config untouched, so two sessions built from the same map keep
        // separate identity scopes and never share cached entities.
        fitnessActionDaoConfig = daoConfigMap.get(FitnessActionDao.class).clone();
        fitnessActionDaoConfig.initIdentityScope(type);

        fitnessFavActionDaoConfig = daoConfigMap.get(FitnessFavActionDao.class).clone();
        fitnessFavActionDaoConfig.initIdentityScope(type);

        fitnessPageBeanDaoConfig = daoConfigMap.get(FitnessPageBeanDao.class).clone();
        fitnessPageBeanDaoConfig.initIdentityScope(type);

        fitnessPlanDaoConfig = daoConfigMap.get(FitnessPlanDao.class).clone();
        fitnessPlanDaoConfig.initIdentityScope(type);

        fitnessRecordDaoConfig = daoConfigMap.get(FitnessRecordDao.class).clone();
        fitnessRecordDaoConfig.initIdentityScope(type);

        fitnessReferPlanDaoConfig = daoConfigMap.get(FitnessReferPlanDao.class).clone();
        fitnessReferPlanDaoConfig.initIdentityScope(type);

        fitnessReferPlanDetailDaoConfig = daoConfigMap.get(FitnessReferPlanDetailDao.class).clone();
        fitnessReferPlanDetailDaoConfig.initIdentityScope(type);

        fitnessTodayPlanDaoConfig = daoConfigMap.get(FitnessTodayPlanDao.class).clone();
        fitnessTodayPlanDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope, because each DAO takes its
        // identity scope from the config when it is constructed.
        fitnessActionDao = new FitnessActionDao(fitnessActionDaoConfig, this);
        fitnessFavActionDao = new FitnessFavActionDao(fitnessFavActionDaoConfig, this);
        fitnessPageBeanDao = new FitnessPageBeanDao(fitnessPageBeanDaoConfig, this);
        fitnessPlanDao = new FitnessPlanDao(fitnessPlanDaoConfig, this);
        fitnessRecordDao = new FitnessRecordDao(fitnessRecordDaoConfig, this);
        fitnessReferPlanDao = new FitnessReferPlanDao(fitnessReferPlanDaoConfig, this);
        fitnessReferPlanDetailDao = new FitnessReferPlanDetailDao(fitnessReferPlanDetailDaoConfig, this);
        fitnessTodayPlanDao = new FitnessTodayPlanDao(fitnessTodayPlanDaoConfig, this);

        // Without this registration, base-session calls such as insert(entity) or load(Class, key)
        // would find no DAO for that entity class.
        registerDao(FitnessAction.class, fitnessActionDao);
        registerDao(FitnessFavAction.class, fitnessFavActionDao);
        registerDao(FitnessPageBean.class, fitnessPageBeanDao);
        registerDao(FitnessPlan.class, fitnessPlanDao);
        registerDao(FitnessRecord.class, fitnessRecordDao);
        registerDao(FitnessReferPlan.class, fitnessReferPlanDao);
        registerDao(FitnessReferPlanDetail.class, fitnessReferPlanDetailDao);
        registerDao(FitnessTodayPlan.class, fitnessTodayPlanDao);
    }
    
    /**
     * Objects already loaded stay usable, but the next load of the same key builds a new instance
     * from the database.
     */
    public void clear() {
        fitnessActionDaoConfig.clearIdentityScope();
        fitnessFavActionDaoConfig.clearIdentityScope();
        fitnessPageBeanDaoConfig.clearIdentityScope();
        fitnessPlanDaoConfig.clearIdentityScope();
        fitnessRecordDaoConfig.clearIdentityScope();
        fitnessReferPlanDaoConfig.clearIdentityScope();
        fitnessReferPlanDetailDaoConfig.clearIdentityScope();
        fitnessTodayPlanDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the DAO built in the constructor; each getter below likewise returns one fixed
     * instance.
     */
    public FitnessActionDao getFitnessActionDao() {
        return fitnessActionDao;
    }

    public FitnessFavActionDao getFitnessFavActionDao() {
        return fitnessFavActionDao;
    }

    public FitnessPageBeanDao getFitnessPageBeanDao() {
        return fitnessPageBeanDao;
    }

    public FitnessPlanDao getFitnessPlanDao() {
        return fitnessPlanDao;
    }

    public FitnessRecordDao getFitnessRecordDao() {
        return fitnessRecordDao;
    }

    public FitnessReferPlanDao getFitnessReferPlanDao() {
        return fitnessReferPlanDao;
    }

    public FitnessReferPlanDetailDao getFitnessReferPlanDetailDao() {
        return fitnessReferPlanDetailDao;
    }

    public FitnessTodayPlanDao getFitnessTodayPlanDao() {
        return fitnessTodayPlanDao;
    }

}
