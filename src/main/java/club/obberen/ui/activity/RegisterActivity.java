/*
 * Registers a new account by email and password and then signs the user straight in. ButterKnife
 * binds the annotated views once the layout is set. handleRegister checks the three inputs in
 * order, stopping at the first failure, then checks connectivity and posts the email and password
 * as JSON. When the reply has isOk equal to 1, the returned uid and token are saved as the login
 * state, MainActivity is started, the local fitness tables are emptied, user info is refreshed and
 * this screen finishes.
 */
package club.obberen.ui.activity;

import android.content.Intent;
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
import club.obberen.utils.NetUtils;
import club.obberen.utils.URLS;
import club.obberen.utils.github.EncryptUtils;
import club.obberen.utils.github.NetworkUtils;
import club.obberen.utils.github.RegularUtils;
import club.obberen.view.WaitDialog;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RegisterActivity extends BaseToolbarActivity implements View.OnClickListener {
    @BindView(R.id.actv_email)
    AutoCompleteTextView actvEmail;
    @BindView(R.id.btn_loginOrSignin2)
    Button btnRegister;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_pwd_confirm)
    EditText etPwdConfirm;
    @BindView(R.id.tv_go_login)
    TextView tvGoLogin;
    @BindView(R.id.tv_result)
    TextView tvResult;

    String pwd = null;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);

    }

    @Override
    protected void initViews() {
        //补全数据
        String[] arr = new String[]{"aa", "aab", "aac"};
        // The email box gets a fixed list of suggestions; nothing here loads them from elsewhere.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, arr);
        actvEmail.setAdapter(arrayAdapter);
        //注册
        btnRegister.setOnClickListener(this);
    }

    public void handleRegister() {
        // Hides any earlier result text before a new attempt.
        tvResult.setVisibility(View.GONE);
        String emailOrphone = actvEmail.getText().toString();
        String pwd = etPwd.getText().toString();
        String pwdConfirm = etPwdConfirm.getText().toString();

        // Only the first failing field gets an error and focus. The email must be non-empty and
        // pass RegularUtils.isEmail, the password needs at least 6 characters (12345 fails, 123456
        // passes), and the confirmation must equal it exactly.
        if (TextUtils.isEmpty(emailOrphone) || !RegularUtils.isEmail(emailOrphone)) {
            Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
            actvEmail.setError("邮箱格式不正确");
            actvEmail.requestFocus();
        } else if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            etPwd.setError("密码至少6位");
            etPwd.requestFocus();
        } else if (TextUtils.isEmpty(pwdConfirm) || !pwdConfirm.equals(pwd)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            etPwdConfirm.setError("两次密码输入不一致");
            etPwdConfirm.requestFocus();
        } else {
            // When offline, no request is sent and no wait dialog is shown.
            if (!NetworkUtils.isAvailable(this)) {
                Toast.makeText(this, "请检查网络！", Toast.LENGTH_SHORT).show();
            } else {
                final WaitDialog waitDialog = new WaitDialog(this);
                waitDialog.setMessage("正在操作。。");
                waitDialog.show();

                NetUtils.getHeader(this);
                //联网
                JSONObject jobj = new JSONObject();
                try {
                    jobj.put("email", emailOrphone);
                    jobj.put("password", pwd);
                    // The body holds the email and password exactly as typed, and no headers are
                    // attached to this request.
                    OkGo.post(URLS.USER_REGIST)
                            .upJson(jobj)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    Log.d("RegisterActivity", "注册结果");
                                    // The dialog is dismissed first, so it closes whatever the
                                    // reply contains.
                                    waitDialog.dismiss();
                                    try {
                                        JSONObject result = new JSONObject(s);
                                        // All four keys are read before isOk is checked, so a
                                        // reply lacking any of them ends in the catch below with
                                        // no toast, even when isOk is 1.
                                        int isOk = result.getInt("isOk");
                                        String uid = result.getString("uid");
                                        String token = result.getString("token");
                                        String msg = result.getString("msg");
                                        Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        // On success the order is: save the login, start
                                        // MainActivity, refresh user info, empty the local fitness
                                        // tables, post 0 on EventBus, and finish this activity.
                                        if (isOk == 1) {
                                            //保存本地登录状态
                                            UserDao.saveLoginState(RegisterActivity.this, uid, token);

                                            //跳转至main
                                            Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                                            startActivity(intent);

                                            UserDao.postUpdateUserInfo();

                                            clearUserCache();

                                            //获取用户信息
                                            UserDao.postUpdateUserInfo();

                                            // Posts the Integer 0 on the default EventBus for any
                                            // subscriber of that type.
                                            EventBus.getDefault().post(0);

                                            finish();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    waitDialog.dismiss();
                                    // Shows the raw exception message from the network layer.
                                    Toast.makeText(RegisterActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                EncryptUtils.getMD5(pwd + emailOrphone);

            }
        }


    }

    /**
     * Deletes every row from five local tables: page beans, favourite actions, plans, records and
     * today's plans. Each DAO is fetched through its wrapper using this activity as the context.
     */
    private void clearUserCache() {
        FitnessPageBeanDao pageBeanDao = new MyFitnessPageBeanDao().getPageBeanDao(this);
        pageBeanDao.deleteAll();

        FitnessFavActionDao favActionDao = new MyFitnessFavActionDao().getFavActionDao(this);
        favActionDao.deleteAll();

        FitnessPlanDao planDao = new MyFitnessPlanDao().getPlanDao(this);
        planDao.deleteAll();

        FitnessRecordDao recordDao = new MyFitnessRecordDao().getRecordDao(this);
        recordDao.deleteAll();

        FitnessTodayPlanDao todayPlanDao = new MyTodayPlanDao().getPlanDao(this);
        todayPlanDao.deleteAll();

        Log.d("RegisterActivity", "清空数据完成");
    }

    /**
     * ButterKnife routes both views here. The go-login case starts LoginActivity without finishing
     * this screen, so pressing back returns to it.
     */
    @OnClick({R.id.btn_loginOrSignin2, R.id.tv_go_login})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_loginOrSignin2:
                handleRegister();
                break;
            case R.id.tv_go_login:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
        }
    }
}
