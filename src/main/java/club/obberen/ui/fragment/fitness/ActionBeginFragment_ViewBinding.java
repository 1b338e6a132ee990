/*
 * Wires ActionBeginFragment's views. The finish and start buttons, count, group and rest values
 * with their descriptions, a video view, an eye view, the action picker row and the action name
 * text become fields. Three views forward debounced taps to the fragment's single onClick(View):
 * finish, start and the picker row, so that method must branch on the tapped view. unbind clears
 * all twelve fields, detaches the three listeners and nulls target, which makes any later unbind
 * throw.
 */
package club.obberen.ui.fragment.fitness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.obberen.R;

/**
 * Binds ActionBeginFragment's views to its fields and attaches its click handler, in ButterKnife's
 * generated form. Every lookup is required; unbind clears the fields and detaches the listeners.
 */
public class ActionBeginFragment_ViewBinding<T extends ActionBeginFragment> implements Unbinder {
    protected T target;

    /**
     * btnFinishView, btnStartView and llActionPickerView are kept untyped only so unbind can reach
     * the three clicked views.
     */
    private View btnFinishView;
    private View btnStartView;
    private View llActionPickerView;

    @UiThread
    public ActionBeginFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Looked up untyped first so it can take a listener, then cast. A view that is not a
        // Button makes castView throw.
        view = Utils.findRequiredView(source, R.id.btn_finish, "field 'btnFinish' and method 'onClick'");
        target.btnFinish = Utils.castView(view, R.id.btn_finish, "field 'btnFinish'", Button.class);
        btnFinishView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // p0 is the finish button. Start and the picker row call the same method with
                // their own views.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_start, "field 'btnStart' and method 'onClick'");
        target.btnStart = Utils.castView(view, R.id.btn_start, "field 'btnStart'", Button.class);
        btnStartView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // These six text views are display-only, in value/description pairs for count, group and
        // rest.
        target.tvActionCount = Utils.findRequiredViewAsType(source, R.id.tv_action_count, "field 'tvActionCount'", TextView.class);
        target.tvActionCountDesc = Utils.findRequiredViewAsType(source, R.id.tv_action_count_desc, "field 'tvActionCountDesc'", TextView.class);
        target.tvActionGroup = Utils.findRequiredViewAsType(source, R.id.tv_action_group, "field 'tvActionGroup'", TextView.class);
        target.tvActionGroupDesc = Utils.findRequiredViewAsType(source, R.id.tv_action_group_desc, "field 'tvActionGroupDesc'", TextView.class);
        target.tvActionRest = Utils.findRequiredViewAsType(source, R.id.tv_action_rest, "field 'tvActionRest'", TextView.class);
        target.tvActionRestDesc = Utils.findRequiredViewAsType(source, R.id.tv_action_rest_desc, "field 'tvActionRestDesc'", TextView.class);
        // Must be a VideoView in the layout, or the typed lookup throws.
        target.video = Utils.findRequiredViewAsType(source, R.id.video, "field 'video'", VideoView.class);
        // An untyped lookup, so a view of any type satisfies viewEye.
        target.viewEye = Utils.findRequiredView(source, R.id.view_eye, "field 'viewEye'");
        // A LinearLayout that acts as a button: a tap anywhere on the row reaches onClick with the
        // row as p0.
        view = Utils.findRequiredView(source, R.id.ll_action_picker, "field 'llActionPicker' and method 'onClick'");
        target.llActionPicker = Utils.castView(view, R.id.ll_action_picker, "field 'llActionPicker'", LinearLayout.class);
        llActionPickerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvActionName = Utils.findRequiredViewAsType(source, R.id.tv_action_name, "field 'tvActionName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.btnFinish = null;
        target.btnStart = null;
        target.tvActionCount = null;
        target.tvActionCountDesc = null;
        target.tvActionGroup = null;
        target.tvActionGroupDesc = null;
        target.tvActionRest = null;
        target.tvActionRestDesc = null;
        target.video = null;
        target.viewEye = null;
        target.llActionPicker = null;
        target.tvActionName = null;

        // All three listeners are removed, so none keeps the fragment reachable through target
        // once unbound.
        btnFinishView.setOnClickListener(null);
        btnFinishView = null;
        btnStartView.setOnClickListener(null);
        btnStartView = null;
        llActionPickerView.setOnClickListener(null);
        llActionPickerView = null;

        this.target = null;
    }
}
