/*
 * Stand-in for LVCircularCD of the LoadingView library (com.ldoublem.loadingviewlib), written for
 * this app: a disc with a centre hole and two arcs that spin while started.
 */
package com.ldoublem.loadingviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.ldoublem.loadingviewlib.view.LVCircularRing;

public class LVCircularCD extends LVCircularRing {

    public LVCircularCD(Context context) {
        this(context, null);
    }

    public LVCircularCD(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 20f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - stroke;
        paint.setColor(color);
        paint.setStrokeWidth(stroke);
        // Outer edge and centre hole of the disc.
        canvas.drawCircle(cx, cy, radius, paint);
        canvas.drawCircle(cx, cy, radius / 5f, paint);

        // Two opposite arcs between hole and edge turn with the disc.
        float arcRadius = radius * 0.6f;
        oval.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
        canvas.drawArc(oval, angle, 60, false, paint);
        canvas.drawArc(oval, angle + 180, 60, false, paint);
    }
}
