package com.alroza.xinfeng.ui.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.i;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.HashMap;
import java.util.Map;

public class CustomLineChart extends BarLineChartBase<LineData> implements LineDataProvider {

    private Bitmap dotBitmap;
    private Paint strokePaint;
    private Path linePath = new Path();
    HashMap<ILineDataSet, Map<Integer, Integer>> pointCache = new HashMap<>();
    private MyMarkerView markerView;

    public CustomLineChart(Context context) {
        super(context);
    }

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void q() {
        // The bitmap is loaded before super.q() so it already exists when drawing begins.
        dotBitmap = ((BitmapDrawable) getResources().getDrawable(2131558487)).getBitmap();
        super.q();
        r = new LineChartRenderer(this, u, t) {

            /**
             * 记录平滑曲线上所有点的坐标
             */
            @Override
            protected void o(ILineDataSet dataSet) {
                super.o(dataSet);
                Map<Integer, Integer> points = getPointMap(dataSet);
                // m is read after super.o has built it, so the order matters: measuring before the
                // super call would sample a stale or empty path.
                PathMeasure pathMeasure = new PathMeasure(m, false);
                float length = pathMeasure.getLength();
                float[] position = new float[2];
                // Samples the built path once per unit of length and keys the map by truncated
                // screen x; where several samples share an x, the last one wins, so each pixel
                // column keeps one y.
                for (int i = 0; i < length; i++) {
                    pathMeasure.getPosTan(i, position, null);
                    int x = (int) position[0];
                    int y = (int) position[1];
                    points.put(x, y);
                }
            }

            /**
             * 记录曲线上所有点的坐标
             */
            @Override
            protected void r(ILineDataSet dataSet) {
                super.r(dataSet);
                Map<Integer, Integer> points = getPointMap(dataSet);
                // Same sampling as the smooth-curve case but for the plain path; both methods fill
                // the same per-dataset map, so whichever path kind is built, findYForX reads from
                // it.
                PathMeasure pathMeasure = new PathMeasure(m, false);
                float length = pathMeasure.getLength();
                float[] position = new float[2];
                for (int i = 0; i < length; i++) {
                    pathMeasure.getPosTan(i, position, null);
                    int x = (int) position[0];
                    int y = (int) position[1];
                    points.put(x, y);
                }
            }
        };
        // Replaces the default x-axis renderer so labels are drawn by AxisLabelRenderer below.
        i0 = new AxisLabelRenderer(t, i_3, g0);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        strokePaint.setColor(Color.rgb(255, 187, 115));
    }

