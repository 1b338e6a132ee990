/*
 * Wires FitnessTrainFragment's views from the fragment's root view: today's plan list, floating
 * add button, loading ring, swipe-refresh layout, status text and status image become fields. The
 * add button and the loading ring both forward debounced taps to the fragment's onClick(View),
 * which tells them apart by the view it receives. unbind nulls every field, detaches both
 * listeners and clears target. It must run once, since a second call throws.
 */
package club.obberen.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.obberen.R;

import com.ldoublem.loadingviewlib.view.LVCircularRing;

/**
 * Binds FitnessTrainFragment's views to its fields and attaches its click handler, in ButterKnife's
 * generated form. Every lookup is required; unbind clears the fields and detaches the listeners.
 */
public class FitnessTrainFragment_ViewBinding<T extends FitnessTrainFragment> implements Unbinder {
    protected T target;

    /**
     * Untyped references kept for unbind, one per clickable view.
     */
    private View fabAddView;
    private View lvCircularRingView;

    @UiThread
    public FitnessTrainFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.lvTodayPlan = Utils.findRequiredViewAsType(source, R.id.lv_today_plan, "field 'lvTodayPlan'", ListView.class);
        // The same view is stored twice: cast into fabAdd for the fragment, and kept untyped in
        // fabAddView for unbind.
        view = Utils.findRequiredView(source, R.id.fab_add, "field 'fabAdd' and method 'onClick'");
        target.fabAdd = Utils.castView(view, R.id.fab_add, "field 'fabAdd'", FloatingActionButton.class);
        fabAddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Reuses the local view variable. fabAddView already holds the add button, so overwriting
        // the variable loses nothing.
        view = Utils.findRequiredView(source, R.id.lv_circular_ring, "field 'lvCircularRing' and method 'onClick'");
        target.lvCircularRing = Utils.castView(view, R.id.lv_circular_ring, "field 'lvCircularRing'", LVCircularRing.class);
        lvCircularRingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The three remaining views are display-only and get no listeners.
        target.srlRefresh = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'srlRefresh'", SwipeRefreshLayout.class);
        target.tvTodayStatus = Utils.findRequiredViewAsType(source, R.id.tv_today_status, "field 'tvTodayStatus'", TextView.class);
        target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'ivStatus'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.lvTodayPlan = null;
        target.fabAdd = null;
        target.lvCircularRing = null;
        target.srlRefresh = null;
        target.tvTodayStatus = null;
        target.ivStatus = null;

        // Both clickable views are detached, so neither keeps the fragment reachable through its
        // listener after unbind.
        fabAddView.setOnClickListener(null);
        fabAddView = null;
        lvCircularRingView.setOnClickListener(null);
        lvCircularRingView = null;

        this.target = null;
    }
}
