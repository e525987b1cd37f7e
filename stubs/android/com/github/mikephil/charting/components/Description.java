// Part of a small replacement for MPAndroidChart (com.github.mikephil.charting), which no package
// registry serves here: the chart description. It has no text in this replacement, so nothing is
// drawn for it; only the enabled flag the app sets is kept.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }
}