    @Override
    public LineData getLineData() {
        return b;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only a LineChartRenderer gets w() called on detach.
        if (r != null && r instanceof LineChartRenderer) {
            ((LineChartRenderer) r).w();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw so the highlight line, dots and marker sit on top of the chart.
        drawHighlightLine(canvas);
    }

    private void drawHighlightLine(Canvas canvas) {
        // With no data there is nothing to highlight, and the later d(0) calls would fail.
        if (getLineData() == null) {
            return;
        }
        ViewPortHandler handle = getViewPortHandler();
        float lineX;
        // Unpanned and not zoomed in: the line sits at I() plus k() scaled by q().
        if (handle.t() == 0 && handle.q() <= 1) {
            lineX = handle.I() + handle.k() * handle.q();
        } else {
            float offect = -handle.t();
            float perOffect = handle.k() * handle.q();
            // When the chart is panned (t is nonzero) or zoomed past 1, the line's position is
            // rescaled from the pan offset against the zoomed width, rather than taken from the
            // unzoomed formula in the first branch.
            float beyondLeftWidth = Math.abs(handle.k() * (offect / (perOffect - handle.k())));
            lineX = handle.h() + beyondLeftWidth;
        }

        ILineDataSet lineDataSet = getLineData().d(0);
        // The highlight line takes its color, width and path effect from the first dataset, so the
        // preset orange is overridden whenever data exists.
        strokePaint.setColor(lineDataSet.n0());
        strokePaint.setStrokeWidth(lineDataSet.e0());
        strokePaint.setPathEffect(lineDataSet.z());
        linePath.reset();
        linePath.moveTo(lineX, t.j());
        linePath.lineTo(lineX, t.f());
        canvas.drawPath(linePath, strokePaint);

        drawHighlightDot(canvas, lineX, true);
        drawHighlightDot(canvas, lineX, false);

        if (markerView != null) {
            drawMarker(canvas, (int) lineX);
        }
    }


    private void drawHighlightDot(Canvas canvas, float lineX, boolean isFirst) {
        // Save and restore keep each dot's translate from moving the canvas for the other dot or
        // for later drawing.
        int saveCount = canvas.save();
        float touchY;
        if (isFirst) {
            touchY = findYForX(getLineData().d(0), (int) lineX);
            // Centers the dot bitmap on the point; the integer halves drop the odd pixel, so a 15
            // px bitmap is shifted by 7.
            canvas.translate(lineX - dotBitmap.getWidth() / 2, touchY - dotBitmap.getHeight() / 2);
            canvas.drawBitmap(dotBitmap, 0, 0, null);
        } else if (getLineData().e() > 1) {
            touchY = findYForX(getLineData().d(1), (int) lineX);
            canvas.translate(lineX - dotBitmap.getWidth() / 2, touchY - dotBitmap.getHeight() / 2);
            canvas.drawBitmap(dotBitmap, 0, 0, null);
        }
        canvas.restoreToCount(saveCount);
    }

    private void drawMarker(Canvas canvas, int markerX) {
        //标记视图的水平偏移
        int offset = 50;
        float markerY;
        i lineData = getLineData();
        if (lineData.e() > 1) {// two sets
            ILineDataSet dataSet1 = (ILineDataSet) lineData.d(0);
            ILineDataSet dataSet2 = (ILineDataSet) lineData.d(1);
            float dataSet2Y = findYForX(dataSet2, markerX);
            float dataSet1Y = markerY = findYForX(dataSet1, markerX);
            Highlight dataSet2Highlight = l(markerX, dataSet2Y);
            Highlight dataSet1Highlight = l(markerX, dataSet1Y);
            if (dataSet2Highlight != null && dataSet1Highlight != null) {
                Entry entrySet2 = dataSet2.L(dataSet2Highlight.h(), dataSet2Highlight.j());
                Entry entrySet1 = dataSet1.L(dataSet1Highlight.h(), dataSet1Highlight.j());
                markerView.showEntries(entrySet2, entrySet1);
            }
            // With two datasets, the dataset info is set even when no highlight was found, while
            // the entries are only shown when both highlights resolve.
            markerView.setDataSetInfo(dataSet2.A0(), dataSet1.A0());
        } else {// 仅仅一组数据
            ILineDataSet dataSet = (ILineDataSet) lineData.d(0);
            markerY = findYForX(dataSet, markerX);
            Highlight highlight = l(markerX, markerY);
            if (highlight != null) {
                Entry entry = dataSet.L(highlight.h(), highlight.j());
                markerView.showEntry(entry);
                markerView.setDataSetInfo(dataSet.A0(), 0);
            }
        }
        // If the marker would not fit left of the line (I() + 50 + marker width still exceeds the
        // line x), it is pushed to the right of the line; otherwise it is anchored 50 px left of
        // the line.
        if (getViewPortHandler().I() + offset + markerView.getWidth() > markerX) {
            markerX = markerX + offset + markerView.getWidth();
        } else {
            markerX = markerX - offset;
        }
        markerView.b(canvas, markerX, (int) markerY);
    }

    /**
     * 寻找x坐标所对应的y坐标
     *
     * @param dataSet 表格组数据
     * @param x       x坐标
     * @return x坐标所对应的y坐标
     */
    private int findYForX(ILineDataSet dataSet, int x) {
        Map<Integer, Integer> points = getPointMap(dataSet);
        Integer y = points.get(x);
        // Walks left one pixel at a time until a sampled column is found, covering columns the
        // sampling skipped; it stops at x 0 or at the view width, and a miss there yields 0.
        while (y == null && x > 0 && x < getWidth()) {
            x--;
            y = points.get(x);
        }
        return y == null ? 0 : y;
    }

    private Map<Integer, Integer> getPointMap(ILineDataSet dataSet) {
        Map<Integer, Integer> points = pointCache.get(dataSet);
        if (points == null) {
            points = new HashMap<>();
            pointCache.put(dataSet, points);
        }
        return points;
    }

    public void setNewMarkerView(MyMarkerView markerView) {
        this.markerView = markerView;
    }

    /**
     * 重写X轴的刻度渲染器
     */
    class AxisLabelRenderer extends XAxisRenderer {

        private Rect textBounds = new Rect();

        private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

        public AxisLabelRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
            super(viewPortHandler, xAxis, trans);
        }

        @Override
        protected void b(float min, float max) {
            // Min and max are rounded to whole numbers before the labels are computed.
            super.b(Math.round(min), Math.round(max));
            d();
        }

        @Override
        protected void g(Canvas c, float x, MPPointF anchor) {

            XAxis xAxis = h;

            float labelRotationAngleDegrees = xAxis.U();
            boolean centeringEnabled = h.z();
            // pre allocate to save performance (dont allocate in loop)
            float[] positions = new float[h.n * 2];
            for (int j = 0; j < positions.length; j += 2) {
                if (centeringEnabled) {
                    positions[j] = h.m[j / 2];
                } else {
                    positions[j] = h.l[j / 2];
                }
            }

            c_4.k(positions);
            for (int i = 0; i < positions.length; i += 2) {

                float labelXPos = positions[i];
                // Labels whose position falls outside the content area are skipped.
                if (!a_5.E(labelXPos)) {
                    continue;
                }
                String label = h.y().g(h.l[i / 2], h);
                // The label "现在" is drawn bold white; every other label is reset to the axis color
                // and typeface, since the paint is shared across iterations.
                if (TextUtils.equals(label, "现在")) {
                    e_3.setColor(Color.WHITE);
                    e_3.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    e_3.setColor(h.a());
                    e_3.setTypeface(h.c());
                }
                float labelX = x + h.K / 2;
                if (h.W()) {
                    // For the last of several labels, a label wider than twice J() that would run
                    // past m() is nudged left by a tenth of its width; the first label is nudged
                    // right by a tenth.
                    if (i == (h.n - 1) * 2 && h.n > 1) {
                        float width = Utils.d(e_3, label);
                        if (width > a_5.J() * 2 && labelXPos + width > a_5.m()) {
                            labelXPos -= width / 10;
                        }
                    } else if (i == 0) {
                        float width = Utils.d(e_3, label);
                        labelXPos += width / 10;
                    }
                }
                drawLabel(c, label, labelXPos, labelX, e_3, anchor, labelRotationAngleDegrees);
            }
        }

        public void drawLabel(Canvas c, String label, float x, float y, Paint p, MPPointF anchor, float rotationDegrees) {
            //获取画笔的字体高度
            float lineHeight = p.getFontMetrics(fontMetrics);
            p.getTextBounds(label, 0, label.length(), textBounds);
            // 文字的宽度调整
            float drawOffectRight = 0 - textBounds.left;
            // 存储旧的样式
            Paint.Align originTextAlign = p.getTextAlign();
            // Alignment is forced to LEFT for the measurement math and then restored afterward,
            // because the paint is shared with other drawing.
            p.setTextAlign(Paint.Align.LEFT);
            if (anchor.c_4 != 0.f || anchor.d != 0.f) {
                float width = textBounds.width();
                // The anchor fractions shift the text by its own width and line height; for
                // example, a 0.5 x anchor on 40 px text moves it 20 px left.
                x -= width * anchor.c_4;
                y -= lineHeight * anchor.d;
            }
            x = drawOffectRight + x;
            c.drawText(label, x, y, p);
            // 恢复旧的样式
            p.setTextAlign(originTextAlign);
        }
    }


}
