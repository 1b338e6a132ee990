/*
 * Lets a fragment claim the host's back key. In onCreate it registers with an activity that
 * implements BackHandledInterface, and the activity then asks its onBackPressed first.
 */
package club.obberen.ui.fragment.fitness;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 能处理返回键的Fragment：创建时告诉宿主Activity自己是当前处理返回键的Fragment。
 */
public abstract class BackHandledFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hosts without BackHandledInterface are skipped. The most recently created fragment is
        // the registered one.
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }

    /**
     * 处理返回键
     *
     * @return true 表示已处理，Activity不再返回
     */
    public abstract boolean onBackPressed();
}
