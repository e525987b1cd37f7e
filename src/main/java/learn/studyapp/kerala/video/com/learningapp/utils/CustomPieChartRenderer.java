package learn.studyapp.kerala.video.com.learningapp.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.renderer.PieChartRenderer;

/**
 * Draws the progress pies as the library does, with a dot of the slice's colour (of the given radius,
 * in px) where each value line leaves its slice.
 */
public class CustomPieChartRenderer extends PieChartRenderer {

    private final float circleRadius;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomPieChartRenderer(PieChart chart, float circleRadius) {
        super(chart, chart.getAnimator(), chart.getViewPortHandler());
        this.circleRadius = circleRadius;
    }

    @Override
    protected void drawValueLine(Canvas c, float[] segments, int color) {
        super.drawValueLine(c, segments, color);
        dotPaint.setColor(color);
        c.drawCircle(segments[0], segments[1], circleRadius, dotPaint);
    }
}
