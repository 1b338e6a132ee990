/*
 * Wires ActionSubLibActivity's toolbar and action list from the source view into its fields. There
 * are no click handlers, so unbind only nulls the two fields and target.
 */
package club.obberen.ui.activity.fitness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.obberen.R;

/**
 * Binds ActionSubLibActivity's views to its fields, in ButterKnife's generated form. Every lookup
 * is required; unbind clears the fields.
 */
public class ActionSubLibActivity_ViewBinding<T extends ActionSubLibActivity> implements Unbinder {
    protected T target;

    @UiThread
    public ActionSubLibActivity_ViewBinding(T target, View source) {
        this.target = target;

        // A missing id, or a view of another type, makes the lookup throw, so the layout must
        // contain both views.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.lvAction = Utils.findRequiredViewAsType(source, R.id.lv_action, "field 'lvAction'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target marks a binding that was already cleared, so calling unbind twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.lvAction = null;

        this.target = null;
    }
}
