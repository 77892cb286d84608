/*
 * Draws a dark gray battery outline with a terminal nub in the right tenth of the width, plus a
 * green bar whose length scales with power. setPower stores the level, and invalidate makes onDraw
 * repaint it.
 */
package com.example.matrix16driver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery outline filled to the level the board reports (0..100).
 */
public class BatteryView extends View {
    private final Paint paint = new Paint();
    private int power;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPower(int power) {
        this.power = power;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 2;
        float bodyWidth = getWidth() * 0.9f;
        float height = getHeight();
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // The rectangle is inset by half the stroke so that the 2px line lies fully inside the
        // view.
        canvas.drawRect(stroke / 2, stroke / 2, bodyWidth - stroke / 2, height - stroke / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        // The terminal takes the last 10% of the width and the middle half of the height.
        canvas.drawRect(bodyWidth, height / 4, getWidth(), height * 3 / 4, paint);
        paint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        float inner = bodyWidth - stroke * 4;
        // The fill starts two strokes inside the outline. For example, a width of 100 gives
        // bodyWidth 90 and inner 82, so a power of 50 fills from x 4 to 4 + 41 = 45.
        canvas.drawRect(stroke * 2, stroke * 2, stroke * 2 + inner * power / 100, height - stroke * 2, paint);
    }
}
