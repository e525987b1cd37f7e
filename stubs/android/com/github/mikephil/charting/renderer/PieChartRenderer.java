// Part of a small replacement for MPAndroidChart (com.github.mikephil.charting), which no package
// registry serves here: draws a PieChart. drawData draws the slices (Canvas.drawArc, slice colours,
// slice space); drawExtras the hole and the centre text; drawValues, per slice with a positive value,
// the value (value / sum * 100 if the chart uses percent values, as text from the formatter's
// getPieLabel) and, if enabled, the entry label, inside the slice or outside it at the end of a value
// line. Subclasses can change how the pieces are drawn by overriding drawValue, drawEntryLabel and
// drawValueLine (or drawValues itself, using sliceMidAngle/pointOnCircle); geometry comes from
// mChart.getCircleBox() and getRadius().
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import java.util.List;

/**
 * Draws the pie from the chart's data: drawData draws the slices, drawExtras the transparent
 * circle, hole and centre text, and drawValues the value texts, labels and value lines. Unlike
 * MPAndroidChart's renderer, it has no highlight drawing.
 */
public class PieChartRenderer extends DataRenderer {
    protected final PieChart mChart;
    protected final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTransparentCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mEntryLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mValueLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {};

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mHolePaint.setColor(Color.WHITE);
        mTransparentCirclePaint.setColor(Color.WHITE);
        mCenterTextPaint.setColor(Color.BLACK);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        mValueLinePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void drawData(Canvas c) {
        PieDataSet set = dataSet();
        if (set == null) return;
        float sum = set.getYValueSum(), radius = mChart.getRadius();
        if (sum <= 0f || radius <= 0f) return;
        List<PieEntry> entries = set.getEntries();
        int visible = 0;
        for (PieEntry e : entries) if (e.getValue() > 0f) visible++;
        float gap = visible > 1 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;
        float angle = mChart.getRotationAngle();
        for (int i = 0; i < entries.size(); i++) {
            float v = entries.get(i).getValue();
            if (v <= 0f) continue;
            float sweep = v / sum * 360f * mAnimator.getPhaseX();
            if (sweep - gap > 0f) {
                mRenderPaint.setColor(set.getColor(i));
                c.drawArc(mChart.getCircleBox(), angle + gap / 2f, sweep - gap, true, mRenderPaint);
            }
            angle += sweep;
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        RectF box = mChart.getCircleBox();
        float radius = mChart.getRadius();
        if (radius <= 0f) return;
        // Here the circle is drawn whenever its alpha is above zero, while MPAndroidChart also
        // needs the hole enabled and the transparent circle's radius larger than the hole's.
        if (mChart.getTransparentCircleAlpha() > 0) {
            mTransparentCirclePaint.setAlpha(mChart.getTransparentCircleAlpha());
            c.drawCircle(box.centerX(), box.centerY(), radius * mChart.getTransparentCircleRadius() / 100f, mTransparentCirclePaint);
        }
        // The hole is always drawn here, whereas MPAndroidChart draws it only while the chart's
        // hole is enabled.
        c.drawCircle(box.centerX(), box.centerY(), radius * mChart.getHoleRadius() / 100f, mHolePaint);
        CharSequence text = mChart.getCenterText();
        if (text == null || text.length() == 0) return;
        mCenterTextPaint.setTextSize(mChart.getCenterTextSize());
        // Lines break only at "\n" and are not wrapped to the hole's width, unlike MPAndroidChart,
        // which lays the centre text out inside the hole; the centre-text enabled switch is not
        // checked either.
        String[] lines = text.toString().split("\n");
        Paint.FontMetrics fm = mCenterTextPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float y = box.centerY() - lineHeight * lines.length / 2f - fm.ascent;
        for (String line : lines) {
            c.drawText(line, box.centerX(), y, mCenterTextPaint);
            y += lineHeight;
        }
    }

    @Override
    public void drawValues(Canvas c) {
        PieDataSet set = dataSet();
        if (set == null) return;
        boolean values = set.isDrawValuesEnabled(), labels = mChart.isDrawEntryLabelsEnabled();
        float sum = set.getYValueSum(), radius = mChart.getRadius();
        if ((!values && !labels) || sum <= 0f || radius <= 0f) return;
        boolean outside = set.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE
                || set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        ValueFormatter formatter = set.getValueFormatter() != null ? set.getValueFormatter() : DEFAULT_FORMATTER;
        mValuePaint.setTextSize(dp(set.getValueTextSize()));
        mEntryLabelsPaint.setTextSize(dp(set.getValueTextSize()));
        mEntryLabelsPaint.setColor(mChart.getEntryLabelColor());
        mValueLinePaint.setStrokeWidth(dp(set.getValueLineWidth()));
        float lineHeight = mValuePaint.getFontSpacing();
        List<PieEntry> entries = set.getEntries();
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            if (e.getValue() <= 0f) continue;
            float angle = sliceMidAngle(i);
            float value = mChart.isUsePercentValuesEnabled() ? e.getValue() / sum * 100f : e.getValue();
            String text = values ? formatter.getPieLabel(value, e) : null;
            String label = labels ? e.getLabel() : null;
            float x, y;
            if (outside) {
                float off = set.getValueLinePart1OffsetPercentage() / 100f;
                PointF start = pointOnCircle(radius * off, angle);
                PointF elbow = pointOnCircle(radius * (off + set.getValueLinePart1Length()), angle);
                boolean right = elbow.x >= mChart.getCircleBox().centerX();
                float endX = elbow.x + (right ? 1 : -1) * radius * set.getValueLinePart2Length();
                drawValueLine(c, new float[] {start.x, start.y, elbow.x, elbow.y, elbow.x, elbow.y, endX, elbow.y},
                        set.isUsingSliceColorAsValueLineColor() ? set.getColor(i) : Color.BLACK);
                Paint.Align align = right ? Paint.Align.LEFT : Paint.Align.RIGHT;
                mValuePaint.setTextAlign(align);
                mEntryLabelsPaint.setTextAlign(align);
                x = endX + (right ? 1 : -1) * dp(2f);
                y = elbow.y + lineHeight / 3f;
            } else {
                float hole = radius * mChart.getHoleRadius() / 100f;
                PointF p = pointOnCircle((hole + radius) / 2f, angle);
                mValuePaint.setTextAlign(Paint.Align.CENTER);
                mEntryLabelsPaint.setTextAlign(Paint.Align.CENTER);
                x = p.x;
                y = p.y + (text != null && label != null ? 0f : lineHeight / 3f);
            }
            if (text != null) drawValue(c, text, x, y, set.getValueTextColor(i));
            if (label != null) drawEntryLabel(c, label, x, text != null ? y + lineHeight : y);
        }
    }

