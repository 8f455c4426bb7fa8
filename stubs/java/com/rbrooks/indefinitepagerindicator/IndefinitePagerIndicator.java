// Stand-in for IndefinitePagerIndicator, written for this project: dots for the items of a
// horizontal RecyclerView, the current item's dot highlighted; with many items it shows a window of
// dots around the current one.
package com.rbrooks.indefinitepagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class IndefinitePagerIndicator extends View {
    private static final int MAX_DOTS = 7;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private RecyclerView recyclerView;
    private int current;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            updateCurrent();
        }
    };

    public IndefinitePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
        selectedPaint.setColor(Color.DKGRAY);
        dotPaint.setColor(Color.LTGRAY);
    }

    public void attachToRecyclerView(RecyclerView view) {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = view;
        current = 0;
        view.addOnScrollListener(scrollListener);
        invalidate();
    }

    // The current item: the first at the start of the list, the last at its end, else the one
    // whose middle is nearest the list's middle.
    private void updateCurrent() {
        int count = itemCount();
        int position = current;
        if (!recyclerView.canScrollHorizontally(-1)) {
            position = 0;
        } else if (!recyclerView.canScrollHorizontally(1)) {
            position = count - 1;
        } else {
            float middle = recyclerView.getWidth() / 2f;
            float nearest = Float.MAX_VALUE;
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - middle);
                int childPosition = recyclerView.getChildAdapterPosition(child);
                if (distance < nearest && childPosition != RecyclerView.NO_POSITION) {
                    nearest = distance;
                    position = childPosition;
                }
            }
        }
        if (position != current) {
            current = position;
            invalidate();
        }
    }

    private int itemCount() {
        return recyclerView == null || recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(MAX_DOTS * 3 * radius) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemCount();
        int shown = Math.min(count, MAX_DOTS);
        int first = Math.max(0, Math.min(current - shown / 2, count - shown));
        float step = 3 * radius;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (shown - 1) * step) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < shown; i++) {
            canvas.drawCircle(left + i * step, y, radius, first + i == current ? selectedPaint : dotPaint);
        }
    }
}
