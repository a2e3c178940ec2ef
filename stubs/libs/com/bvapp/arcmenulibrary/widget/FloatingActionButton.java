package com.bvapp.arcmenulibrary.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the arc-menu library's round button (not served): an icon of a normal (56 dp) or
 * mini (40 dp) size, optionally raised by a shadow.
 */
public class FloatingActionButton extends ImageView {

    public static final int SIZE_MINI = 1;

    private int size;

    public FloatingActionButton(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_INSIDE);
        setSize(0);
    }

    public void setSize(int size) {
        this.size = dp(size == SIZE_MINI ? 40 : 56);
    }

    public void setShadow(boolean shadow) {
        setElevation(shadow ? dp(4) : 0);
    }

    public void setIcon(int drawableRes) {
        setImageResource(drawableRes);
    }

    public int getIntrinsicHeight() {
        return size;
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
