/*
 * Connects the activity's annotated fields and its onClick handler to views in the inflated
 * layout. The constructor looks up each view by id and assigns it to the target. For the picker
 * row, the main button and fl_container it also installs a debouncing listener that forwards to
 * target.onClick. unbind reverses this by nulling the fields and detaching the three listeners,
 * and it may run only once.
 */
package club.obberen.ui.activity.fitness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.obberen.R;

public class ActionProcessActivity_ViewBinding<T extends ActionProcessActivity> implements Unbinder {
    /**
     * The bound activity; it is null after unbind, which is how a second unbind is detected.
     */
    protected T target;

    /**
     * The clickable views are kept so unbind can remove their listeners; flContainerView has no
     * matching field on the activity.
     */
    private View llActionPickerView;
    private View btnActionProcessView;
    private View flContainerView;

    @UiThread
    public ActionProcessActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Each lookup names its field in the description, so a missing or wrongly typed view fails
        // with a message that points at that field.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvActionName = Utils.findRequiredViewAsType(source, R.id.tv_action_name, "field 'tvActionName'", TextView.class);
        target.video = Utils.findRequiredViewAsType(source, R.id.video, "field 'video'", VideoView.class);
        target.viewEye = Utils.findRequiredView(source, R.id.view_eye, "field 'viewEye'");
        target.tvActionProcessCount = Utils.findRequiredViewAsType(source, R.id.tv_action_process_count, "field 'tvActionProcessCount'", TextView.class);
        target.tvActionLeftGroup = Utils.findRequiredViewAsType(source, R.id.tv_action_left_group, "field 'tvActionLeftGroup'", TextView.class);
        View view;
        // A view used both as a field and as a click source is found once, then cast, then given
        // the forwarding listener.
        view = Utils.findRequiredView(source, R.id.ll_action_picker, "field 'llActionPicker' and method 'onClick'");
        target.llActionPicker = Utils.castView(view, R.id.ll_action_picker, "field 'llActionPicker'", LinearLayout.class);
        llActionPickerView = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still
        // pending, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_action_process, "field 'btnActionProcess' and method 'onClick'");
        target.btnActionProcess = Utils.castView(view, R.id.btn_action_process, "field 'btnActionProcess'", Button.class);
        btnActionProcessView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.rlRelax = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rlRelax'", RelativeLayout.class);
        target.llTrain = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llTrain'", LinearLayout.class);
        target.tvActionRest = Utils.findRequiredViewAsType(source, R.id.tv_action_rest, "field 'tvActionRest'", TextView.class);
        target.cbSoundSwitch = Utils.findRequiredViewAsType(source, R.id.cb_sound_switch, "field 'cbSoundSwitch'", CheckBox.class);
        target.tvRelaxCount = Utils.findRequiredViewAsType(source, R.id.tv_relax_count, "field 'tvRelaxCount'", TextView.class);
        target.tvActionProcessDesc = Utils.findRequiredViewAsType(source, R.id.tv_action_process_desc, "field 'tvActionProcessDesc'", TextView.class);
        target.tvActionCountDesc = Utils.findRequiredViewAsType(source, R.id.tv_action_count_desc, "field 'tvActionCountDesc'", TextView.class);
        target.tvActionGroupDesc = Utils.findRequiredViewAsType(source, R.id.tv_action_group_desc, "field 'tvActionGroupDesc'", TextView.class);
        // fl_container is bound only for the click, so the view is held here but assigned to no
        // field.
        view = Utils.findRequiredView(source, R.id.fl_container, "method 'onClick'");
        flContainerView = view;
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
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The fields are nulled so the activity keeps no references to the layout's views.
        target.toolbar = null;
        target.tvActionName = null;
        target.video = null;
        target.viewEye = null;
        target.tvActionProcessCount = null;
        target.tvActionLeftGroup = null;
        target.llActionPicker = null;
        target.btnActionProcess = null;
        target.rlRelax = null;
        target.llTrain = null;
        target.tvActionRest = null;
        target.cbSoundSwitch = null;
        target.tvRelaxCount = null;
        target.tvActionProcessDesc = null;
        target.tvActionCountDesc = null;
        target.tvActionGroupDesc = null;

        // The listeners are removed so the views no longer reach the activity through the
        // anonymous forwarding listeners.
        llActionPickerView.setOnClickListener(null);
        llActionPickerView = null;
        btnActionProcessView.setOnClickListener(null);
        btnActionProcessView = null;
        flContainerView.setOnClickListener(null);
        flContainerView = null;


        // Clearing target last marks the binding as used up.
        this.target = null;
    }
}
