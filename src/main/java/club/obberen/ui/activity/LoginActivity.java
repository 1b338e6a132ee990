/*
 * Login screen that checks the email and password locally, then posts them as JSON to the login
 * URL. On a reply with a non-empty token and isOk 1, it saves the uid and token, remembers the
 * email, opens MainActivity, empties the local fitness tables, finishes and asks UserDao to update
 * user info. The screen is registered on the default EventBus from onCreate to onDestroy, so
 * another screen can close it by posting the Integer 0. The loader callbacks, started through
 * populateAutoComplete, fill the email field's dropdown with the email addresses from the device
 * owner's profile.
 */
package club.obberen.ui.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.obberen.R;
import club.obberen.bean.FitnessFavActionDao;
import club.obberen.bean.FitnessPageBeanDao;
import club.obberen.bean.FitnessPlanDao;
import club.obberen.bean.FitnessRecordDao;
import club.obberen.bean.FitnessTodayPlanDao;
import club.obberen.dao.MyFitnessFavActionDao;
import club.obberen.dao.MyFitnessPageBeanDao;
import club.obberen.dao.MyFitnessPlanDao;
import club.obberen.dao.MyFitnessRecordDao;
import club.obberen.dao.MyTodayPlanDao;
import club.obberen.dao.UserDao;
import club.obberen.ui.MainActivity;
import club.obberen.utils.SPUtils;
import club.obberen.utils.URLS;
import club.obberen.utils.github.NetworkUtils;
import club.obberen.utils.github.RegularUtils;
import club.obberen.view.WaitDialog;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseToolbarActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {


    @BindView(R.id.actv_email)
    AutoCompleteTextView actvEmail;
    @BindView(R.id.til_password)
    TextInputLayout tilPassword;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_go_register)
    TextView tvGoRegister;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.tv_forgot_pwd)
    TextView tvForgotPwd;
    @BindView(R.id.tv_result)
    TextView tvResult;

    String pwd = null;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
    }

    @Override
    protected void initViews() {
        // Prefills the email saved under "username" after the last successful login.
        actvEmail.setText(SPUtils.getFromsp(this, "username"));
        String[] arr = new String[]{"aa", "aab", "aac"};
        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arr);
        actvEmail.setAdapter(arrayAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy, so the bus drops its reference when the screen
        // is destroyed.
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
    }

    private void populateAutoComplete() {
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Receives every Integer posted on the default bus; only 0 closes this page and other values
     * are ignored.
     */
    @Subscribe
    public void finishPage(Integer i) {
        if (i.equals(0)) finish();
    }


    @Override
    @OnClick({R.id.btn_login, R.id.tv_go_register, R.id.tv_forgot_pwd})
    public void onClick(View view) {
        // Handles the three views bound by @OnClick.
        switch (view.getId()) {
            case R.id.btn_login:
                handleLogin();
                break;
            case R.id.tv_forgot_pwd:
                Toast.makeText(getApplicationContext(), "再仔细想想", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_go_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * 登录业务
     */
    private void handleLogin() {

        // Hides the old result text and clears field errors on each attempt, so messages from the
        // previous try do not linger.
        tvResult.setVisibility(View.GONE);
        final String emailOrphone = actvEmail.getText().toString();
        // This local variable, not the field of the same name, holds the password that is sent
        // below.
        String pwd = etPwd.getText().toString();

        etPwd.setError(null);
        actvEmail.setError(null);

        // Checks run in order, and the first failure sets its error and moves focus there, so only
        // one error shows. For example, "abc" with an empty password shows only the email error.
        // Network availability is checked only after both fields pass.
        if (TextUtils.isEmpty(emailOrphone) || !(RegularUtils.isEmail(emailOrphone))) {
            actvEmail.setError("邮箱格式不正确哦");
            actvEmail.requestFocus();
        } else if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            etPwd.setError("密码长度至少6位哦");
            etPwd.requestFocus();
        } else if (!NetworkUtils.isAvailable(this)) {
            Toast.makeText(this, "请检查网络！", Toast.LENGTH_SHORT).show();
        } else {
            //登录网络请求
            final WaitDialog waitDialog = new WaitDialog(this);
            waitDialog.setMessage("登陆中。。。");
            waitDialog.show();
            // Request body is {"email": ..., "password": ...}, sent through upJson.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("email", emailOrphone);
                jsonObject.put("password", pwd);
                OkGo.post(URLS.USER_LOGIN)
                        .upJson(jsonObject)
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                waitDialog.dismiss();
                                Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(String s, Call call, Response response) {


                                Log.d("LoginActivity", "登陆结果已返回");
                                waitDialog.dismiss();
                                try {
                                    // getString throws JSONException if uid, token or msg is
                                    // missing. That is caught below, so no toast appears and
                                    // nothing else happens.
                                    JSONObject result = new JSONObject(s);
                                    String uid = result.getString("uid");
                                    String token = result.getString("token");
                                    Toast.makeText(LoginActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();

                                    // Login completes only when the token is non-empty and isOk is
                                    // 1; any other reply just shows msg.
                                    if (!TextUtils.isEmpty(token)) {
                                        if (result.getInt("isOk") == 1) {
                                            UserDao.saveLoginState(LoginActivity.this, uid, token);
                                            SPUtils.saveTosp(LoginActivity.this, "username", emailOrphone);

                                            //登陆成功，清空数据库中的数据
                                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                            startActivity(intent);
                                            // Clears the five local tables after the main screen
                                            // is started and before this activity finishes.
                                            clearUserCache(LoginActivity.this);
                                            finish();
                                            UserDao.postUpdateUserInfo();

                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * 清空所有的数据库缓存
     */
    private void clearUserCache(Activity context) {

        // Empties the page-bean, favourite-action, plan, record and today-plan tables through
        // their DAOs, so the new session starts with no local rows.
        FitnessPageBeanDao pageBeanDao = new MyFitnessPageBeanDao().getPageBeanDao(context);
        pageBeanDao.deleteAll();

        FitnessFavActionDao favActionDao = new MyFitnessFavActionDao().getFavActionDao(context);
        favActionDao.deleteAll();


        FitnessPlanDao planDao = new MyFitnessPlanDao().getPlanDao(context);
        planDao.deleteAll();


        FitnessRecordDao recordDao = new MyFitnessRecordDao().getRecordDao(context);
        recordDao.deleteAll();


        FitnessTodayPlanDao todayPlanDao = new MyTodayPlanDao().getPlanDao(context);
        todayPlanDao.deleteAll();

        Log.d("RegisterActivity", "清空数据完成");
    }


    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Loads the data rows of the device owner's profile, keeping only email-type rows and
        // returning primary addresses first; the columns follow ProfileQuery.PROJECTION.
        return new CursorLoader(this,
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                        ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                ProfileQuery.PROJECTION,
                ContactsContract.CommonDataKinds.Email.MIMETYPE +
                        " = ?", new String[]{ContactsContract.CommonDataKinds.Email
                .CONTENT_ITEM_TYPE},
                // Show primary email addresses first.
                ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Walks the cursor from the first row to the end, reading the ADDRESS column. An empty
        // cursor yields an empty list.
        List<String> emails = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            emails.add(cursor.getString(ProfileQuery.ADDRESS));
            cursor.moveToNext();
        }

        addEmailsToAutoComplete(emails);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    private void addEmailsToAutoComplete(List<String> emailAddressCollection) {
        //Create adapter to tell the AutoCompleteTextView what to show in its dropdown list.
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(LoginActivity.this,
                        android.R.layout.simple_dropdown_item_1line, emailAddressCollection);

        // Replaces the adapter that initViews set on the email field.
        actvEmail.setAdapter(adapter);
    }


    /**
     * ADDRESS and IS_PRIMARY are column indexes and must match the order of PROJECTION: address 0,
     * is_primary 1.
     */
    private interface ProfileQuery {
        String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.IS_PRIMARY,
        };

        int ADDRESS = 0;
        int IS_PRIMARY = 1;
    }

}
