/*
 * Static helpers used across the app: weekday and date formatting, font loading, gallery image
 * paths, circular cropping, avatar display, and the avatar upload flow. The upload path runs from
 * showChosedPic or saveBitmapToLocal into uploadAvatar. uploadAvatar takes an upload token cached
 * in SharedPreferences under "upload_token", or fetches one. uploadFile then sends the file to
 * Qiniu storage and posts the resulting URL to the user update endpoint. A WaitDialog created in
 * uploadAvatar is passed down through every callback so later steps can dismiss it. All network
 * work is asynchronous, so these methods return before the upload finishes.
 */
package club.obberen.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import club.obberen.MyAppliaction;
import club.obberen.R;
import club.obberen.bean.DaoSession;
import club.obberen.dao.UserDao;
import club.obberen.view.WaitDialog;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用工具类
 */
public class CommonUtils {

    /**
     * Relies on the activity's Application being MyAppliaction; any other Application class makes
     * this cast throw ClassCastException.
     */
    public static DaoSession getDaoSession(Activity activity){
        MyAppliaction application = (MyAppliaction) activity.getApplication();
        return application.getDaoSession();
    }

    /**
     * Maps Calendar's Sunday-first numbering (Sunday 1 … Saturday 7) to a Monday-first one, so
     * Monday gives 1 and Sunday gives 7.
     */
    public static int getCurrentDayId(){
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        // 1-sun 2-mon ...
        int dayid = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // Sunday comes out of the subtraction as 0 and is moved to the end of the week as 7.
        if(dayid==0){dayid=7;}

        return dayid;
    }

    /**
     * A new Typeface is created from the bundled asset on every call, so callers that need it
     * repeatedly should keep the result.
     */
    public static Typeface getTypeface(Activity activity) {
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/din_condensed_bold.ttf");
        return typeface;
    }

    public static Typeface getTypeface(Activity activity, String fontname) {
        AssetManager assets = activity.getAssets();
        // fontname is given without extension, e.g. "abc" loads fonts/abc.ttf.
        Typeface typeface = Typeface.createFromAsset(assets, "fonts/" + fontname+".ttf");
        return typeface;
    }

    /**
     * 格式化日期
     * @param date
     * @return
     */
    public static String foramteDate(Date date){
        String s;
        // A null date yields the marker string "-1" instead of a date; otherwise year, month and
        // day become eight digits with no separators.
        if(date==null){
            s = "-1";
        }else{
            // A fresh SimpleDateFormat per call means no instance is shared across threads, since
            // SimpleDateFormat is not thread-safe.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            s = format.format(date);
        }
        return s;
    }

    /**
     * Same yyyyMMdd pattern applied to the current time in the device's default time zone.
     */
    public static String foramteDate(){
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(new Date());
    }

