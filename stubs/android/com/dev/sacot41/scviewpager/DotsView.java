// Stand-in for SCViewPager's DotsView (com.dev.sacot41:scviewpager, not served): one dot a page,
// the selected one filled.
package com.dev.sacot41.scviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotsView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int numberOfPage;
    private int selected;

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffffff);
    }

    public void setNumberOfPage(int numberOfPage) {
        this.numberOfPage = numberOfPage;
        invalidate();
    }

    public void selectDot(int position) {
        selected = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float x = (getWidth() - step * (numberOfPage - 1)) / 2f;
        for (int i = 0; i < numberOfPage; i++) {
            paint.setStyle(i == selected ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
