/*
 * Wires ActionRecordActivity: the constructor finds the toolbar, list and save button in the
 * source view, stores them in the activity's fields, and routes save-button taps to the activity's
 * no-argument onClick. unbind undoes this once, nulling the fields and detaching the listener.
 * target doubles as the bound/unbound flag.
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
 * Binds ActionRecordActivity's views to its fields and attaches its click handler, in ButterKnife's
 * generated form. Every lookup is required; unbind clears the fields and detaches the listeners.
 */
public class ActionRecordActivity_ViewBinding<T extends ActionRecordActivity> implements Unbinder {
    protected T target;

    private View btnRecordSaveView;

    @UiThread
    public ActionRecordActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.lvActionRecord = Utils.findRequiredViewAsType(source, R.id.lv_action_record, "field 'lvActionRecord'", ListView.class);
        // Also kept as a plain View, because unbind must detach its listener after the typed field
        // has been cleared.
        view = Utils.findRequiredView(source, R.id.btn_record_save, "field 'btnRecordSave' and method 'onClick'");
        target.btnRecordSave = Utils.castView(view, R.id.btn_record_save, "field 'btnRecordSave'", Button.class);
        btnRecordSaveView = view;
        // The debouncing listener drops a repeat tap that arrives before its posted re-enable
        // runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call finds target null and throws, so unbind must be called exactly once per
        // binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.lvActionRecord = null;
        target.btnRecordSave = null;

        btnRecordSaveView.setOnClickListener(null);
        btnRecordSaveView = null;

        this.target = null;
    }
}
