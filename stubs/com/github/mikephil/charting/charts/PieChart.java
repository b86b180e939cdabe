// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.charts.PieChart): a View that draws a
// plain pie from its data set's values and colours, with the values, entry labels and description
// (no legend). No animation engine: animateY only redraws.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private PieData data;
    /**
     * The description is null until set, so this stub writes nothing in the corner by default,
     * while MPAndroidChart shows a default description.
     */
    private Description description;
    private boolean drawEntryLabels = true;
    private boolean usePercentValues;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description desc) {
        this.description = desc;
    }

    /** Offsets in dp around the pie. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    /**
     * Ignores the duration and the easing and only redraws, whereas MPAndroidChart animates the
     * slice values over the given time.
     */
    public void animateY(int durationMillis, Easing easing) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws a full pie with no centre hole and never draws the legend, unlike MPAndroidChart's
        // PieChart, which shows both by default.
        if (data == null || data.getDataSet().getEntryCount() == 0) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float density = getResources().getDisplayMetrics().density;
        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += set.getEntryForIndex(i).getValue();
        }
        float left = offsetLeft * density, top = offsetTop * density;
        float right = getWidth() - offsetRight * density, bottom = getHeight() - offsetBottom * density;
        boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        // values drawn outside the slices need room around the pie
        float radius = Math.min(right - left, bottom - top) / 2f * (outside ? 0.7f : 1f);
        if (radius <= 0 || total <= 0) {
            return;
        }
        float cx = (left + right) / 2f, cy = (top + bottom) / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float gap = (float) Math.toDegrees(set.getSliceSpace() * density / radius);
        float textSize = data.getValueTextSize() * density;
        float angle = 270f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = entry.getValue() / total * 360f;
            float space = set.isAutomaticallyDisableSliceSpacingEnabled() && sweep <= gap ? 0f : gap;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + space / 2f, Math.max(0f, sweep - space), true, paint);

            double mid = Math.toRadians(angle + sweep / 2f);
            float cos = (float) Math.cos(mid), sin = (float) Math.sin(mid);
            float r = outside ? radius * 1.25f : radius * 0.6f;
            float tx = cx + r * cos, ty = cy + r * sin;
            if (outside) {
                paint.setColor(set.getValueLineColor());
                paint.setStrokeWidth(density);
                canvas.drawLine(cx + radius * cos, cy + radius * sin, tx, ty, paint);
            }
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(textSize);
            paint.setColor(data.getValueTextColor());
            if (data.isDrawValuesEnabled()) {
                float value = usePercentValues ? entry.getValue() / total * 100f : entry.getValue();
                canvas.drawText(data.getValueFormatter() != null
                        ? data.getValueFormatter().getPieLabel(value, entry) : String.valueOf(value), tx, ty, paint);
            }
            if (drawEntryLabels && entry.getLabel() != null) {
                canvas.drawText(entry.getLabel(), tx, ty + textSize, paint);
            }
            angle += sweep;
        }
        if (description != null && description.getText() != null) {
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(description.getTextSize() * density);
            paint.setColor(data.getValueTextColor());
            canvas.drawText(description.getText(), getWidth() - 4f * density, getHeight() - 4f * density, paint);
        }
    }
}
