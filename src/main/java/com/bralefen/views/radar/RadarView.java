package com.bralefen.views.radar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.finish.bean.LiveAchievChartBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A radar chart of a live's scores: one axis per score (its name at the tip), a web of rings, and
 * the polygon of the scores, each drawn as its share of the axis maximum.
 */
public class RadarView extends View {

    /** One axis: its label and the score as a share (0..1) of the axis. */
    public static class Item {
        public final String name;
        public final float fraction;

        public Item(String name, float fraction) {
            this.name = name;
            this.fraction = fraction;
        }
    }

    /** The axis maximum used when a score brings none. */
    private static final float DEFAULT_MAX = 25f;
    private static final int RINGS = 4;

    private final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Item> items = new ArrayList<>();

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webPaint.setStyle(Paint.Style.STROKE);
        webPaint.setColor(Color.parseColor("#66FFFFFF"));
        areaPaint.setColor(Color.parseColor("#99FF53A0"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Scores as chart items; each is taken against its own max, or against maxValue without one. */
    public static List<Item> buildData(List<LiveAchievChartBean> chart, float maxValue) {
        List<Item> result = new ArrayList<>();
        if (chart == null) {
            return result;
        }
        for (LiveAchievChartBean bean : chart) {
            if (bean == null) {
                continue;
            }
            float max = bean.max > 0 ? bean.max : maxValue;
            float fraction = max > 0 ? Math.max(0f, Math.min(1f, bean.value / max)) : 0f;
            result.add(new Item(bean.name, fraction));
        }
        return result;
    }

    /** The axis maximum of this chart. */
    public float getMaxValue() {
        return DEFAULT_MAX;
    }

    public float getParams() {
        return getMaxValue();
    }

    public void setData(List<Item> data) {
        items = data == null ? new ArrayList<>() : data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = items.size();
        if (n < 3) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - textPaint.getTextSize() * 2;
        if (radius <= 0) {
            return;
        }
        for (int ring = 1; ring <= RINGS; ring++) {
            canvas.drawPath(polygon(cx, cy, radius * ring / RINGS, null), webPaint);
        }
        for (int i = 0; i < n; i++) {
            double angle = angle(i, n);
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            canvas.drawLine(cx, cy, x, y, webPaint);
            String name = items.get(i).name;
            if (name != null) {
                canvas.drawText(name, cx + (float) ((radius + textPaint.getTextSize()) * Math.cos(angle)),
                        cy + (float) ((radius + textPaint.getTextSize()) * Math.sin(angle)), textPaint);
            }
        }
        canvas.drawPath(polygon(cx, cy, radius, items), areaPaint);
    }

    private Path polygon(float cx, float cy, float radius, List<Item> values) {
        Path path = new Path();
        int n = items.size();
        for (int i = 0; i < n; i++) {
            float r = values == null ? radius : radius * values.get(i).fraction;
            double angle = angle(i, n);
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }

    /** Axis i of n, the first pointing up. */
    private static double angle(int i, int n) {
        return -Math.PI / 2 + 2 * Math.PI * i / n;
    }
}
