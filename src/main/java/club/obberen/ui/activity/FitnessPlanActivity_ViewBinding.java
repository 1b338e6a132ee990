/*
 * Looks up each required view in the source, stores it on the activity's fields, and attaches a
 * debouncing click listener to the ring view and the refer-plan button; both forward to the
 * activity's single onClick. The two clickable views are kept in private fields so unbind can
 * detach their listeners. A missing id or a wrong view type fails during construction, before the
 * activity uses any field. unbind works once: it nulls the activity's fields and its own
 * references, and a second call throws.
 */
package club.obberen.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.obberen.R;

import com.ldoublem.loadingviewlib.LVCircularCD;

/**
 * Binds FitnessPlanActivity's views to its fields and attaches its click handler, in ButterKnife's
 * generated form. Every lookup is required; unbind clears the fields and detaches the listeners.
 */
public class FitnessPlanActivity_ViewBinding<T extends FitnessPlanActivity> implements Unbinder {
    /**
     * Set to null by unbind, which also marks this binding as cleared.
     */
    protected T target;

    /**
     * Held only so unbind can remove the listeners attached here.
     */
    private View lvCircularView;
    private View btnReferPlanView;

    @UiThread
    public FitnessPlanActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.lvFitnessPlan = Utils.findRequiredViewAsType(source, R.id.lv_fitness_plan, "field 'lvFitnessPlan'", ListView.class);
        // The lookup and the cast are separate because the same view also receives a click
        // listener.
        view = Utils.findRequiredView(source, R.id.lv_circular_ring, "field 'lvCircular' and method 'onClick'");
        target.lvCircular = Utils.castView(view, R.id.lv_circular_ring, "field 'lvCircular'", LVCircularCD.class);
        lvCircularView = view;
        // The debouncing listener suppresses a rapid repeat tap, so onClick is not run twice for
        // one gesture.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed through so the shared onClick can tell the ring apart
                // from the button.
                target.onClick(p0);
            }
        });
        target.tvFitnessPlan = Utils.findRequiredViewAsType(source, R.id.tv_fitness_plan, "field 'tvFitnessPlan'", TextView.class);
        target.srlRefresh = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'srlRefresh'", SwipeRefreshLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_refer_plan, "field 'btnReferPlan' and method 'onClick'");
        target.btnReferPlan = Utils.castView(view, R.id.btn_refer_plan, "field 'btnReferPlan'", Button.class);
        btnReferPlanView = view;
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
        target.lvFitnessPlan = null;
        target.lvCircular = null;
        target.tvFitnessPlan = null;
        target.srlRefresh = null;
        target.btnReferPlan = null;

        // Removing the listeners drops their captured reference to the activity.
        lvCircularView.setOnClickListener(null);
        lvCircularView = null;
        btnReferPlanView.setOnClickListener(null);
        btnReferPlanView = null;

        this.target = null;
    }
}
