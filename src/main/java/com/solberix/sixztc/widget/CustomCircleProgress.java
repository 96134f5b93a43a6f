/*
 * Draws a still ring in onDraw: a translucent full circle with a solid quarter arc over it. Both
 * use the same round-capped stroke and are sized to the smaller side of the view. Nothing changes
 * between draws, so the arc always covers the same quarter.
 */
package com.solberix.sixztc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solberix.sixztc.R;

/**
 * The ring drawn around the pairing spinner: a faint full circle with a quarter arc in the header
 * colour on top, centred in the view.
 */
public class CustomCircleProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;

    public CustomCircleProgress(Context context) {
        this(context, null);
    }

    public CustomCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4 dp stroke; density 2 gives 8 px.
        strokeWidth = 4 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the path, so an inset of one full stroke width keeps it inside
        // the view. A 100×80 view with an 8 px stroke gives radius 32 and an oval from (18, 8) to
        // (82, 72).
        float radius = Math.min(getWidth(), getHeight()) / 2f - strokeWidth;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        int color = getResources().getColor(R.color.colorMainHeader);
        paint.setColor(color);
        paint.setAlpha(60);
        canvas.drawArc(oval, 0, 360, false, paint);
        // setColor resets the alpha from the colour and undoes the 60; the arc starts at the top
        // and sweeps 90° clockwise.
        paint.setColor(color);
        canvas.drawArc(oval, -90, 90, false, paint);
    }
}
