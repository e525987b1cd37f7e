// Part of a small replacement for MPAndroidChart (com.github.mikephil.charting), which no package
// registry serves here: formats values as percentages with one decimal, e.g. "12.5 %".
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.PieEntry;
import java.text.DecimalFormat;

public class PercentFormatter extends ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    public PercentFormatter() {}

    @Override public String getFormattedValue(float value) { return format.format(value) + " %"; }

    @Override public String getPieLabel(float value, PieEntry pieEntry) { return getFormattedValue(value); }
}
