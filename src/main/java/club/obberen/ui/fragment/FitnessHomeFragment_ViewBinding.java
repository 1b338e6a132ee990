/*
 * Binds FitnessHomeFragment's annotated fields to views looked up by id under the given root view,
 * and sends clicks on the three buttons to the fragment's onClick. Every lookup is required, so
 * the root must contain each id with a matching view type; otherwise construction fails. unbind
 * undoes all of it: it nulls each field, detaches the three click listeners and clears target, so
 * a second call throws IllegalStateException.
 */
package club.obberen.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.obberen.R;

public class FitnessHomeFragment_ViewBinding<T extends FitnessHomeFragment> implements Unbinder {
  protected T target;

  /**
   * These fields hold the three button views that have click listeners, so unbind can detach those
   * listeners later.
   */
  private View view2131755326;

  private View view2131755327;

  private View view2131755332;

  @UiThread
  public FitnessHomeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvDayCount = Utils.findRequiredViewAsType(source, R.id.tv_home_day, "field 'tvDayCount'", TextView.class);
    target.tvActionCount = Utils.findRequiredViewAsType(source, R.id.tv_home_action_count, "field 'tvActionCount'", TextView.class);
    target.tvGroupCount = Utils.findRequiredViewAsType(source, R.id.tv_home_group_count, "field 'tvGroupCount'", TextView.class);
    // The description string names both the field and the handler method; it only shows up in the
    // error raised when the view is missing or has the wrong type.
    view = Utils.findRequiredView(source, R.id.btn_home_record_his, "field 'btnHomeRecordHis' and method 'onClick'");
    target.btnHomeRecordHis = Utils.castView(view, R.id.btn_home_record_his, "field 'btnHomeRecordHis'", Button.class);
    view2131755326 = view;
    // A debouncing listener drops clicks that come in rapid succession. It forwards the clicked
    // view, and the fragment's switch on that view's id picks the action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_home_start, "field 'btnHomeStart' and method 'onClick'");
    target.btnHomeStart = Utils.castView(view, R.id.btn_home_start, "field 'btnHomeStart'", Button.class);
    view2131755327 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvDailySentence = Utils.findRequiredViewAsType(source, R.id.tv_daily_sentence, "field 'tvDailySentence'", TextView.class);
    target.llTodayTotal = Utils.findRequiredViewAsType(source, R.id.ll_today_total, "field 'llTodayTotal'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_add_action, "field 'btnAddAction' and method 'onClick'");
    target.btnAddAction = Utils.castView(view, R.id.btn_add_action, "field 'btnAddAction'", Button.class);
    view2131755332 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llTodayEmpty = Utils.findRequiredViewAsType(source, R.id.ll_today_empty, "field 'llTodayEmpty'", LinearLayout.class);
    target.rlRelax = Utils.findRequiredViewAsType(source, R.id.rl_relax, "field 'rlRelax'", RelativeLayout.class);
    target.rlFinished = Utils.findRequiredViewAsType(source, R.id.rl_finished, "field 'rlFinished'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run; the check stops a second call from nulling the
    // fields or touching listeners that were already removed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvDayCount = null;
    target.tvActionCount = null;
    target.tvGroupCount = null;
    target.btnHomeRecordHis = null;
    target.btnHomeStart = null;
    target.tvDailySentence = null;
    target.llTodayTotal = null;
    target.btnAddAction = null;
    target.llTodayEmpty = null;
    target.rlRelax = null;
    target.rlFinished = null;

    // Removing each listener drops the buttons' references to the fragment before the held views
    // are released.
    view2131755326.setOnClickListener(null);
    view2131755326 = null;
    view2131755327.setOnClickListener(null);
    view2131755327 = null;
    view2131755332.setOnClickListener(null);
    view2131755332 = null;

    this.target = null;
  }
}
