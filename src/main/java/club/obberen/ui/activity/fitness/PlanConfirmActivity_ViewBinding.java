/*
 * Wires PlanConfirmActivity: the toolbar, confirm list and confirm button become fields. Both the
 * confirm and back buttons forward taps to the activity's onClick(View), which must tell them
 * apart by the clicked view. The back button is looked up only for its listener and has no field.
 * unbind nulls the fields, detaches both listeners and clears target.
 */
package club.obberen.ui.activity.fitness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.obberen.R;

/**
 * Binds PlanConfirmActivity's views to its fields and attaches its click handler, in ButterKnife's
 * generated form. Every lookup is required; unbind clears the fields and detaches the listeners.
 */
public class PlanConfirmActivity_ViewBinding<T extends PlanConfirmActivity> implements Unbinder {
    protected T target;

    private View btnPlanConfirmView;
    /**
     * Only this reference holds the back button, since the activity has no field for it.
     */
    private View btnPlanBackView;

    @UiThread
    public PlanConfirmActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.lvPlanConfirm = Utils.findRequiredViewAsType(source, R.id.lv_plan_confirm, "field 'lvPlanConfirm'", ListView.class);
        view = Utils.findRequiredView(source, R.id.btn_plan_confirm, "field 'btnPlanConfirm' and method 'onClick'");
        target.btnPlanConfirm = Utils.castView(view, R.id.btn_plan_confirm, "field 'btnPlanConfirm'", Button.class);
        btnPlanConfirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // p0 is the tapped confirm button, passed on so the shared onClick can branch on
                // its id.
                target.onClick(p0);
            }
        });
        // The description names only the method, because no field receives this view.
        view = Utils.findRequiredView(source, R.id.btn_plan_back, "method 'onClick'");
        btnPlanBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.lvPlanConfirm = null;
        target.btnPlanConfirm = null;

        btnPlanConfirmView.setOnClickListener(null);
        btnPlanConfirmView = null;
        // Detached like the confirm button, so no listener keeps a reference to target after
        // unbind.
        btnPlanBackView.setOnClickListener(null);
        btnPlanBackView = null;

        this.target = null;
    }
}
