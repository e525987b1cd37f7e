// Part of a small replacement for MPAndroidChart (com.github.mikephil.charting), which no package
// registry serves here: a pie chart View. On each draw it lays out the legend and the pie in the view
// (less padding and extra offsets), then has its renderer (a PieChartRenderer unless setRenderer
// gives another) draw the slices, hole and centre text, and the values, and draws the legend itself.
// The pie can be turned by dragging when rotation is enabled. Offsets and text sizes are in dp.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;
import java.util.ArrayList;
import java.util.List;

public class PieChart extends View {
    private final ChartAnimator animator = new ChartAnimator();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    /**
     * MPAndroidChart draws the description text (shown by default), but onDraw in this stub never
     * reads it, so its settings change nothing on screen.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint legendTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG), legendFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBox = new RectF();
    private DataRenderer renderer;
    private PieData data;
    private boolean usePercentValues, drawEntryLabels = true, rotationEnabled = true;
    private CharSequence centerText = "";
    private float centerTextSizeDp = 12f, extraLeft, extraTop, extraRight, extraBottom, radius;
    private float rotationAngle = 270f, touchStartAngle;
    private int transparentCircleAlpha = 100, entryLabelColor = Color.WHITE;

    public PieChart(Context context) { this(context, null); }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = new PieChartRenderer(this, animator, viewPortHandler);
        legendTextPaint.setTextSize(dp(11f));
        legendTextPaint.setColor(Color.BLACK);
    }

    // --- settings the app uses ---
    public void setData(PieData data) { this.data = data; invalidate(); }
    public PieData getData() { return data; }
    public void setRenderer(DataRenderer renderer) { if (renderer != null) this.renderer = renderer; }
    public DataRenderer getRenderer() { return renderer; }
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = dp(left); extraTop = dp(top); extraRight = dp(right); extraBottom = dp(bottom);
    }
    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }
    public boolean isUsePercentValuesEnabled() { return usePercentValues; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public void setCenterText(CharSequence text) { centerText = text == null ? "" : text; }
    public CharSequence getCenterText() { return centerText; }
    public void setCenterTextSize(float dp) { centerTextSizeDp = dp; }
    /** In px. */
    public float getCenterTextSize() { return dp(centerTextSizeDp); }
    public void setTransparentCircleAlpha(int alpha) { transparentCircleAlpha = alpha; }
    public int getTransparentCircleAlpha() { return transparentCircleAlpha; }
    public void setEntryLabelColor(int color) { entryLabelColor = color; }
    public int getEntryLabelColor() { return entryLabelColor; }
    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; }
    public boolean isDrawEntryLabelsEnabled() { return drawEntryLabels; }
    /** There is no highlighting (hence no markers) in this replacement; accepted and ignored. */
    public void setDrawMarkers(boolean enabled) {}
    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }

    // --- what renderers read ---
    public ChartAnimator getAnimator() { return animator; }
    public ViewPortHandler getViewPortHandler() { return viewPortHandler; }
    /** The pie's bounding square, in px; valid during drawing. */
    public RectF getCircleBox() { return circleBox; }
    public float getRadius() { return radius; }
    /** Where the first slice starts, in degrees clockwise from 3 o'clock (270 = 12 o'clock). */
    public float getRotationAngle() { return rotationAngle; }
    /** Hole and translucent ring radii, in percent of the pie's radius. */
    public float getHoleRadius() { return 50f; }
    public float getTransparentCircleRadius() { return 55f; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = data == null ? null : data.getDataSet();
        if (set == null || set.getEntries().isEmpty()) {
            legendTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, legendTextPaint);
            return;
        }
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        float top = getPaddingTop(), bottom = getHeight() - getPaddingBottom();
        float legendHeight = drawLegend(null, set, left, right, 0f);
        boolean legendTop = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        float legendY = legendTop ? top : bottom - legendHeight;
        if (!legend.isDrawInsideEnabled()) { if (legendTop) top += legendHeight; else bottom -= legendHeight; }
        viewPortHandler.setContentRect(left + extraLeft, top + extraTop, right - extraRight, bottom - extraBottom);
        layoutCircle(set);
        renderer.drawData(canvas);
        renderer.drawExtras(canvas);
        renderer.drawValues(canvas);
        drawLegend(canvas, set, left, right, legendY);
    }

    /** Sizes the pie to the content area, leaving room for value lines drawn outside the slices. */
    private void layoutCircle(PieDataSet set) {
        RectF content = viewPortHandler.getContentRect();
        float halfW = content.width() / 2f, halfH = content.height() / 2f;
        float reachOut = 1f, reachSide = 1f;
        if (set.isDrawValuesEnabled() && (set.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE
                || set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE)) {
            reachOut = Math.max(1f, set.getValueLinePart1OffsetPercentage() / 100f + set.getValueLinePart1Length());
            reachSide = reachOut + set.getValueLinePart2Length();
        }
        radius = Math.max(0f, Math.min(halfW / reachSide, halfH / reachOut));
        circleBox.set(content.centerX() - radius, content.centerY() - radius, content.centerX() + radius, content.centerY() + radius);
    }

    /** Lays out (and, with a canvas, draws) the legend; returns its height in px. */
    private float drawLegend(Canvas canvas, PieDataSet set, float left, float right, float top) {
        List<PieEntry> entries = set.getEntries();
        float form = dp(8f), formGap = dp(4f), itemGap = dp(10f), rowGap = dp(4f);
        Paint.FontMetrics fm = legendTextPaint.getFontMetrics();
        float rowHeight = Math.max(form, fm.descent - fm.ascent);
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        // Split the items into rows.
        List<int[]> rows = new ArrayList<>(); // {firstIndex, endIndex, widthPx}
        int start = 0;
        float width = 0f;
        for (int i = 0; i < entries.size(); i++) {
            String label = entries.get(i).getLabel();
            float item = form + (label == null || label.isEmpty() ? 0f : formGap + legendTextPaint.measureText(label));
            float add = (i == start ? 0f : itemGap) + item;
            if (i > start && (vertical || (legend.isWordWrapEnabled() && width + add > right - left))) {
                rows.add(new int[] {start, i, (int) Math.ceil(width)});
                start = i;
                width = item;
            } else {
                width += add;
            }
        }
        if (!entries.isEmpty()) rows.add(new int[] {start, entries.size(), (int) Math.ceil(width)});
        float height = rows.size() * rowHeight + Math.max(0, rows.size() - 1) * rowGap + (rows.isEmpty() ? 0f : rowGap);
        if (canvas == null) return height;
        legendTextPaint.setTextAlign(Paint.Align.LEFT);
        float y = top;
        for (int[] row : rows) {
            float x = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT ? left
                    : legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT ? right - row[2]
                    : left + (right - left - row[2]) / 2f;
            for (int i = row[0]; i < row[1]; i++) {
                legendFormPaint.setColor(set.getColor(i));
                canvas.drawRect(x, y + (rowHeight - form) / 2f, x + form, y + (rowHeight + form) / 2f, legendFormPaint);
                x += form;
                String label = entries.get(i).getLabel();
                if (label != null && !label.isEmpty()) {
                    x += formGap;
                    canvas.drawText(label, x, y - fm.ascent + (rowHeight - (fm.descent - fm.ascent)) / 2f, legendTextPaint);
                    x += legendTextPaint.measureText(label);
                }
                x += itemGap;
            }
            y += rowHeight + rowGap;
        }
        return height;
    }

    /**
     * Unlike MPAndroidChart, a drag here turns the pie only while the finger moves, with no fling
     * that keeps it spinning after release. A tap highlights no slice; ACTION_UP only calls
     * performClick.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!rotationEnabled || data == null || radius <= 0f) return super.onTouchEvent(event);
        float angle = (float) Math.toDegrees(Math.atan2(event.getY() - circleBox.centerY(), event.getX() - circleBox.centerX()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartAngle = angle - rotationAngle;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                rotationAngle = ((angle - touchStartAngle) % 360f + 360f) % 360f;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return true;
        }
    }

    private float dp(float dp) { return dp * getResources().getDisplayMetrics().density; }
}
