/*
 * Copies the four views FitnessHisFragment needs from an inflated layout into its fields, and
 * clears them again on unbind. Each lookup fails at once if its id is missing or has the wrong
 * type.
 */
package club.obberen.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.obberen.R;

import com.codbking.calendar.CalendarDateView;
import com.codbking.calendar.CalendarLayout;

public class FitnessHisFragment_ViewBinding<T extends FitnessHisFragment> implements Unbinder {
  protected T target;

  @UiThread
  public FitnessHisFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mCalendarDateView = Utils.findRequiredViewAsType(source, R.id.calendarDateView, "field 'mCalendarDateView'", CalendarDateView.class);
    target.lvRecord = Utils.findRequiredViewAsType(source, R.id.lv_record, "field 'lvRecord'", ListView.class);
    target.calendarLayout = Utils.findRequiredViewAsType(source, R.id.calendarLayout, "field 'calendarLayout'", CalendarLayout.class);
    target.srlRefresh = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'srlRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind clears the stored target, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCalendarDateView = null;
    target.lvRecord = null;
    target.calendarLayout = null;
    target.srlRefresh = null;

    this.target = null;
  }
}