    /**
     * Unlike foramteDate(Date) there is no null check here, so a null date makes format throw
     * NullPointerException.
     */
    public static String foramteDateDetail(Date date){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Always two decimals, e.g. 3.14159 gives "3.14" and 2 gives "2.00"; the decimal separator
     * follows the default locale.
     */
    public static String formatDouble(double value){
        DecimalFormat format = new DecimalFormat("0.00");
        return format.format(value);
    }

    /**
     * Treats time as seconds and renders it as zero-padded HH:mm:ss. Values of 360000 (100 hours)
     * or more return "00:00:00", which two-digit hours cannot show.
     */
    public static String formatTime(long time){
        String s;
        if(time>=100*60*60){
            s = "00:00:00";
        }else{
            long hourc = time/3600;
            // Padding prefixes "0" and keeps the last two characters, e.g. 5 gives "05" and 12
            // gives "12". For 3725 seconds this yields hour 1, minute (3725-3600)/60 = 2, second
            // 5, so "01:02:05".
            String hour = "0"+hourc;
            hour = hour.substring(hour.length()-2);
            long minuec = (time-hourc*3600)/60;
            String minue = "0"+minuec;
            minue = minue.substring(minue.length()-2);
            long secc = time-hourc*3600-minuec*60;
            String sec = "0"+secc;
            sec = sec.substring(sec.length()-2);

            s = hour+":"+minue+":"+sec;
        }

        return s;
    }

    // 从图库取出照片
    public static String getPicPathFromUri(Context context,Intent data) {
            // data must be the non-null result Intent of a gallery pick, carrying the image URI.
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            // Asks the content resolver for the file-system path column of the picked image. When
            // the provider returns no cursor, the URI's own path is used instead, as for a plain
            // file URI.
            Cursor cursor = context.getContentResolver().query(
                    selectedImage, filePathColumn, null, null, null);
            String picturePath = null;
            if (cursor != null) {
                // Only the first row is read, and the cursor is closed once the path is taken.
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
                cursor.close();

            } else {
                picturePath = selectedImage.getPath();
            }
      return picturePath;
    }

    // 显示压缩后的图片，确认后上传为头像
    public static void showChosedPic(final Activity activity,final String picturePath){
        // Shows a downscaled preview from UiUtils.parseUriToBm in a confirmation dialog. Only the
        // positive button starts uploadAvatar; cancel has no listener and just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ImageView iv = new ImageView(activity);
        Bitmap bitmap = UiUtils.parseUriToBm(activity,picturePath);
        iv.setImageBitmap(bitmap);
        iv.setPadding(6, 6, 6, 6);
        builder.setMessage("确定将下面图片更改头像吗？");
        builder.setView(iv);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                uploadAvatar(activity,picturePath);
            }
        });
        builder.show();
    }

    /**
     * 将bitmap保存到本地
     */
    public static void saveBitmapToLocal(final Activity activity, Bitmap bitmap,String filename){
        // Files go into ObbeRen/avatar under the external storage root, and the folder is created
        // with its parents on first use.
        String dirPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/ObbeRen/avatar/" ;
        File dirFile = new File(dirPath);
        if(!dirFile.exists()){
            dirFile.mkdirs();
        }

        try {
            String absPath = dirPath + filename;
            // Written as JPEG at quality 90 under the given filename, replacing any file of that
            // name. The upload starts only after the stream is flushed and closed, so the uploader
            // reads the complete file. Any exception is printed and the upload is skipped.
            FileOutputStream fos = new FileOutputStream(absPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            uploadAvatar(activity,absPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传头像
     */
    public static void uploadAvatar(final Activity activity, final String picturePath){
        // The dialog is shown before any network call and handed to uploadFile, whose callbacks
        // dismiss it when the flow ends.
        final WaitDialog waitDialog = new WaitDialog(activity);
        waitDialog.setMessage("正在上传。。");
        waitDialog.show();

        // A cached upload token is reused. Only when none is stored is a new one fetched from the
        // token endpoint with the user's auth headers.
        String token = SPUtils.getFromsp(activity, "upload_token");
        if(TextUtils.isEmpty(token)){
            // 从服务器获取token
            HttpHeaders header = NetUtils.getHeader(activity);
            OkGo.get(URLS.QINIU_TOKEN).headers(header).execute(new StringCallback() {
                @Override public void onSuccess(String s, Call call, Response response) {
                    Log.d("CommonUtils", "token结果：" + (TextUtils.isEmpty(s) ? "empty" : "received"));
                    // 保存sp
                    if(!TextUtils.isEmpty(s)){
                        SPUtils.saveTosp(activity,"upload_token",s);
                    }

                    uploadFile(s,picturePath,waitDialog,true);
                }

                // Failing to get a token ends the flow here: the dialog is dismissed and the
                // failure toast shown.
                @Override public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    waitDialog.dismiss();
                    Toast.makeText(MyAppliaction.getContext(),"头像更新失败！",Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            // 直接用sp中的token上传
            uploadFile(token,picturePath,waitDialog,true);
        }
    }

    /**
     * retry：上传失败时是否重新获取token再上传一次
     */
    private static void uploadFile(String token, final String picturePath,final WaitDialog waitDialog,final boolean retry) {
        // Files above 512 KB are uploaded in 256 KB chunks, e.g. a 1 MB file goes up as four
        // chunks; smaller files go in a single request. The region is detected automatically.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)          // 分片上传时，每片的大小
                .putThreshhold(512 * 1024)      // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时（秒）
                .responseTimeout(60)          // 服务器响应超时（秒）
                .zone(Zone.httpAutoZone)        // 设置区域
                .build();
        UploadManager uploadManager = new UploadManager(config);
        // The storage key is the text after the last "/", e.g. ".../avatar/me.jpg" gives "me.jpg";
        // a path with no "/" is used whole, since lastIndexOf returns -1.
        String filename = picturePath.substring(picturePath.lastIndexOf("/")+1);
        // The trailing null leaves the upload options at their defaults; complete runs once per
        // attempt.
        uploadManager.put(picturePath, filename, token, new UpCompletionHandler() {
            @Override public void complete(String key, ResponseInfo info, JSONObject response) {
                Log.d("CommonUtils", "返回结果：key:"+key+":"+response);
                // 处理错误：上传失败（如token过期）时重新获取token再上传一次，不保存头像地址
                if(!info.isOK()){
                    if(!retry){
                        waitDialog.dismiss();
                        Toast.makeText(MyAppliaction.getContext(),"头像更新失败！",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.d("CommonUtils", "token过期");
                    HttpHeaders header = NetUtils.getHeader(MyAppliaction.getContext());
                    OkGo.get(URLS.QINIU_TOKEN).headers(header).execute(new StringCallback() {
                        @Override public void onSuccess(String s, Call call, Response response) {
                            Log.d("CommonUtils", "重新获取token结果：" + (TextUtils.isEmpty(s) ? "empty" : "received"));
                            // 保存sp
                            if(!TextUtils.isEmpty(s)){
                                SPUtils.saveTosp(MyAppliaction.getContext(),"upload_token",s);
                            }

                            uploadFile(s,picturePath,waitDialog,false);
                        }

                        @Override public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            waitDialog.dismiss();
                            Toast.makeText(MyAppliaction.getContext(),"头像更新失败！",Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // 返回完整路径
                String picUrl = URLS.QINIU_BASE+key;
                // 保存到服务器
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("avatarUrl", picUrl);
                    HttpHeaders header = NetUtils.getHeader(MyAppliaction.getContext());
                    OkGo.post(URLS.USER_UPDATE).headers(header)
                            .upJson(jsonObject)
                            .execute(new StringCallback() {
                                // A failed update request only logs and dismisses the dialog; no
                                // toast is shown on this path.
                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    Log.d("CommonUtils", "头像更新失败："+e.getMessage());

                                    waitDialog.dismiss();
                                }

                                // The dialog is dismissed before parsing. Success requires the
                                // JSON field isOk to equal 1, which triggers
                                // UserDao.postUpdateUserInfo and the success toast. A reply that
                                // isn't JSON or lacks isOk is only printed.
                                @Override public void onSuccess(String s, Call call, Response response) {
                                    waitDialog.dismiss();

                                    try {
                                        JSONObject obj = new JSONObject(s);
                                        if (obj.getInt("isOk") == 1) {
                                            UserDao.postUpdateUserInfo();
                                            Log.d("CommonUtils", "发布更新事件");

                                            Toast.makeText(MyAppliaction.getContext(),"头像更新成功！",Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(MyAppliaction.getContext(),"头像更新失败！",Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Loads the URL through the shared ImageLoader, whose init must have run before this. The
     * default avatar shows while loading and for an empty URL. RGB_565 uses two bytes per pixel
     * instead of four and has no alpha.
     */
    public static void updateAvatar(String picUrl,ImageView ivAvatar){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.mipmap.avatar_default)
                .showImageOnLoading(R.mipmap.avatar_default)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(picUrl, ivAvatar, options);
    }

    /**
     * 创建圆形头像
     */
    public static Bitmap createCircleImage(Bitmap source) {
        // The side is the shorter edge, e.g. 200×300 gives a 200×200 target with a circle of
        // radius 100 centred at (100,100).
        int width = source.getWidth() < source.getHeight() ? source.getWidth():source.getHeight();
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap target = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        // The circle is drawn first as a mask; with SRC_IN the source then keeps only the pixels
        // over the circle, and everything else stays transparent.
        canvas.drawCircle(width/2,width/2,width/2, paint);
        // SRC_IN---取两层绘制交集。显示上层。
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Drawing at (0,0) without scaling keeps the top-left square of a non-square source, e.g.
        // the top 200 rows of a 200×300 image.
        canvas.drawBitmap(source, 0, 0, paint);
        return target;
    }
}
