/*
 * Binds the registration form views to RegisterActivity's fields and attaches a debouncing click
 * listener to the button with id btn_loginOrSignin2, which fills field btnRegister, and to the
 * go-to-login link. Both listeners forward to the activity's onClick with the clicked view. unbind
 * nulls all fields and detaches both listeners, and may be called only once.
 */
package club.obberen.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.obberen.R;

/**
 * Binds RegisterActivity's views to its fields and attaches its click handler, in ButterKnife's
 * generated form. Every lookup is required; unbind clears the fields and detaches the listeners.
 */
public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
    /**
     * Cleared by unbind and checked there, so a second unbind throws.
     */
    protected T target;

    private View btnRegisterView;
    private View tvGoLoginView;

    @UiThread
    public RegisterActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.actvEmail = Utils.findRequiredViewAsType(source, R.id.actv_email, "field 'actvEmail'", AutoCompleteTextView.class);
        // The id btn_loginOrSignin2 is bound to field btnRegister; changing one without the other
        // breaks this required lookup.
        view = Utils.findRequiredView(source, R.id.btn_loginOrSignin2, "field 'btnRegister' and method 'onClick'");
        target.btnRegister = Utils.castView(view, R.id.btn_loginOrSignin2, "field 'btnRegister'", Button.class);
        btnRegisterView = view;
        // The debouncing listener keeps a quick double tap from submitting twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
        // Both password fields are required lookups, so the layout must contain et_pwd and
        // et_pwd_confirm.
        target.etPwdConfirm = Utils.findRequiredViewAsType(source, R.id.et_pwd_confirm, "field 'etPwdConfirm'", EditText.class);
        // Same wiring as the register button, for the go-to-login link.
        view = Utils.findRequiredView(source, R.id.tv_go_login, "field 'tvGoLogin' and method 'onClick'");
        target.tvGoLogin = Utils.castView(view, R.id.tv_go_login, "field 'tvGoLogin'", TextView.class);
        tvGoLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.actvEmail = null;
        target.btnRegister = null;
        target.etPwd = null;
        target.etPwdConfirm = null;
        target.tvGoLogin = null;
        target.tvResult = null;

        // Detaching the listeners releases the activity captured by the anonymous listeners.
        btnRegisterView.setOnClickListener(null);
        btnRegisterView = null;
        tvGoLoginView.setOnClickListener(null);
        tvGoLoginView = null;

        this.target = null;
    }
}
