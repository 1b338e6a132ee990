/*
 * Maintains the single page-summary row. getTotalInfo counts today's rows in fitness_today_plan
 * and sums their group_count. getPageBean copies these totals into the loaded bean, and updatePage
 * also writes them back.
 */
package club.obberen.dao;

import android.app.Activity;
import android.database.Cursor;

import club.obberen.MyAppliaction;
import club.obberen.bean.DaoSession;
import club.obberen.bean.FitnessPageBean;
import club.obberen.bean.FitnessPageBeanDao;
import club.obberen.utils.CommonUtils;

import org.greenrobot.greendao.database.Database;

public class MyFitnessPageBeanDao {
    public Database getDB(Activity activity){
        return getDaoSession(activity).getDatabase();
    }
    public  DaoSession getDaoSession(Activity activity){
        return MyAppliaction.getDaoSession();
    }
    public FitnessPageBeanDao getPageBeanDao(Activity activity){
        return getDaoSession(activity).getFitnessPageBeanDao();
    }


    public int[] getTotalInfo(Activity activity){
        Database db = getDB(activity);
        // Rows are matched by string equality of the date column against
        // CommonUtils.foramteDate(), so the stored dates must use the same format.
        String sql = "select sum(group_count),count(*) from fitness_today_plan where date='"+ CommonUtils.foramteDate()+"';";

        Cursor cursor = db.rawQuery(sql, null);
        int result[]=new int[2];
        if(cursor.moveToNext()){
            int sumgroup=cursor.getInt(0);
            int countAction=cursor.getInt(1);
            // The array order differs from the SELECT order: result[0] holds the action count and
            // result[1] the summed sets, matching setTotalAction and setTotalGroup.
            result[0]=countAction;
            result[1]=sumgroup;
        }
        cursor.close();
        return result;
    }
    public FitnessPageBean getPageBean(Activity activity){
        // unique() returns null when there is no row, and then nothing is filled. It throws if
        // more than one row exists.
        FitnessPageBean pageBean = getPageBeanDao(activity).queryBuilder().unique();
        if (pageBean!=null){
            int result[]=getTotalInfo(activity);
            pageBean.setTotalAction(result[0]);
            pageBean.setTotalGroup(result[1]);
        }
        return pageBean;
    }
    public void updatePage(Activity activity){
        FitnessPageBean pageBean = getPageBeanDao(activity).queryBuilder().unique();
        if (pageBean!=null){
            int result[]=getTotalInfo(activity);
            pageBean.setTotalAction(result[0]);
            pageBean.setTotalGroup(result[1]);
            // Writes the recalculated totals to the existing row by its key.
            update(activity,pageBean);
        }
    }

    public void update(Activity activity,FitnessPageBean pageBean){
        getPageBeanDao(activity).update(pageBean);
    }
}
