/*
 * Launch screen that fades in the root layout and then decides where to go. When the animation
 * ends, iniApptData checks the network. Offline, it moves on at once. Online, it moves on if three
 * shared-preference flags already read ok; otherwise it starts three DAO loaders that share one
 * wait dialog and polls the flags once a second on a background thread. jumpNextPage picks
 * MainActivity or LoginActivity from the stored login state and finishes this activity, and Umeng
 * analytics is told about each resume and pause.
 */
package club.obberen.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import club.obberen.R;
import club.obberen.dao.MyFitnessActionDao;
import club.obberen.dao.MyFitnessReferPlanDao;
import club.obberen.dao.MyFitnessReferPlanDetailDao;
import club.obberen.dao.UserDao;
import club.obberen.ui.MainActivity;
import club.obberen.utils.SPUtils;
import club.obberen.utils.github.NetworkUtils;
import club.obberen.view.WaitDialog;

import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity {
    private LinearLayout llRoot;
    private WaitDialog waitDialog;

    @Override
    public void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MobclickAgent.setDebugMode(true);

        llRoot = (LinearLayout) findViewById(R.id.ll_root);
        startAnim();
    }

    private void startAnim() {
        // false lets each added animation keep its own interpolator.
        AnimationSet set = new AnimationSet(false);

        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setFillAfter(true);

        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(1000);
        scale.setFillAfter(true);

        // The set's 2000 ms fade from transparent to opaque decides when onAnimationEnd fires, and
        // setFillAfter keeps the layout opaque afterwards.
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(2000);
        alpha.setFillAfter(true);
        set.addAnimation(alpha);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The data check and navigation start only after the fade finishes, about two
                // seconds after onCreate.
                iniApptData();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        llRoot.startAnimation(set);

    }

    private void iniApptData() {
        //判断是否联网
        boolean available = NetworkUtils.isAvailable(this);
        // Offline, the app moves on whether or not the data flags are ready.
        if (!available) {
            Toast.makeText(this, "当前网络不可用哦！", Toast.LENGTH_SHORT).show();

            jumpNextPage();
            finish();
        } else {

            //数据准备好了
            if (isAppDataOk()) {
                // When every flag is already ok, no loader or dialog is started.
                Log.d("SplashActivity", "数据准备好了。。");
                jumpNextPage();
            } else {
                //联网获取数据
                waitDialog = new WaitDialog(this);
                // One wait dialog is passed to all three loaders below.
                waitDialog.setMessage("数据初始化中......\n");
                waitDialog.show();
                //初始化并联网
                new MyFitnessActionDao().initActionData(this, waitDialog);
                new MyFitnessReferPlanDao().initPlanData(this, waitDialog);
                new MyFitnessReferPlanDetailDao().initPlanDetailData(this, waitDialog);

                //反复判断数据是否准备好了
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 离开启动页后不再等待
                            while (!isFinishing()) {
                                // Each loop rereads the flags and sleeps one second while they are
                                // not ready. When all are ok, it queues the UI work once and
                                // breaks, so the thread ends.
                                if (!isAppDataOk()) {
                                    Thread.sleep(1000);
                                    Log.d("SplashActivity", "数据初始化。。。");
                                } else {
                                    // Toasts, the dialog and starting activities must run on the
                                    // main thread, so this work is posted there from the polling
                                    // thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(SplashActivity.this, "初始化成功", Toast.LENGTH_SHORT).show();
                                            //关闭dialog
                                            waitDialog.dismiss();
                                            //页面跳转
                                            jumpNextPage();
                                        }
                                    });

                                    break;
                                }

                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Ready only when all three keys hold exactly "ok"; "ok".equals also handles a missing value
     * safely, so a missing value counts as not ready.
     */
    private boolean isAppDataOk() {
        String action = SPUtils.getFromsp(SplashActivity.this, "action");
        String referPlan = SPUtils.getFromsp(SplashActivity.this, "referPlan");
        String planDetail = SPUtils.getFromsp(SplashActivity.this, "planDetail");
        Log.d("SplashActivity", "结果:" + "action" + action + "   referPlan:" + referPlan + "   planDetail:" + planDetail);
        if ("ok".equals(action) && "ok".equals(referPlan) && "ok".equals(planDetail)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both branches finish the splash screen, so pressing back from the next screen does not
     * return here.
     */
    private void jumpNextPage() {
        //已登录->mianpage   未登录->login
        if (UserDao.isLogin(this)) {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