    /** Draws one value text; mValuePaint's size and alignment are already set. */
    protected void drawValue(Canvas c, String valueText, float x, float y, int color) {
        mValuePaint.setColor(color);
        c.drawText(valueText, x, y, mValuePaint);
    }

    /** Draws one entry label; mEntryLabelsPaint's size, colour and alignment are already set. */
    protected void drawEntryLabel(Canvas c, String label, float x, float y) {
        c.drawText(label, x, y, mEntryLabelsPaint);
    }

    /** Draws a value line given as segments (x0,y0,x1,y1, ...); mValueLinePaint's width is set. */
    protected void drawValueLine(Canvas c, float[] segments, int color) {
        mValueLinePaint.setColor(color);
        c.drawLines(segments, mValueLinePaint);
    }

    /** The angle (degrees, clockwise from 3 o'clock, as Canvas uses) through the middle of slice i. */
    protected float sliceMidAngle(int index) {
        PieDataSet set = dataSet();
        float sum = set.getYValueSum(), angle = mChart.getRotationAngle();
        List<PieEntry> entries = set.getEntries();
        for (int i = 0; i < index; i++) if (entries.get(i).getValue() > 0f) angle += entries.get(i).getValue() / sum * 360f * mAnimator.getPhaseX();
        return angle + entries.get(index).getValue() / sum * 180f * mAnimator.getPhaseX();
    }

    /** The point at the given distance from the pie's centre, at the given angle. */
    protected PointF pointOnCircle(float distance, float angleDegrees) {
        RectF box = mChart.getCircleBox();
        double a = Math.toRadians(angleDegrees);
        return new PointF(box.centerX() + (float) (distance * Math.cos(a)), box.centerY() + (float) (distance * Math.sin(a)));
    }

    protected float dp(float dp) { return dp * mChart.getResources().getDisplayMetrics().density; }

    private PieDataSet dataSet() {
        PieData data = mChart.getData();
        return data == null ? null : data.getDataSet();
    }
}
