// Part of a small replacement for MPAndroidChart (com.github.mikephil.charting), which no package
// registry serves here: the data of a PieChart, which is one PieDataSet.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class PieData {
    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) { this.dataSet = dataSet; }

    public PieDataSet getDataSet() { return dataSet; }

    public void setValueFormatter(ValueFormatter f) { dataSet.setValueFormatter(f); }
}
