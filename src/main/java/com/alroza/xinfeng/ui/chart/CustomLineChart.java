/*
 * Draws a line chart on the MPAndroidChart base and, after each normal draw, adds a vertical
 * highlight line whose x follows the viewport's pan and zoom. Where that line crosses the first
 * data set's curve, and the second's if there is one, it draws a dot bitmap, and it can also draw
 * a marker view. The custom renderer samples each data set's bezier path and stores integer pixel
 * x→y pairs in pointCache, and findYForX reads those pairs back. Data sets drawn in other modes
 * never get samples, so lookups for them return 0. The inner x-axis renderer rounds the axis range
 * and draws the "现在" label in white bold.
 */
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

import com.alroza.xinfeng.R;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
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

    /**
     * Drawn centred on each point where the highlight line meets a curve.
     */
    private Bitmap dotBitmap;
    /**
     * Colour, width and dash effect are overwritten from the first data set on every draw, so the
     * values set in init only apply before the first draw.
     */
    private Paint strokePaint;
    /**
     * Reused every frame and reset before each use, so onDraw does not allocate a new path.
     */
    private Path linePath = new Path();
    /**
     * Keyed by data set, mapping a truncated pixel x to a truncated pixel y on that set's curve;
     * when several samples fall in one x column, the last one wins.
     */
    HashMap<ILineDataSet, Map<Integer, Integer>> pointCache = new HashMap<>();
    /**
     * Stays null until setNewMarkerView is called, and while null no marker is drawn.
     */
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
    protected void init() {
        // The bitmap is loaded before super.init() so it already exists when drawing begins.
        dotBitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.chart_highlight_dot)).getBitmap();
        super.init();
        // Both renderers are assigned after super.init() because they need mAnimator,
        // mViewPortHandler, mXAxis and mLeftAxisTransformer, which the base init creates.
        mRenderer = new LineChartRenderer(this, mAnimator, mViewPortHandler) {

            /**
             * 记录平滑曲线上所有点的坐标
             */
            @Override
            protected void drawCubicBezier(ILineDataSet dataSet) {
                super.drawCubicBezier(dataSet);
                Map<Integer, Integer> points = getPointMap(dataSet);
                // Cleared so that samples from an earlier frame, taken at another zoom or pan, do
                // not mix with the current path.
                points.clear();
                // cubicPath is read after super.drawCubicBezier has built it, so the order matters:
                // measuring before the super call would sample a stale or empty path.
                PathMeasure pathMeasure = new PathMeasure(cubicPath, false);
                float length = pathMeasure.getLength();
                float[] position = new float[2];
                // Samples the path once per unit of length; a length of 300.5 gives 301 samples (i
                // = 0..300), and x values 10.2 and 10.9 both land on key 10.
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
            protected void drawHorizontalBezier(ILineDataSet dataSet) {
                super.drawHorizontalBezier(dataSet);
                Map<Integer, Integer> points = getPointMap(dataSet);
                points.clear();
                // Reads the same cubicPath field, which the base horizontal-bezier drawing also
                // fills.
                PathMeasure pathMeasure = new PathMeasure(cubicPath, false);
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
        // Label positions are converted to pixels with the left-axis transformer.
        mXAxisRenderer = new AxisLabelRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        strokePaint.setColor(Color.rgb(255, 187, 115));
    }

    @Override
    public LineData getLineData() {
        // The renderer reads the chart's data through this LineDataProvider method.
        return mData;
    }

    @Override
    public void setData(LineData data) {
        // The cache is emptied before the new data is set, so entries keyed by old data sets are
        // dropped and the new sets are sampled fresh on the next draw.
        pointCache.clear();
        super.setData(data);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only a LineChartRenderer gets releaseBitmap() called on detach.
        if (mRenderer != null && mRenderer instanceof LineChartRenderer) {
            ((LineChartRenderer) mRenderer).releaseBitmap();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw runs the renderer, which refills pointCache; this is why the highlight is
        // drawn afterwards, since reversing the order would read samples from the previous frame.
        super.onDraw(canvas);
        drawHighlightLine(canvas);
    }

    private void drawHighlightLine(Canvas canvas) {
        // With no data there is nothing to highlight, and the later getDataSetByIndex(0) calls would fail.
        if (getLineData() == null) {
            return;
        }
        ViewPortHandler handle = getViewPortHandler();
        float lineX;
        // Unpanned and not zoomed in: the line sits at offsetLeft() plus contentWidth() scaled by getScaleX().
        if (handle.getTransX() == 0 && handle.getScaleX() <= 1) {
            lineX = handle.offsetLeft() + handle.contentWidth() * handle.getScaleX();
        } else {
            // transX is negative when the content is panned left, so panOffset grows as the view
            // moves right.
            float panOffset = -handle.getTransX();
            float scaledContentWidth = handle.contentWidth() * handle.getScaleX();
            // When the chart is panned (getTransX() is nonzero) or zoomed past 1, the line's position is
            // rescaled from the pan offset against the zoomed width, rather than taken from the
            // unzoomed formula in the first branch.
            float beyondLeftWidth = Math.abs(handle.contentWidth() * (panOffset / (scaledContentWidth - handle.contentWidth())));
            lineX = handle.contentLeft() + beyondLeftWidth;
        }

        // The first data set supplies the style of the highlight line.
        ILineDataSet lineDataSet = getLineData().getDataSetByIndex(0);
        strokePaint.setColor(lineDataSet.getHighLightColor());
        strokePaint.setStrokeWidth(lineDataSet.getHighlightLineWidth());
        strokePaint.setPathEffect(lineDataSet.getDashPathEffectHighlight());
        linePath.reset();
        // The line spans the full content height.
        linePath.moveTo(lineX, mViewPortHandler.contentTop());
        linePath.lineTo(lineX, mViewPortHandler.contentBottom());
        canvas.drawPath(linePath, strokePaint);

        drawHighlightDot(canvas, lineX, true);
        drawHighlightDot(canvas, lineX, false);

        if (markerView != null) {
            drawMarker(canvas, (int) lineX);
        }
    }


    private void drawHighlightDot(Canvas canvas, float lineX, boolean isFirst) {
        // save and restoreToCount keep the translate from affecting later drawing on the canvas.
        int saveCount = canvas.save();
        float touchY;
        if (isFirst) {
            touchY = findYForX(getLineData().getDataSetByIndex(0), (int) lineX);
            // Width and height are halved with integer division, so a 25 px bitmap shifts by 12;
            // if the curve has no sample near lineX, touchY is 0.
            canvas.translate(lineX - dotBitmap.getWidth() / 2, touchY - dotBitmap.getHeight() / 2);
            canvas.drawBitmap(dotBitmap, 0, 0, null);
        } else if (getLineData().getDataSetCount() > 1) {
            touchY = findYForX(getLineData().getDataSetByIndex(1), (int) lineX);
            canvas.translate(lineX - dotBitmap.getWidth() / 2, touchY - dotBitmap.getHeight() / 2);
            canvas.drawBitmap(dotBitmap, 0, 0, null);
        }
        canvas.restoreToCount(saveCount);
    }

    private void drawMarker(Canvas canvas, int markerX) {
        //标记视图的水平偏移
        int offset = 50;
        float markerY;
        LineData lineData = getLineData();
        // With two sets the marker's y follows the first set's curve.
        if (lineData.getDataSetCount() > 1) {// two sets
            ILineDataSet dataSet1 = (ILineDataSet) lineData.getDataSetByIndex(0);
            ILineDataSet dataSet2 = (ILineDataSet) lineData.getDataSetByIndex(1);
            float dataSet2Y = findYForX(dataSet2, markerX);
            float dataSet1Y = markerY = findYForX(dataSet1, markerX);
            // Maps the pixel point back to the nearest highlightable value; it can return null,
            // and then no entries are shown.
            Highlight dataSet2Highlight = getHighlightByTouchPoint(markerX, dataSet2Y);
            Highlight dataSet1Highlight = getHighlightByTouchPoint(markerX, dataSet1Y);
            if (dataSet2Highlight != null && dataSet1Highlight != null) {
                // Looks up the entry at the highlighted x value, with the highlight's y as the
                // closest-y hint.
                Entry entrySet2 = dataSet2.getEntryForXValue(dataSet2Highlight.getX(), dataSet2Highlight.getY());
                Entry entrySet1 = dataSet1.getEntryForXValue(dataSet1Highlight.getX(), dataSet1Highlight.getY());
                // The second set's entry is passed first, and setBadgeColors follows the same
                // order.
                markerView.showEntries(entrySet2, entrySet1);
            }
            markerView.setBadgeColors(dataSet2.getColor(), dataSet1.getColor());
        } else {// 仅仅一组数据
            ILineDataSet dataSet = (ILineDataSet) lineData.getDataSetByIndex(0);
            markerY = findYForX(dataSet, markerX);
            Highlight highlight = getHighlightByTouchPoint(markerX, markerY);
            if (highlight != null) {
                Entry entry = dataSet.getEntryForXValue(highlight.getX(), highlight.getY());
                markerView.showEntry(entry);
                // 0 is passed as the second badge colour because no second set exists.
                markerView.setBadgeColors(dataSet.getColor(), 0);
            }
        }
        // If the marker would not fit left of the line (offsetLeft() + 50 + marker width still exceeds the
        // line x), it is pushed to the right of the line; otherwise it is anchored 50 px left of
        // the line.
        if (getViewPortHandler().offsetLeft() + offset + markerView.getWidth() > markerX) {
            // Example: offsetLeft 40 and marker width 200 give 290; at line x 250 the marker x
            // becomes 500, and at line x 400 it becomes 350.
            markerX = markerX + offset + markerView.getWidth();
        } else {
            markerX = markerX - offset;
        }
        markerView.draw(canvas, markerX, (int) markerY);
    }

    /**
     * 寻找x坐标所对应的y坐标
     *
     * @param dataSet 表格组数据
     * @param x       x坐标
     * @return x坐标所对应的y坐标
     */
    private int findYForX(ILineDataSet dataSet, int x) {
        // Looks for a sample at x and otherwise walks left one pixel at a time; with samples at 98
        // and 103, a query for 101 misses 100 and 99 and returns 98's y.
        Map<Integer, Integer> points = getPointMap(dataSet);
        Integer y = points.get(x);
        // The walk stops at x 0, and a query at or beyond getWidth() is not searched at all; if
        // nothing is found the method returns 0.
        while (y == null && x > 0 && x < getWidth()) {
            x--;
            y = points.get(x);
        }
        return y == null ? 0 : y;
    }

    private Map<Integer, Integer> getPointMap(ILineDataSet dataSet) {
        // Creates the map on first use; the renderer writes to it and findYForX reads it, so both
        // work on the same instance.
        Map<Integer, Integer> points = pointCache.get(dataSet);
        if (points == null) {
            points = new HashMap<>();
            pointCache.put(dataSet, points);
        }
        return points;
    }

    public void setNewMarkerView(MyMarkerView markerView) {
        // Passing null turns the marker off.
        this.markerView = markerView;
    }

    /**
     * 重写X轴的刻度渲染器
     */
    class AxisLabelRenderer extends XAxisRenderer {

        /**
         * Reused to measure each label so drawing does not allocate.
         */
        private Rect textBounds = new Rect();

        private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

        public AxisLabelRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
            super(viewPortHandler, xAxis, trans);
        }

        @Override
        protected void computeAxisValues(float min, float max) {
            // Rounds the range before computing entries, so 0.4..9.6 becomes 0..10; computeSize
            // then measures labels for the new entries.
            super.computeAxisValues(Math.round(min), Math.round(max));
            computeSize();
        }

        @Override
        protected void drawLabels(Canvas c, float x, MPPointF anchor) {

            XAxis xAxis = mXAxis;

            float labelRotationAngleDegrees = xAxis.getLabelRotationAngle();
            boolean centeringEnabled = mXAxis.isCenterAxisLabelsEnabled();
            // pre allocate to save performance (dont allocate in loop)
            float[] positions = new float[mXAxis.mEntryCount * 2];
            for (int j = 0; j < positions.length; j += 2) {
                if (centeringEnabled) {
                    // The centred entries are used as positions when centring is enabled.
                    positions[j] = mXAxis.mCenteredEntries[j / 2];
                } else {
                    positions[j] = mXAxis.mEntries[j / 2];
                }
            }

            // Converts the values to pixels in place; only the even (x) slots are used afterwards.
            mTrans.pointValuesToPixel(positions);
            for (int i = 0; i < positions.length; i += 2) {

                float labelXPos = positions[i];
                // Labels outside the content's horizontal bounds are skipped.
                if (!mViewPortHandler.isInBoundsX(labelXPos)) {
                    continue;
                }
                // The text always comes from mEntries, even when the position came from
                // mCenteredEntries.
                String label = mXAxis.getValueFormatter().getAxisLabel(mXAxis.mEntries[i / 2], mXAxis);
                if (TextUtils.equals(label, "现在")) {
                    mAxisLabelPaint.setColor(Color.WHITE);
                    mAxisLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    // The paint is shared across iterations, so the axis colour and typeface must
                    // be reset after a "现在" label.
                    mAxisLabelPaint.setColor(mXAxis.getTextColor());
                    mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
                }
                // The parameter named x carries the vertical position given by the base renderer,
                // and half the rotated label height is added to it.
                float labelY = x + mXAxis.mLabelRotatedHeight / 2;
                if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                    // For the last of several labels, a label wider than twice offsetRight() that would run
                    // past getChartWidth() is nudged left by a tenth of its width; the first label is nudged
                    // right by a tenth.
                    if (i == (mXAxis.mEntryCount - 1) * 2 && mXAxis.mEntryCount > 1) {
                        float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                        if (width > mViewPortHandler.offsetRight() * 2 && labelXPos + width > mViewPortHandler.getChartWidth()) {
                            // Example: width 120 and offsetRight 50 pass the 100 limit; at
                            // labelXPos 700 with chart width 780, 820 > 780, so the label moves by
                            // 12 to 688.
                            labelXPos -= width / 10;
                        }
                    } else if (i == 0) {
                        float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                        // The first label is always nudged; a width of 80 moves it 8 px right.
                        labelXPos += width / 10;
                    }
                }
                drawLabel(c, label, labelXPos, labelY, mAxisLabelPaint, anchor, labelRotationAngleDegrees);
            }
        }

        /**
         * Draws text left-aligned, shifted by textBounds.left so the glyphs' ink starts at x, then
         * puts the paint's alignment back.
         */
        public void drawLabel(Canvas c, String label, float x, float y, Paint p, MPPointF anchor, float rotationDegrees) {
            //获取画笔的字体高度
            float lineHeight = p.getFontMetrics(fontMetrics);
            p.getTextBounds(label, 0, label.length(), textBounds);
            // 文字的宽度调整
            float drawOffsetRight = 0 - textBounds.left;
            // 存储旧的样式
            Paint.Align originTextAlign = p.getTextAlign();
            p.setTextAlign(Paint.Align.LEFT);
            // Example: anchor (0.5, 1) with text width 40 and line height 20 moves x left by 20
            // and y up by 20.
            if (anchor.x != 0.f || anchor.y != 0.f) {
                float width = textBounds.width();
                x -= width * anchor.x;
                y -= lineHeight * anchor.y;
            }
            x = drawOffsetRight + x;
            c.drawText(label, x, y, p);
            // 恢复旧的样式
            p.setTextAlign(originTextAlign);
        }
    }


}
