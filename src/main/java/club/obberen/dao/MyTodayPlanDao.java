/*
 * Gives access to the today-plan greenDAO table, its session and its database, each taken from the
 * DaoSession held by the Activity's MyAppliaction instance; the class keeps no state of its own.
 */
package club.obberen.dao;

import android.app.Activity;

import club.obberen.MyAppliaction;
import club.obberen.bean.DaoSession;
import club.obberen.bean.FitnessTodayPlanDao;

import org.greenrobot.greendao.database.Database;

public class MyTodayPlanDao {
    public Database getDB(Activity activity){
        return getDaoSession(activity).getDatabase();
    }

    public DaoSession getDaoSession(Activity activity){
        MyAppliaction app = (MyAppliaction) activity.getApplication();
        return app.getDaoSession();
    }

    public FitnessTodayPlanDao getPlanDao(Activity activity){
        return getDaoSession(activity).getFitnessTodayPlanDao();
    }



}
