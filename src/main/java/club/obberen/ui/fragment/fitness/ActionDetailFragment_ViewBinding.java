/*
 * Binds ActionDetailFragment's view fields to views found by ID in its inflated layout, and clears
 * them again on unbind. The constructor runs on the UI thread with the fragment's root view. Each
 * lookup fails if a required view is missing, naming the field in its message.
 */
package club.obberen.ui.fragment.fitness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.obberen.R;

public class ActionDetailFragment_ViewBinding<T extends ActionDetailFragment> implements Unbinder {
    /**
     * The target is held only until unbind, which sets it to null and so marks the binding as
     * cleared.
     */
    protected T target;

    @UiThread
    public ActionDetailFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.tvActionPart = Utils.findRequiredViewAsType(source, R.id.tv_action_part, "field 'tvActionPart'", TextView.class);
        target.tvActionPrepare = Utils.findRequiredViewAsType(source, R.id.tv_action_prepare, "field 'tvActionPrepare'", TextView.class);
        target.tvActionProcess = Utils.findRequiredViewAsType(source, R.id.tv_action_process, "field 'tvActionProcess'", TextView.class);
        target.tvActionNotice = Utils.findRequiredViewAsType(source, R.id.tv_action_notice, "field 'tvActionNotice'", TextView.class);
        target.tvActionTip = Utils.findRequiredViewAsType(source, R.id.tv_action_tip, "field 'tvActionTip'", TextView.class);
        target.video = Utils.findRequiredViewAsType(source, R.id.video, "field 'video'", VideoView.class);
        // viewEye is looked up as a plain View, so no type cast is needed.
        target.viewEye = Utils.findRequiredView(source, R.id.view_eye, "field 'viewEye'");
        target.tvActionName = Utils.findRequiredViewAsType(source, R.id.tv_action_name, "field 'tvActionName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvActionPart = null;
        target.tvActionPrepare = null;
        target.tvActionProcess = null;
        target.tvActionNotice = null;
        target.tvActionTip = null;
        target.video = null;
        target.viewEye = null;
        target.tvActionName = null;

        this.target = null;
    }
}
