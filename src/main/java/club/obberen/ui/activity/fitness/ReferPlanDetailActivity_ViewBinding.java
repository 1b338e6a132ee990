/*
 * Wires ReferPlanDetailActivity: the toolbar, expandable plan list, loading ring and swipe-refresh
 * layout become fields. A debounced click on the ring is forwarded to onClick(View). unbind nulls
 * the fields, removes the ring's listener and clears target, so a second call throws.
 */
package club.obberen.ui.activity.fitness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.obberen.R;

import com.ldoublem.loadingviewlib.view.LVCircularRing;

/**
 * Binds ReferPlanDetailActivity's views to its fields and attaches its click handler, in
 * ButterKnife's generated form. Every lookup is required; unbind clears the fields and detaches the
 * listeners.
 */
public class ReferPlanDetailActivity_ViewBinding<T extends ReferPlanDetailActivity> implements Unbinder {
    protected T target;

    private View lvCircularRingView;

    @UiThread
    public ReferPlanDetailActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // Must be an ExpandableListView in the layout; a view of another type makes the typed
        // lookup throw.
        target.elvReferplan = Utils.findRequiredViewAsType(source, R.id.elv_referplan, "field 'elvReferplan'", ExpandableListView.class);
        view = Utils.findRequiredView(source, R.id.lv_circular_ring, "field 'lvCircularRing' and method 'onClick'");
        target.lvCircularRing = Utils.castView(view, R.id.lv_circular_ring, "field 'lvCircularRing'", LVCircularRing.class);
        lvCircularRingView = view;
        // Debounced: taps arriving before the posted re-enable runs are ignored.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Bound with a lookup only and no listener.
        target.srlRefresh = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'srlRefresh'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.elvReferplan = null;
        target.lvCircularRing = null;
        target.srlRefresh = null;

        // lvCircularRingView survives the field clearing above only so this listener can be
        // removed.
        lvCircularRingView.setOnClickListener(null);
        lvCircularRingView = null;

        this.target = null;
    }
}
