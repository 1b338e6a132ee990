/*
 * Subclasses the swipe library's SwipeLayout without changing its behaviour, passing each of the
 * three standard view constructors straight through, so it can be named in XML layouts or built in
 * code.
 */
package club.obberen.view;

import android.content.Context;
import android.util.AttributeSet;

import com.daimajia.swipe.SwipeLayout;

/**
 * 今日计划列表中每一行使用的滑动布局。
 */
public class MySwipeLayout extends SwipeLayout {

    public MySwipeLayout(Context context) {
        super(context);
    }

    public MySwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
