/*
 * Makes a chosen reference plan the current plan. setReferAsPlan loads that plan's detail rows.
 * Only if there are any does it empty the FitnessPlan table and insert one plan per detail, owned
 * by the stored uid. It returns true after replacing the plan and false when the reference plan
 * has no details, in which case the current plan is left unchanged.
 */
package club.obberen.dao;

import android.app.Activity;
import android.util.Log;

import club.obberen.MyAppliaction;
import club.obberen.bean.DaoSession;
import club.obberen.bean.FitnessPlan;
import club.obberen.bean.FitnessPlanDao;
import club.obberen.bean.FitnessReferPlanDetail;
import club.obberen.bean.FitnessReferPlanDetailDao;
import club.obberen.utils.SPUtils;

import java.util.List;

import org.greenrobot.greendao.database.Database;

public class MyFitnessPlanDao {
    public Database getDB(Activity activity){
        return getDaoSession(activity).getDatabase();
    }
    public  DaoSession getDaoSession(Activity activity){
        MyAppliaction app=(MyAppliaction)activity.getApplication();
        return MyAppliaction.getDaoSession();
    }
    public FitnessPlanDao getPlanDao(Activity activity){
        return getDaoSession(activity).getFitnessPlanDao();
    }

    /**
     * 设置某个参考计划为当前计划
     * @param activity
     * @param referPlanId
     */
    public boolean setReferAsPlan(Activity activity,long referPlanId){
        //到参考计划明细数据中查询该参考计划的动作相关信息，然后赋值给当前的运动计划表
        FitnessReferPlanDetailDao referDao = new MyFitnessReferPlanDetailDao().getReferPlanDetailDao(activity);
        List<FitnessReferPlanDetail> referList = referDao.queryBuilder().where(FitnessReferPlanDetailDao.Properties.ReferPlanId.eq(referPlanId)).list();
        // An unknown or empty reference plan returns false before anything is deleted.
        if (referList!=null&&referList.size()>0){
            Log.d("MyFitnessPlanDao",referPlanId+"  参考计划数量:"+referList.size());
            // NumberFormatException if the stored uid is missing or not numeric. This happens
            // before the plan table is cleared, so the current plan stays.
            int uid = Integer.parseInt(SPUtils.getFromsp(MyAppliaction.getContext(),"uid"));
            //先删除运动计划表
            getPlanDao(activity).deleteAll();
            //然后根据参考计划明细逐条插入数据库
            for (FitnessReferPlanDetail referPlanDetail:referList){
                // Each new FitnessPlan has a null id and gets a fresh key. The delete and these
                // inserts are separate writes, not one transaction.
                getPlanDao(activity).insert(new FitnessPlan(referPlanDetail,uid));
            }
            Log.d("MyFitnessPlanDao","参考计划"+referPlanId+"设置为当前计划成功");
            return true;
        }
        return false;
    }
}
