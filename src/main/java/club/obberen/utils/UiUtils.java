/*
 * Decodes an image file downscaled to about half the screen size, to keep bitmap memory low. It
 * decodes twice: first only the bounds, to read the original width and height, then the pixels
 * with inSampleSize set from those numbers.
 */
package club.obberen.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;

public class UiUtils {
        // 将图片压缩到手机小屏幕，减少bitmap占用的内存空间
        public static Bitmap parseUriToBm(Activity activity, String picturePath) {

                System.out.println("选中图片地址：" + picturePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // 设置仅仅解析原始图片的边界（宽、高等数据）
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth
                // and outHeight.
                BitmapFactory.decodeFile(picturePath, options);
                // 得到真实图片的宽度和高度
                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;

                // 得到屏幕一半的宽度和高度
                Display display = activity.getWindowManager().getDefaultDisplay();
                int screenWidth = display.getWidth() / 2;
                int screenHeight = display.getHeight() / 2;

                // 实际图片大小与目标大小的比例
                int scaleX = imageWidth / screenWidth;
                int scaleY = imageHeight / screenHeight;
                // 设置加载图片的采样率
                if (scaleX >= scaleY && scaleX >= 1) {
                        options.inSampleSize = scaleX;
                } else if (scaleX < scaleY && scaleY >= 1) {
                        options.inSampleSize = scaleY;
                } else {
                        options.inSampleSize = 1;
                }
                // 真的解析图片
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);

                return bitmap;
        }
}
