package club.obberen.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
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
 * Binds LoginActivity's views to its fields and attaches its click handler, in ButterKnife's
 * generated form. Every lookup is required; unbind clears the fields and detaches the listeners.
 */
public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
    /**
     * Becomes null after unbind; the null check there relies on this.
     */
    protected T target;

    /**
     * The three clickable views are kept so unbind can detach their listeners.
     */
    private View btnLoginView;
    private View tvGoRegisterView;
    private View tvForgotPwdView;

    @UiThread
    public LoginActivity_ViewBinding(final T target, View source) {
        // Fields are assigned in layout-id order; a missing or mistyped view throws here, leaving
        // earlier fields already set.
        this.target = target;

        View view;
        target.actvEmail = Utils.findRequiredViewAsType(source, R.id.actv_email, "field 'actvEmail'", AutoCompleteTextView.class);
        target.tilPassword = Utils.findRequiredViewAsType(source, R.id.til_password, "field 'tilPassword'", TextInputLayout.class);
        // The login button, the register link and the forgot-password link all route to the
        // activity's one onClick, which receives the clicked view.
        view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
        target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
        btnLoginView = view;
        // The debouncing listener keeps a fast double tap on login from running onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Same wiring as the login button, for the go-to-register link.
        view = Utils.findRequiredView(source, R.id.tv_go_register, "field 'tvGoRegister' and method 'onClick'");
        target.tvGoRegister = Utils.castView(view, R.id.tv_go_register, "field 'tvGoRegister'", TextView.class);
        tvGoRegisterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The password EditText is bound alongside the TextInputLayout above; the two are separate
        // fields.
        target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
        // Same wiring as the login button, for the forgot-password link.
        view = Utils.findRequiredView(source, R.id.tv_forgot_pwd, "field 'tvForgotPwd' and method 'onClick'");
        target.tvForgotPwd = Utils.castView(view, R.id.tv_forgot_pwd, "field 'tvForgotPwd'", TextView.class);
        tvForgotPwdView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The result TextView is bound without a listener, so it is only a display target.
        target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // The null target doubles as the cleared flag, so calling unbind twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.actvEmail = null;
        target.tilPassword = null;
        target.btnLogin = null;
        target.tvGoRegister = null;
        target.etPwd = null;
        target.tvForgotPwd = null;
        target.tvResult = null;

        // Listeners are removed before the references are dropped; otherwise the views would still
        // hold the activity through the anonymous listeners.
        btnLoginView.setOnClickListener(null);
        btnLoginView = null;
        tvGoRegisterView.setOnClickListener(null);
        tvGoRegisterView = null;
        tvForgotPwdView.setOnClickListener(null);
        tvForgotPwdView = null;

        this.target = null;
    }
}
