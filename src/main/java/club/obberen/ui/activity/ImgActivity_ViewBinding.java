/*
 * Binds the single result ImageView from the source to the activity's field, and unbind clears it
 * once.
 */
package club.obberen.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.obberen.R;

/**
 * Binds ImgActivity's views to its fields, in ButterKnife's generated form. Every lookup is
 * required; unbind clears the fields.
 */
public class ImgActivity_ViewBinding<T extends ImgActivity> implements Unbinder {
    protected T target;

    @UiThread
    public ImgActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Throws during construction if the id is missing or the view is not an ImageView.
        target.ivResult = Utils.findRequiredViewAsType(source, R.id.iv_result, "field 'ivResult'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of silently succeeding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivResult = null;

        this.target = null;
    }
}
