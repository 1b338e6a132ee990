/*
 * Creates and caches one fragment per tab position: 0 home, 1 train, 2 history.
 */
package club.obberen.ui.fragment;

import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment工厂
 */
public class FragmentFactory {
    /**
     * Static and shared, so cached fragments outlive any single activity.
     */
    public static Map<Integer, Fragment> firstMap = new HashMap<>();  // Fragment集合

    // 创建fragment的工厂
    public static Fragment creatFragment(int pos) {
        Fragment fragment = firstMap.get(pos);
        // Other positions return null and cache nothing.
        if (fragment == null) {
            if (pos == 0) {
                fragment = new FitnessHomeFragment();

            } else if (pos == 1) {
                fragment = new FitnessTrainFragment();

            } else if (pos == 2) {
                fragment = new FitnessHisFragment();
            }
            if (fragment != null) {
                firstMap.put(pos, fragment);
            }
        }
        return fragment;
    }
}
