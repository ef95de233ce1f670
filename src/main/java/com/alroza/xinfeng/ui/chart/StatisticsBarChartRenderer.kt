/*
 * Replaces MPAndroidChart's bar drawing so each bar is filled as a path with rounded top corners,
 * optionally with a vertical gradient and an outline of the same shape. drawDataSet first paints
 * optional full-height shadows, then fills the inherited bar buffer, converts it to pixels and
 * walks it four floats per bar. prepareBarHighlight builds the rectangle the base class uses to
 * highlight a selected bar. The shared rect field is reused by the shadow loop on every call.
 */
package com.alroza.xinfeng.ui.chart

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

class StatisticsBarChartRenderer(
    chart: BarDataProvider,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler
) : BarChartRenderer(chart, animator, viewPortHandler) {

    private val rect = RectF()

    override fun drawDataSet(c: Canvas, dataSet: IBarDataSet, index: Int) {
        val trans: Transformer = mChart.getTransformer(dataSet.axisDependency)

        mBarBorderPaint.color = dataSet.barBorderColor
        mBarBorderPaint.strokeWidth = Utils.convertDpToPixel(dataSet.barBorderWidth)

        // A zero border width skips the second drawPath for each bar.
        val drawBorder = dataSet.barBorderWidth > 0f

        val phaseX: Float = mAnimator.phaseX
        val phaseY: Float = mAnimator.phaseY

        // draw the bar shadow before the values
        if (mChart.isDrawBarShadowEnabled) {
            mShadowPaint.color = dataSet.barShadowColor
            val barData = mChart.barData
            val barWidth: Float = barData.barWidth / 2f
            var x: Float
            // Only entries revealed so far by the horizontal animation get shadows: with 10
            // entries and phaseX 0.35, ceil(3.5) gives 4 shadows, and min caps the count at
            // entryCount.
            val buffer = Math.min(
                Math.ceil(
                    (dataSet.entryCount * phaseX).toDouble()
                ).toInt(), dataSet.entryCount
            )
            var j = 0
            while (j < buffer) {
                val e = dataSet.getEntryForIndex(j) as BarEntry
                x = e.x
                rect.left = x - barWidth
                rect.right = x + barWidth
                trans.rectValueToPixel(rect)
                // Bars entirely left of the viewport are skipped, and the first bar starting past
                // the right edge ends the loop, which relies on entries being ordered by x.
                if (mViewPortHandler.isInBoundsLeft(rect.right)) {
                    if (!mViewPortHandler.isInBoundsRight(rect.left)) {
                        break
                    }
                    // Shadows always span the full content height, whatever the bar's value.
                    rect.top = mViewPortHandler.contentTop()
                    rect.bottom = mViewPortHandler.contentBottom()
                    c.drawRect(rect, mShadowPaint)
                }
                j++
            }
        }

        // initialize the buffer
        val buffer = mBarBuffers[index]
        buffer.setPhases(phaseX, phaseY)
        buffer.setDataSet(index)
        buffer.setInverted(mChart.isInverted(dataSet.axisDependency))
        buffer.setBarWidth(mChart.barData.barWidth)
        buffer.feed(dataSet)
        // After this, buffer.buffer holds pixel coordinates as left, top, right, bottom for each
        // bar. That is why the loop below steps by 4 and uses j / 4 as the entry index for per-bar
        // colors.
        trans.pointValuesToPixel(buffer.buffer)

        val isSingleColor = dataSet.colors.size == 1

        if (isSingleColor) {
            mRenderPaint.color = dataSet.color
        }

        run {
            var j = 0
            while (j < buffer.size()) {
                if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2])) {
                    j += 4
                    continue
                }
                if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j])) {
                    break
                }
                if (!isSingleColor) {
                    mRenderPaint.color = dataSet.getColor(j / 4)
                }

                if (dataSet.gradientColor != null) {
                    val gradient = dataSet.gradientColor

                    // The gradient runs from the bar's bottom (j + 3) up to its top (j + 1), so
                    // startColor sits at the base of each bar and endColor at its top.
                    mRenderPaint.shader = LinearGradient(
                        buffer.buffer[j],
                        buffer.buffer[j + 3],
                        buffer.buffer[j],
                        buffer.buffer[j + 1],
                        gradient!!.startColor,
                        gradient.endColor,
                        Shader.TileMode.MIRROR
                    )
                }

                val rectF = RectF(
                    buffer.buffer[j],
                    buffer.buffer[j + 1],
                    buffer.buffer[j + 2],
                    buffer.buffer[j + 3]
                )

                val path = Path()
                val r = 40f // 圆角半径
                // 顶部两个角为圆角，底部两个角不做圆角
                path.addRoundRect(
                    rectF, floatArrayOf(r, r, r, r, r, 0f, 0f, 0f), Path.Direction.CCW
                )
                c.drawPath(path, mRenderPaint)

                if (drawBorder) {
                    // Drawing the border with the same path keeps the outline on the rounded shape
                    // instead of a plain rectangle.
                    c.drawPath(path, mBarBorderPaint)
                }
                j += 4
            }
        }
    }

    override fun prepareBarHighlight(
        x: Float, y1: Float, y2: Float,
        barWidthHalf: Float, trans: Transformer
    ) {
        val left = x - barWidthHalf
        val right = x + barWidthHalf
        val top = y1
        val bottom: Float = y2
        // The Kotlin index assignment calls RectF.set(left, top, right, bottom). The conversion
        // then scales by phaseY, so the highlight follows the bar height during the vertical
        // animation.
        mBarRect[left, top, right] = bottom
        trans.rectToPixelPhase(mBarRect, mAnimator.phaseY)
    }
}
