/*
 * Lets a host register which BackHandledFragment currently handles the back key.
 */
package club.obberen.ui.fragment.fitness;

public interface BackHandledInterface {

    /**
     * 设置当前处理返回键的Fragment
     */
    public abstract void setSelectedFragment(BackHandledFragment backHandledFragment);
}
