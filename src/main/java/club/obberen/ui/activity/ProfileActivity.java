/*
 * Shows the signed-in user's profile and lets them edit the nickname and self description, choose
 * a new avatar, and log out. initViews loads the stored user through UserDao and fills the labels.
 * Tapping the nickname or description row opens a text dialog whose value is posted as JSON to the
 * user-update endpoint. The avatar row starts two activity results in a row: a gallery pick, then
 * a 1:1 crop that returns a 200x200 bitmap, which is saved locally under a generated file name.
 * Avatar changes arrive back through EventBus in updateUserView, and logout clears the login state
 * and hands over to a fresh LoginActivity task.
 */
package club.obberen.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import club.obberen.MyAppliaction;
import club.obberen.R;
import club.obberen.bean.User;
import club.obberen.dao.UserDao;
import club.obberen.utils.CommonUtils;
import club.obberen.utils.EventConstants;
import club.obberen.utils.NetUtils;
import club.obberen.utils.SPUtils;
import club.obberen.utils.URLS;
import club.obberen.view.WaitDialog;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseToolbarActivity implements View.OnClickListener {
    private ImageView ivAvatar;
    /**
     * Loaded from UserDao in initViews and may be null; when it is, the labels keep their layout
     * defaults, the edit dialog starts empty and this activity never registers with EventBus.
     */
    private User currentUser;
    private TextView tvNickname;
    private TextView tvEmail;
    private TextView tvDesc;
    private TextView tvEmailVerfied;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_profile);
    }

    @Override
    protected void initViews() {
        RelativeLayout rlAvatar = (RelativeLayout) findViewById(R.id.rl_chose_avatar);
        rlAvatar.setOnClickListener(this);

        LinearLayout llNickname = (LinearLayout) findViewById(R.id.ll_nickname);
        llNickname.setOnClickListener(this);

        LinearLayout llDesc = (LinearLayout) findViewById(R.id.ll_desc);
        llDesc.setOnClickListener(this);

        LinearLayout llEmail = (LinearLayout) findViewById(R.id.ll_email);
        llEmail.setOnClickListener(this);

        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        tvEmailVerfied = (TextView) findViewById(R.id.tv_email_verfied);

        Button btnLogout = (Button) findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);

        // Everything that fills the views and registers for events runs only when a logged-in user
        // is stored.
        currentUser = UserDao.getCurrentUser(this);
        if (currentUser != null) {
            Log.d("ProfileActivity", "当前用户：" + currentUser.toString());
            tvEmail.setText(currentUser.getEmail());

            // isEmailVerified is an int flag: 1 shows the activated label in green, and any other
            // value shows the not-activated label in red.
            if (currentUser.getIsEmailVerified() == 1) {
                tvEmailVerfied.setText("(已激活)");
                tvEmailVerfied.setTextColor(Color.GREEN);
            } else {
                tvEmailVerfied.setText("(未激活)");
                tvEmailVerfied.setTextColor(Color.RED);
            }

            // A null or empty nickname or description is replaced by placeholder text so the row
            // never shows blank; the description below follows the same rule.
            if (TextUtils.isEmpty(currentUser.getNickname())) {
                tvNickname.setText("无昵称");
            } else {
                tvNickname.setText(currentUser.getNickname());
            }

            if (TextUtils.isEmpty(currentUser.getSelfDesc())) {
                tvDesc.setText("无描述");
            } else {
                tvDesc.setText(currentUser.getSelfDesc());
            }

            CommonUtils.updateAvatar(currentUser.getAvatarUrl(), ivAvatar);
            // Registering here lets updateUserView receive User events for as long as this screen
            // lives; onDestroy unregisters it.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called for any User posted on the default EventBus; only the avatar image is refreshed, and
     * the nickname and description labels are left as they are.
     */
    @Subscribe
    public void updateUserView(User user) {
        CommonUtils.updateAvatar(user.getAvatarUrl(), ivAvatar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_chose_avatar:
                // requestPermissions is asynchronous, so the gallery opens straight away without
                // waiting for the user's answer to the permission prompt.
                verifyStoragePermissions(this);
                // ACTION_PICK on external images hands the chosen image's content Uri back to
                // onActivityResult under CHOOSE_PICTURE.
                Intent photoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoIntent, ProfileActivity.CHOOSE_PICTURE);
                break;
            case R.id.ll_nickname:
                handleUpdateUser(R.id.ll_nickname);
                break;
            case R.id.ll_email:
                // The email cannot be edited here; the row only reminds the user to activate the
                // account from their mailbox.
                Toast.makeText(this, "请到邮箱去激活", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_desc:
                handleUpdateUser(R.id.ll_desc);
                break;
            case R.id.btn_logout:
                // Local login data and the app-wide refresh map are cleared first.
                // NEW_TASK|CLEAR_TASK then replaces the whole back stack with LoginActivity, and
                // FINISH_MAIN_PAGE is posted on EventBus for any subscriber before this activity
                // finishes.
                UserDao.clearLoginState(this);
                MyAppliaction.resetRefreshMap();
                Intent splashIntent = new Intent(this, LoginActivity.class);
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(splashIntent);
                EventBus.getDefault().post(EventConstants.FINISH_MAIN_PAGE);
                this.finish();
                break;
        }
    }

    /**
     * The id picks the field: ll_desc edits selfDesc and ll_nickname edits nickname. The dialog is
     * prefilled with the current value from currentUser, and starts empty when no user is stored.
     */
    private void handleUpdateUser(final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText editText = new EditText(this);
        // setPadding takes raw pixels, not dp.
        editText.setPadding(18, 18, 18, 18);

        if (id == R.id.ll_desc) {
            builder.setMessage("更新个性签名");
            editText.setText(currentUser == null ? null : currentUser.getSelfDesc());
        } else if (id == R.id.ll_nickname) {
            builder.setMessage("更新昵称");
            editText.setText(currentUser == null ? null : currentUser.getNickname());
        }
        builder.setView(editText);
        // Shows a wait dialog, posts a body holding only the edited key, and changes the label
        // only after the server answers with isOk equal to 1.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final WaitDialog waitDialog = new WaitDialog(ProfileActivity.this);
                waitDialog.setMessage("保存中。。");
                waitDialog.show();

                // The map gets exactly one key, so only the edited field is sent; for example,
                // saving the nickname Tom sends {"nickname":"Tom"}, and an emptied box sends an
                // empty string.
                Map<String, String> map = new HashMap<>();
                if (id == R.id.ll_desc) {
                    map.put("selfDesc", editText.getText().toString());
                } else if (id == R.id.ll_nickname) {
                    map.put("nickname", editText.getText().toString());
                }

                JSONObject jobj = new JSONObject(map);
                // The headers come from NetUtils using the application context, and upJson sends
                // the JSON object as the request body.
                OkGo.post(URLS.USER_UPDATE)
                        .headers(NetUtils.getHeader(getApplicationContext()))
                        .upJson(jobj)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                try {
                                    JSONObject jobj = new JSONObject(s);
                                    // getInt throws JSONException when isOk is missing or not
                                    // numeric, which goes to the catch below and shows the failure
                                    // toast.
                                    int isOk = jobj.getInt("isOk");
                                    if (isOk == 1) {
                                        if (id == R.id.ll_desc) {
                                            // The label is set from the EditText text rather than
                                            // from the server reply, so it shows exactly the value
                                            // that was sent.
                                            tvDesc.setText(editText.getText().toString());
                                            Toast.makeText(getApplicationContext(), "个性签名更新成功！", Toast.LENGTH_SHORT).show();
                                        } else if (id == R.id.ll_nickname) {
                                            tvNickname.setText(editText.getText().toString());
                                            Toast.makeText(getApplicationContext(), "昵称更新成功！", Toast.LENGTH_SHORT).show();
                                        }
                                        // Starts UserDao's user-info refresh; the in-memory
                                        // currentUser is not changed here.
                                        UserDao.postUpdateUserInfo();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
                                    }
                                    // Every outcome dismisses the wait dialog: success, an isOk
                                    // failure, a JSON error, and the network error in onError.
                                    waitDialog.dismiss();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    waitDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                waitDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Request codes for the two-step avatar flow, gallery pick followed by crop.
     */
    static final int CHOOSE_PICTURE = 100;
    static final int CROP_SMALL_PICTURE = 102;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop, meaning any result other than RESULT_OK, ends the flow without
        // a message.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PICTURE:
                    // The picked image's Uri goes straight into the crop step.
                    startPhotoZoom(data.getData());
                    break;
                case CROP_SMALL_PICTURE:
                    if (data != null) {
                        setImageToView(data);
                    }
                    break;
            }
        }
    }

    protected void startPhotoZoom(Uri uri) {
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        // Asks a crop activity for a 1:1 selection scaled to 200x200 pixels, with the bitmap
        // returned inside the result extras (return-data) instead of written to a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        //裁剪框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        // The result comes back as CROP_SMALL_PICTURE and is passed to setImageToView.
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    /**
     * Takes the cropped bitmap from the "data" extra and saves it through CommonUtils; it does not
     * set ivAvatar itself.
     */
    protected void setImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            // The name is "avatar", the uid, "_", a 12-digit yyMMddHHmmss timestamp and
            // nextInt(99) (0 to 98, not zero-padded), then ".jpg"; uid 42 with random 7 gives
            // avatar42_ followed by the 12 digits and a final 7.
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
            String date2 = sdf.format(new Date());
            Random r = new Random();
            // The uid comes from shared preferences via SPUtils, using the application context.
            String uid = SPUtils.getFromsp(MyAppliaction.getContext(), "uid");
            String filename = "avatar" + uid + "_" + date2 + r.nextInt(99) + ".jpg";
            CommonUtils.saveBitmapToLocal(this, photo, filename);
        }
    }

    //申请权限
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together under request code 1.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Static so that any activity can call it. Only the write permission is checked, and the
     * request goes out only when that permission is not yet granted.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }


}
