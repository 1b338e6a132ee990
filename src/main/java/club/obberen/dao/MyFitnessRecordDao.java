/*
 * Hands out the fitness-record DAO and its database from the app-wide DaoSession, which is read
 * statically from MyAppliaction. The class runs no queries of its own.
 */
package club.obberen.dao;

import android.app.Activity;

import club.obberen.MyAppliaction;
import club.obberen.bean.DaoSession;
import club.obberen.bean.FitnessRecordDao;

import org.greenrobot.greendao.database.Database;

public class MyFitnessRecordDao {
    public Database getDB(Activity activity){
        return getDaoSession(activity).getDatabase();
    }
    public  DaoSession getDaoSession(Activity activity){
        MyAppliaction app=(MyAppliaction)activity.getApplication();
        return MyAppliaction.getDaoSession();
    }
    public FitnessRecordDao getRecordDao(Activity activity){
        return getDaoSession(activity).getFitnessRecordDao();
    }

}
