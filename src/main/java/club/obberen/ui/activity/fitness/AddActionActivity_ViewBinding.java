/*
 * Wires AddActionActivity: the toolbar, left menu list, content list, next button and loading ring
 * are found in the source view and stored in its fields. Taps on the next button call the
 * activity's no-argument onClick. unbind nulls all five fields, detaches the listener and clears
 * target, which is also what makes a second unbind throw.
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

import com.ldoublem.loadingviewlib.view.LVCircularRing;

/**
 * Binds AddActionActivity's views to its fields and attaches its click handler, in ButterKnife's
 * generated form. Every lookup is required; unbind clears the fields and detaches the listeners.
 */
public class AddActionActivity_ViewBinding<T extends AddActionActivity> implements Unbinder {
    protected T target;

    /**
     * Held apart from the typed field so unbind can still reach the button to remove its listener.
     */
    private View btnAddNextView;

    @UiThread
    public AddActionActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.lvLeftmenu = Utils.findRequiredViewAsType(source, R.id.lv_leftmenu, "field 'lvLeftmenu'", ListView.class);
        target.lvContent = Utils.findRequiredViewAsType(source, R.id.lv_content, "field 'lvContent'", ListView.class);
        view = Utils.findRequiredView(source, R.id.btn_add_next, "field 'btnAddNext' and method 'onClick'");
        target.btnAddNext = Utils.castView(view, R.id.btn_add_next, "field 'btnAddNext'", Button.class);
        btnAddNextView = view;
        // Debounced: a second tap before the listener's posted re-enable runs is ignored.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        // Its position after the click wiring does not matter, because every lookup reads the same
        // source view.
        target.lvCircularRing = Utils.findRequiredViewAsType(source, R.id.lv_circular_ring, "field 'lvCircularRing'", LVCircularRing.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.lvLeftmenu = null;
        target.lvContent = null;
        target.btnAddNext = null;
        target.lvCircularRing = null;

        // Removing the listener drops the button's reference back to the activity, which the
        // anonymous listener holds through target.
        btnAddNextView.setOnClickListener(null);
        btnAddNextView = null;

        this.target = null;
    }
}
