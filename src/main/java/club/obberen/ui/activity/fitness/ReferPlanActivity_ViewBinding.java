/*
 * Wires ReferPlanActivity: the toolbar, loading ring, plan list and swipe-refresh layout become
 * fields. The loading ring is itself clickable and forwards taps to onClick(View). unbind clears
 * the four fields, detaches the ring's listener and nulls target, the flag that a second unbind
 * trips on.
 */
package club.obberen.ui.activity.fitness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.obberen.R;

import com.ldoublem.loadingviewlib.view.LVCircularRing;

/**
 * Binds ReferPlanActivity's views to its fields and attaches its click handler, in ButterKnife's
 * generated form. Every lookup is required; unbind clears the fields and detaches the listeners.
 */
public class ReferPlanActivity_ViewBinding<T extends ReferPlanActivity> implements Unbinder {
    protected T target;

    private View lvCircularRingView;

    @UiThread
    public ReferPlanActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // The ring is the only clicked view here. Its description names both the field and the
        // method because it serves as both.
        view = Utils.findRequiredView(source, R.id.lv_circular_ring, "field 'lvCircularRing' and method 'onClick'");
        target.lvCircularRing = Utils.castView(view, R.id.lv_circular_ring, "field 'lvCircularRing'", LVCircularRing.class);
        lvCircularRingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // p0 is the ring itself, so onClick receives the same view as lvCircularRing.
                target.onClick(p0);
            }
        });
        target.lvReferPlan = Utils.findRequiredViewAsType(source, R.id.lv_referplan, "field 'lvReferPlan'", ListView.class);
        // The refresh layout is bound without a listener here, so any refresh callback is left to
        // the activity.
        target.srlRefresh = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'srlRefresh'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.lvCircularRing = null;
        target.lvReferPlan = null;
        target.srlRefresh = null;

        // Drops the listener that captured target before the last reference to the ring is
        // cleared.
        lvCircularRingView.setOnClickListener(null);
        lvCircularRingView = null;

        this.target = null;
    }
}
