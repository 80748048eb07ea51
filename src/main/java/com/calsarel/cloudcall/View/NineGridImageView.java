/*
 * Lays out up to nine pictures as a square grid: setImagesData clears the old children, picks the
 * column count and asks the adapter to create and fill one ImageView per item, then onMeasure
 * sizes the cells from the width and onLayout places them row by row, centring the block
 * vertically. The adapter must be set before setImagesData, which calls it directly.
 */
package com.calsarel.cloudcall.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Up to nine pictures in a square grid (one column for one picture, two for up to four, else three):
 * a group's member heads. The adapter makes each ImageView and loads its picture.
 */
public class NineGridImageView<T> extends ViewGroup {
    private static final int GAP_DP = 1;
    private NineGridImageViewAdapter<T> adapter;
    private int columns = 1;

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setImagesData(List<T> data) {
        removeAllViews();
        // Items past the ninth are ignored; an empty list leaves no children and one column.
        int n = Math.min(data.size(), 9);
        columns = n <= 1 ? 1 : n <= 4 ? 2 : 3;
        for (int i = 0; i < n; i++) {
            ImageView view = adapter.generateImageView(getContext());
            addView(view);
            adapter.onDisplayImage(getContext(), view, data.get(i));
        }
        requestLayout();
    }

    private int gap() {
        return (int) (GAP_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // Cell side is the width less the gaps, divided by the columns: 300 px wide, three columns
        // and a 1 px gap give (300 - 2) / 3 = 99.
        int cell = (size - gap() * (columns - 1)) / columns;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        // The view is made square from the width, whatever height was offered.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int rows = (getChildCount() + columns - 1) / columns;
        int cell = (getWidth() - gap() * (columns - 1)) / columns;
        // Spare height is split above and below: two rows of 99 with one 1 px gap in a 300 px
        // square leave (300 - 199) / 2 = 50 px on top.
        int top = (getHeight() - rows * cell - gap() * (rows - 1)) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = (i % columns) * (cell + gap()), y = top + (i / columns) * (cell + gap());
            child.layout(x, y, x + cell, y + cell);
        }
    }

    public abstract static class NineGridImageViewAdapter<T> {
        protected abstract void onDisplayImage(Context context, ImageView imageView, T t);

        protected ImageView generateImageView(Context context) {
            ImageView view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return view;
        }
    }
}
