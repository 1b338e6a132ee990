/*
 * Gives access to the favorite-actions table through the app-wide DaoSession taken from
 * MyAppliaction. getAllFavAction runs an unfiltered, unsorted query and returns every stored
 * favorite, or an empty list when there are none.
 */
package club.obberen.dao;

import android.app.Activity;

import club.obberen.MyAppliaction;
import club.obberen.bean.DaoSession;
import club.obberen.bean.FitnessFavAction;
import club.obberen.bean.FitnessFavActionDao;

import java.util.List;

import org.greenrobot.greendao.database.Database;

public class MyFitnessFavActionDao {
    public Database getDB(Activity activity){
        return getDaoSession(activity).getDatabase();
    }
    public  DaoSession getDaoSession(Activity activity){
        MyAppliaction app=(MyAppliaction)activity.getApplication();
        return MyAppliaction.getDaoSession();
    }
    public FitnessFavActionDao getFavActionDao(Activity activity){
        return getDaoSession(activity).getFitnessFavActionDao();
    }

    public List<FitnessFavAction> getAllFavAction(Activity activity){
        return getFavActionDao(activity).queryBuilder().list();
    }
}
