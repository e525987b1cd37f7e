// Part of a small replacement for MPAndroidChart (com.github.mikephil.charting), which no package
// registry serves here: a pie's entries and how they are drawn. Colours cycle when there are fewer
// colours than entries. Sizes (value text, slice space, value line width) are in dp. Value line
// lengths are fractions of the pie's radius: a line starts at part1Offset% of the radius from the
// centre, runs outwards for part1Length and then sideways for part2Length.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import com.github.mikephil.charting.formatter.ValueFormatter;
import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>(), valueTextColors = new ArrayList<>();
    private boolean drawValues = true, sliceColorAsValueLineColor;
    private float valueTextSize = 13f, sliceSpace, valueLineWidth = 1f;
    private float part1OffsetPercentage = 75f, part1Length = 0.3f, part2Length = 0.4f;
    private ValuePosition xValuePosition = ValuePosition.INSIDE_SLICE, yValuePosition = ValuePosition.INSIDE_SLICE;
    private ValueFormatter valueFormatter;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    public List<PieEntry> getEntries() { return entries; }
    public String getLabel() { return label; }

    public void setColors(List<Integer> colors) { this.colors = colors; }
    public int getColor(int index) { return colors.isEmpty() ? Color.rgb(140, 234, 255) : colors.get(index % colors.size()); }

    public void setValueTextColors(List<Integer> colors) { this.valueTextColors = colors; }
    public int getValueTextColor(int index) { return valueTextColors.isEmpty() ? Color.BLACK : valueTextColors.get(index % valueTextColors.size()); }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public boolean isDrawValuesEnabled() { return drawValues; }

    public void setValueTextSize(float dp) { valueTextSize = dp; }
    public float getValueTextSize() { return valueTextSize; }

    public void setSliceSpace(float dp) { sliceSpace = Math.max(0f, Math.min(dp, 20f)); }
    public float getSliceSpace() { return sliceSpace; }

    public void setValueLineWidth(float dp) { valueLineWidth = dp; }
    public float getValueLineWidth() { return valueLineWidth; }

    public void setUsingSliceColorAsValueLineColor(boolean enabled) { sliceColorAsValueLineColor = enabled; }
    public boolean isUsingSliceColorAsValueLineColor() { return sliceColorAsValueLineColor; }

    public void setValueLinePart1OffsetPercentage(float percent) { part1OffsetPercentage = percent; }
    public float getValueLinePart1OffsetPercentage() { return part1OffsetPercentage; }

    public void setValueLinePart1Length(float fraction) { part1Length = fraction; }
    public float getValueLinePart1Length() { return part1Length; }

    public void setValueLinePart2Length(float fraction) { part2Length = fraction; }
    public float getValueLinePart2Length() { return part2Length; }

    public void setXValuePosition(ValuePosition p) { xValuePosition = p; }
    public ValuePosition getXValuePosition() { return xValuePosition; }

    public void setYValuePosition(ValuePosition p) { yValuePosition = p; }
    public ValuePosition getYValuePosition() { return yValuePosition; }

    public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }

    /** Sum of the positive values, i.e. the whole pie. */
    public float getYValueSum() {
        float sum = 0f;
        for (PieEntry e : entries) if (e.getValue() > 0f) sum += e.getValue();
        return sum;
    }
}
