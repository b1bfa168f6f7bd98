// Stand-in for the Tencent IM demo module (com.tencent.qcloud, demo source never published): a row of page dots under a pager, the current page's dot highlighted.
package com.tencent.qcloud.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GalleryDotsView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int totalPage;
    private int currentPage;

    public GalleryDotsView(Context context) {
        this(context, null);
    }

    public GalleryDotsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryDotsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = Math.max(0, totalPage);
        if (currentPage >= this.totalPage) {
            currentPage = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    private float dotRadius() {
        return 3 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float r = dotRadius();
        int width = (int) (totalPage * r * 4);
        int height = (int) (r * 4);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (totalPage <= 1) {
            return;
        }
        float r = dotRadius();
        float step = r * 4;
        float startX = (getWidth() - step * totalPage) / 2f + step / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < totalPage; i++) {
            paint.setColor(i == currentPage ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(startX + i * step, cy, r, paint);
        }
    }
}
