// Part of a small replacement for MPAndroidChart (com.github.mikephil.charting), which no package
// registry serves here: the area (in px, view coordinates) the chart draws its content in, i.e. the
// view less padding, extra offsets and the legend. The chart sets it before each draw.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF contentRect = new RectF();

    public RectF getContentRect() { return contentRect; }

    public void setContentRect(float left, float top, float right, float bottom) {
        contentRect.set(left, top, Math.max(left, right), Math.max(top, bottom));
    }
}
