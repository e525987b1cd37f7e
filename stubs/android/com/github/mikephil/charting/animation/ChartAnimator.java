// Part of a small replacement for MPAndroidChart (com.github.mikephil.charting), which no package
// registry serves here: the animation phases renderers scale by. No chart animation is offered
// (the app only calls View.animate()), so both phases stay 1, i.e. fully drawn.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    public float getPhaseX() { return 1f; }

    public float getPhaseY() { return 1f; }
}
