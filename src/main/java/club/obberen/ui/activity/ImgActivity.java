/*
 * Builds a summary image for one day's records, shows it in ivResult and saves it as a JPEG.
 * onCreate binds the view, initData reads the record lines from the launching intent, and then
 * generateImg does the drawing. generateImg makes a bitmap the size of the background and draws
 * onto it in order: the background, the head icon, the user name, a dated title, a yellow band,
 * and one text line per record. The "list" extra must be present before generateImg runs, because
 * the number of records sets the height and position of the band.
 */
package club.obberen.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.obberen.R;
import club.obberen.bean.User;
import club.obberen.dao.UserDao;
import club.obberen.utils.github.SizeUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ImgActivity extends Activity {

    @BindView(R.id.iv_result)
    ImageView ivResult;
    /**
     * Record lines from the "list" extra; generateImg reads its size and items, so this must be
     * filled first.
     */
    private List<String> dataList;

    @Override
    public void onResume() {
        super.onResume();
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
        setContentView(R.layout.activity_img);
        ButterKnife.bind(this);
        // initData has to run before generateImg, which lays out the band from dataList.
        initData();
        generateImg();

    }

    /**
     * "list"：历史页所选日期的记录行，"date"：所选日期
     */
    private void initData() {
        dataList = getIntent().getStringArrayListExtra("list");
    }


    private void generateImg() {
        Bitmap head = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_head);
        Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bg2_3);
        Log.d("ImgActivity", "headmap:" + head.getHeight() + ":" + head.getWidth());
        Bitmap.Config config = bgBitmap.getConfig();
        // Drawing goes into this blank bitmap with the background's size and config, because
        // bitmaps decoded from resources are immutable by default.
        Bitmap result = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), config);
        Log.d("ImgActivity", result.getWidth() + ":" + result.getHeight());

        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();
        canvas.drawBitmap(bgBitmap, matrix, null);


        // The head's right edge sits 70 px left of the centre with its top at y=100. The name is
        // later drawn starting 70 px right of the centre, so the two sit either side of the
        // middle.
        canvas.drawBitmap(head, bgBitmap.getWidth() / 2 - head.getWidth() - 70, 100, null);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        TextPaint name_paint = new TextPaint(paint);
        TextPaint content_paint = new TextPaint(paint);
        TextPaint title_paint = new TextPaint(paint);

        title_paint.setColor(Color.RED);
        content_paint.setColor(Color.BLACK);


        int name_size = SizeUtils.sp2px(this, 50);
        int content_size = SizeUtils.sp2px(this, 30);
        int title_size = SizeUtils.sp2px(this, 25);

        name_paint.setTextSize(name_size);
        content_paint.setTextSize(content_size);
        title_paint.setTextSize(title_size);

        // The view is given the same bitmap object that the rest of this method keeps drawing
        // into.
        ivResult.setImageBitmap(result);


        int mheight = result.getHeight();
        // Worked example: a result 1280 px high gives a=0.6667. With a 200 px head, top=300, so
        // anim_height is about 0.6667*1465-300, roughly 676.7.
        float a = mheight / 1920f;

        int tsize = 1465;
        int top = head.getHeight() + 100;
        float anim_height = a * tsize - top;

        // Each line takes content_size+30 px, plus 60 px padding. For example, 3 lines at
        // content_size 90 give 3*120+60=420.
        int contentsize = dataList.size() * (content_size + 30) + 60;


        // This centres the list block inside anim_height, for example 676.7/2 - 420/2 ≈ 128.3.
        // contentsize/2 is integer division.
        float textStart = anim_height / 2 - contentsize / 2;
        float textStartX = bgBitmap.getWidth() / 2 + 70;
        // The name baseline is head height/2 + 100 + half the text size. This puts the text near
        // the vertical middle of the head, whose top is at y=100.
        float textStartY = head.getHeight() / 2 + 100 + name_size / 2;

        //name：当前用户的昵称，没有昵称时用邮箱
        User user = UserDao.getCurrentUser(this);
        // Uses an empty name when no user is stored, and the email when the nickname is empty.
        String name = user == null ? "" : TextUtils.isEmpty(user.getNickname()) ? user.getEmail() : user.getNickname();
        canvas.drawText(name, textStartX, textStartY, name_paint);

        float listStartX = 50;
        float listStartY = top + textStart + content_size;

        canvas.drawText(getIntent().getStringExtra("date") + " 运动情况：", listStartX, listStartY, title_paint);
        // The band starts 30 px below the title baseline. Record baselines fall at band top +
        // k*(content_size+30), so the last one is 60 px above the band's bottom edge.
        listStartY += 30;
        //背景
        paint.setColor(Color.YELLOW);
        // The rectangle is drawn before the loop so the record text lands on top of the yellow
        // band.
        Rect rect = new Rect(0, (int) listStartY, bgBitmap.getWidth(), (int) listStartY + contentsize);
        canvas.drawRect(rect, paint);

        //List
        for (int i = 0; i < dataList.size(); i++) {
            String s = dataList.get(i);
            listStartY += (content_size + 30);

            canvas.drawText(s, listStartX, listStartY, content_paint);
        }

        // The output path is fixed, so each run overwrites the previous result.jpg; mkdirs creates
        // any missing parent folders.
        String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ObbeRen/avatar/";
        File file = new File(file_path);
        if (!file.exists()) {
            file.mkdirs();
        }


        try {
            file_path = file_path + "result.jpg";

            FileOutputStream outputStream = new FileOutputStream(file_path);
            // Encodes as JPEG at quality 90. The toast shows the folder path, not the file name,
            // and any exception during the write shows the failure toast instead.
            result.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
            Toast.makeText(this, "图片保存成共:" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
        }
    }


}
