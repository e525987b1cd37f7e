// Part of a small replacement for MPAndroidChart (com.github.mikephil.charting), which no package
// registry serves here: turns a slice's value into the text drawn for it. The renderer calls
// getPieLabel; by default it formats the value with one decimal.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.PieEntry;
import java.text.DecimalFormat;

public abstract class ValueFormatter {
    private final DecimalFormat oneDecimal = new DecimalFormat("###,###,##0.0");

    public String getFormattedValue(float value) { return oneDecimal.format(value); }

    public String getPieLabel(float value, PieEntry pieEntry) { return getFormattedValue(value); }
}
