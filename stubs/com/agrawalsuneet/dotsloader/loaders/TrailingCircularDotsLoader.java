// Stand-in for the dots loader library (not served): a view that shows a ring of dots.
package com.agrawalsuneet.dotsloader.loaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TrailingCircularDotsLoader extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TrailingCircularDotsLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Eight fixed dots with no animation, unlike the library's loader, which animates them.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        for (int i = 0; i < 8; i++) {
            double angle = i * Math.PI / 4;
            canvas.drawCircle(cx + (float) (Math.cos(angle) * r * 0.75), cy + (float) (Math.sin(angle) * r * 0.75), r / 8, paint);
        }
    }
}
