/*
 * Extends the Material TabLayout so that, after each normal measure pass, the library's private
 * minimum-tab-width field is set by reflection to the measured width divided by the tab count. The
 * aim is for the tabs to share the bar evenly.
 */
package com.selvonor.posbillmobile.app.common;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        try {
            // Returns before the reflection when there are no tabs, because the width would
            // otherwise be divided by zero.
            if (getTabCount() == 0) {
                return;
            }

            // Spread the tabs evenly over the measured width
            Field mTabMinWidth = TabLayout.class.getDeclaredField("mTabMinWidth");
            mTabMinWidth.setAccessible(true);
            // Example: a measured width of 1080 with 4 tabs writes 270. The write happens after
            // super.onMeasure, so the sizes of the pass that just ran are already fixed.
            mTabMinWidth.set(this, (int) ((float) getMeasuredWidth() / (float) getTabCount()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
