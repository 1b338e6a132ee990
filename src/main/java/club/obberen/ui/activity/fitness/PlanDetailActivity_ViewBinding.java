/*
 * Wires PlanDetailActivity: the description text, detail list, floating add button, save button,
 * toolbar and loading ring become fields. Both buttons forward taps to one onClick(View), which
 * receives the tapped view. Each button is also kept in its own View field so unbind can remove
 * its listener after the typed fields are nulled. Afterwards target is null, which marks the
 * binding cleared and makes a repeat unbind throw.
 */
package club.obberen.ui.activity.fitness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.obberen.R;

import com.ldoublem.loadingviewlib.view.LVCircularRing;

/**
 * Binds PlanDetailActivity's views to its fields and attaches its click handler, in ButterKnife's
 * generated form. Every lookup is required; unbind clears the fields and detaches the listeners.
 */
public class PlanDetailActivity_ViewBinding<T extends PlanDetailActivity> implements Unbinder {
    protected T target;

    /**
     * fabAddView and btnPlanSaveView exist only for unbind. The activity reaches the same views
     * through fabAdd and btnPlanSave.
     */
    private View fabAddView;
    private View btnPlanSaveView;

    @UiThread
    public PlanDetailActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.tvPlanDesc = Utils.findRequiredViewAsType(source, R.id.tv_plan_desc, "field 'tvPlanDesc'", TextView.class);
        target.lvPlanDetail = Utils.findRequiredViewAsType(source, R.id.lv_plan_detail, "field 'lvPlanDetail'", ListView.class);
        // Lookup and type check are split so the untyped view can get a listener. A view of the
        // wrong type still throws from castView.
        view = Utils.findRequiredView(source, R.id.fab_add, "field 'fabAdd' and method 'onClick'");
        target.fabAdd = Utils.castView(view, R.id.fab_add, "field 'fabAdd'", FloatingActionButton.class);
        fabAddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The add and save buttons share this path; the activity tells them apart by p0.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_plan_save, "field 'btnPlanSave' and method 'onClick'");
        target.btnPlanSave = Utils.castView(view, R.id.btn_plan_save, "field 'btnPlanSave'", Button.class);
        btnPlanSaveView = view;
        // Debounced the same way as the add button: a tap that arrives before the posted re-enable
        // runs is dropped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.lvCircularRing = Utils.findRequiredViewAsType(source, R.id.lv_circular_ring, "field 'lvCircularRing'", LVCircularRing.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvPlanDesc = null;
        target.lvPlanDetail = null;
        target.fabAdd = null;
        target.btnPlanSave = null;
        target.toolbar = null;
        target.lvCircularRing = null;

        // Listeners are removed while the views are still referenced, then the references are
        // dropped.
        fabAddView.setOnClickListener(null);
        fabAddView = null;
        btnPlanSaveView.setOnClickListener(null);
        btnPlanSaveView = null;

        this.target = null;
    }
}
