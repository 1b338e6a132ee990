/*
 * Builds a dialog in code whose content is a horizontal row of a spinning ProgressBar followed by
 * a message TextView, all padded by 16 dp; setMessage can change the text before or after the
 * dialog is shown, because the view exists from construction.
 */
package club.obberen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import club.obberen.utils.github.SizeUtils;

/**
 * 等待框：一个转圈的进度条和一行提示文字，点击外部不会关闭。
 */
public class WaitDialog extends Dialog {

    private TextView tvMessage;

    public WaitDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView, because Android refuses
        // window features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor a touch outside dismisses it, so whoever shows it must also
        // call dismiss.
        setCancelable(false);

        int padding = SizeUtils.dp2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar);

        tvMessage = new TextView(context);
        // Only the left side is padded, which spaces the text away from the spinner.
        tvMessage.setPadding(padding, 0, 0, 0);
        layout.addView(tvMessage);

        setContentView(layout);
    }

    /**
     * 设置提示文字
     */
    public void setMessage(String message) {
        tvMessage.setText(message);
    }
}
