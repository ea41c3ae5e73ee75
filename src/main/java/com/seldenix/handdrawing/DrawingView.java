/*
 * Records finger movement as one Path and redraws it as a black, 6-pixel, round-capped stroke. A
 * touch-down starts a new subpath at the finger, and every other action adds a straight segment to
 * it. Erase empties the path. Each change calls invalidate so that onDraw repaints.
 */
package com.seldenix.handdrawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

public class DrawingView extends View {

    private Path path = new Path();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawingView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            path.moveTo(event.getX(), event.getY());
        } else {
            // Move, up and cancel all land here, so an up event also extends the stroke to its own
            // point.
            path.lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }

    public void erase() {
        path.reset();
        invalidate();
    }
}
