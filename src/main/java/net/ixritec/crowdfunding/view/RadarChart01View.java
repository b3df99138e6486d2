/*
 * Draws a radar chart on its own canvas. setData copies the values and asks for a redraw. onDraw
 * then lays out one spoke per value, starting at the top and going clockwise, and joins the scaled
 * points into a single filled path.
 */
package net.ixritec.crowdfunding.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * Radar chart of a project's hot values: one axis a value, spread evenly round the centre, the
 * values joined into a filled shape. The largest value reaches the edge.
 */
public class RadarChart01View extends View {

    /**
     * A private copy, so later changes to the caller's list do not change what is drawn.
     */
    private final LinkedList<Double> mData = new LinkedList<>();
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarChart01View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setColor(Color.GRAY);
        mAreaPaint.setStyle(Paint.Style.FILL);
        mAreaPaint.setColor(0x99FF8C00);
    }

    public void setData(LinkedList<Double> data) {
        mData.clear();
        mData.addAll(data);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = mData.size();
        // Fewer than three points cannot enclose an area, so nothing at all is drawn.
        if (n < 3) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Ninety percent of half the smaller side leaves a margin, e.g. a 400 by 300 view gives a
        // radius of 135.
        float radius = Math.min(cx, cy) * 0.9f;
        double max = 0;
        for (Double value : mData) {
            max = Math.max(max, value);
        }
        Path area = new Path();
        for (int i = 0; i < n; i++) {
            // Starts at -π/2, which is straight up in screen coordinates. With n = 4 the spokes
            // point up, right, down and left.
            double angle = -Math.PI / 2 + 2 * Math.PI * i / n;
            float ex = cx + (float) (radius * Math.cos(angle));
            float ey = cy + (float) (radius * Math.sin(angle));
            canvas.drawLine(cx, cy, ex, ey, mGridPaint);
            // Each point is scaled against the largest value. With max 10, a value of 5 lands at
            // half the radius. When max is 0, every point sits at the centre.
            float r = max > 0 ? (float) (radius * mData.get(i) / max) : 0;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                area.moveTo(x, y);
            } else {
                area.lineTo(x, y);
            }
        }
        // Joins the last point back to the first so the fill covers a closed shape.
        area.close();
        canvas.drawPath(area, mAreaPaint);
    }
}
