/*
 * Draws a horizontal temperature picker for 15 to 30 degrees. A single fraction from 0 to 1 stores
 * the position, and targetT converts it to and from whole degrees. onMeasure sizes the view and
 * places three ticks at 0.357, 0.5 and 0.642 of the usable width. onDraw paints a bracket, guide
 * lines, the position line, a thumb icon and a label row. Touch events move a separate drag
 * fraction, which is shown until release, then committed and, near a tick, animated onto it, while
 * the listener hears start, each value and end.
 */
package com.alroza.airwater.widget

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.alroza.airwater.R
import com.briroza.core.util.DensityUtils
import kotlin.math.abs
import kotlin.math.roundToInt

class TargetTSettingSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(
    context, attrs, defStyleAttr
) {
    /**
     * Both sizes are set only in onMeasure and stay zero until the first measure pass.
     */
    private var viewHeight: Int = 0

    private var viewWidth: Int = 0

    /**
     * Tick x positions in pixels, recomputed on every measure from the padding and validWidth.
     */
    private var firstTickX: Float = 0f

    private var secondTickX: Float = 0f

    private var thirdTickX: Float = 0f

    /**
     * Fraction 0 maps to paddingLeft and fraction 1 maps to paddingLeft + validWidth.
     */
    private val validWidth: Int
        get() = viewWidth - paddingRight - paddingLeft

    /**
     * While true, onDraw shows dragFraction instead of fraction, so targetT does not change until
     * release.
     */
    private var dragging: Boolean = false

    private var dragFraction: Float = 0f

    private var fraction = 0f
    var targetT: Int
        get() {
            // Example: fraction 0.5 gives 22.5, which roundToInt takes to 23; fraction 0 gives 15,
            // which is reported as 16.
            val targetT = (fraction * 15 + 15).roundToInt()
            return if (targetT < 16) 16 else targetT
        }
        set(targetT) {
            // Example: 40 clamps to 30, giving fraction 1; 20 gives 5 / 15, about 0.333.
            var t = targetT
            if (t < 15) {
                t = 15
            } else if (t > 30) {
                t = 30
            }
            fraction = (t - 15) * 1.0f / 15
            // Only redraws; no listener is called, so setting the value from code is silent.
            invalidate()
        }

    private var listener: OnTargetChangeListener? = null

    /**
     * Runs a 100 ms tween from the released position to a tick, writing fraction and reporting the
     * rounded value as user-initiated on each frame; onTouchEnd fires on end, and nothing happens
     * on cancel.
     */
    private fun animateFraction(from: Float, to: Float) {
        val anim = ValueAnimator.ofFloat(from, to)
        anim.duration = 100
        anim.addUpdateListener(object : AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                fraction = animation.animatedValue as Float
                invalidate()
                listener?.onValueChanged(this@TargetTSettingSeekBar, targetT, true)
            }
        })
        anim.addListener(object : AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                fraction = to
                invalidate()
                listener?.onTouchEnd(this@TargetTSettingSeekBar)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        anim.start()
    }

    /**
     * One shared Paint whose color, alpha and alignment onDraw changes step by step, so the order
     * of its setters matters.
     */
    private var paint: Paint

    /**
     * These defaults are replaced with dp and sp conversions in init.
     */
    private var strokeWidth: Int = 6

    private var tickLength: Int = 36

    private var trackTopGap: Int = 6

    private var trackHeight: Int = 240

    private var trackInset: Int = 6

    private var labelGap: Int = 6

    private var cornerRadius: Float = 13f

    private var textGap: Int = 12

    private var thumbBitmap: Bitmap

    private var thumbBitmapHeight: Int = 0

    init {
        strokeWidth = DensityUtils.dp2px(context, 1f)
        paint = Paint()
        paint.color = Color.WHITE
        paint.isAntiAlias = true
        paint.textSize = DensityUtils.sp2px(context, 14f).toFloat()
        paint.strokeWidth = strokeWidth.toFloat()
        paint.textAlign = Paint.Align.LEFT
        // The cast requires the drawable to be a BitmapDrawable; any other type throws
        // ClassCastException while the view is being built.
        thumbBitmap = (resources.getDrawable(R.drawable.ic_target_setting) as BitmapDrawable)
            .bitmap
        tickLength = DensityUtils.dp2px(context, 12f)
        trackTopGap = DensityUtils.dp2px(context, 2f)
        trackHeight = DensityUtils.dp2px(context, 80f)
        trackInset = DensityUtils.dp2px(context, 2f)
        labelGap = DensityUtils.dp2px(context, 2f)
        thumbBitmapHeight = thumbBitmap.height
        textGap = DensityUtils.dp2px(context, 4f)
        cornerRadius = DensityUtils.dp2px(context, 6f).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Offset by half a stroke so the top line of the bracket is not cut at the padding edge.
        val tickTop = (paddingTop + strokeWidth / 2f)
        val trackTop = tickTop + tickLength + trackTopGap
        val trackBottom = trackTop + trackHeight
        paint.setColor(Color.LTGRAY)
        canvas.drawLine(firstTickX, tickTop, firstTickX, tickTop + tickLength, paint)
        canvas.drawLine(thirdTickX, tickTop, thirdTickX, tickTop + tickLength, paint)
        // The two short verticals and this top line form a bracket spanning from the first tick to
        // the third.
        canvas.drawLine(firstTickX, tickTop, thirdTickX, tickTop, paint)
        val pathTop = trackTop + trackInset
        val pathBottom = trackBottom - trackInset
        paint.setColor(Color.WHITE)
        // setAlpha must come after setColor, because setColor replaces the alpha with the color's
        // own.
        paint.setAlpha(128)
        canvas.drawLine(firstTickX, pathTop, firstTickX, pathBottom, paint)
        canvas.drawLine(secondTickX, pathTop, secondTickX, pathBottom, paint)
        canvas.drawLine(thirdTickX, pathTop, thirdTickX, pathBottom, paint)

        canvas.save()
        // The clip reaches one stroke width past each padding edge, so the line at fraction 0 or 1
        // is drawn whole; the rounded corners shape the line near the edges.
        val rectF = RectF(
            paddingLeft - strokeWidth.toFloat(),
            pathTop,
            viewWidth - paddingRight + strokeWidth.toFloat(),
            pathBottom
        )
        val path = Path()
        path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.clipPath(path)
        paint.setAlpha(255)
        val f = if (dragging) dragFraction else fraction
        // Example: f 0.5, paddingLeft 10 and validWidth 200 give x 110.
        val currentPosX = f * validWidth + paddingLeft
        canvas.drawLine(currentPosX, pathTop, currentPosX, pathBottom, paint)
        canvas.restore()

        val iconTop = trackBottom + labelGap
        // Centers the thumb under the position line; width / 2 is integer division.
        canvas.drawBitmap(thumbBitmap, currentPosX - thumbBitmap.width / 2, iconTop, null)
        paint.setColor(Color.LTGRAY)
        val fontMetric = paint.fontMetrics
        // The baseline sits below the thumb and gap by two thirds of the font's line height,
        // truncated to whole pixels.
        val textBaseY = iconTop + thumbBitmapHeight + textGap + ((fontMetric.bottom - fontMetric.top) / 3 * 2).toInt()
        paint.setTextAlign(Paint.Align.LEFT)
        canvas.drawText(
            "16℃",
            paddingLeft.toFloat(),
            textBaseY.toFloat(),
            paint
        )
        paint.setTextAlign(Paint.Align.CENTER)
        // The tick labels carry no unit: 20.355 rounds to 20, 22.5 to 23, and 24.63 to 25.
        canvas.drawText(
            (15 + 15 * 0.357f).roundToInt().toString(),
            firstTickX,
            textBaseY.toFloat(),
            paint
        )
        canvas.drawText(
            (15 + 15 * 0.5f).roundToInt().toString(),
            secondTickX,
            textBaseY.toFloat(),
            paint
        )
        canvas.drawText(
            (15 + 15 * 0.642f).roundToInt().toString(),
            thirdTickX,
            textBaseY.toFloat(),
            paint
        )
        paint.setTextAlign(Paint.Align.RIGHT)
        // Right-aligned so the label ends at the right padding edge.
        canvas.drawText(
            "30℃",
            viewWidth - paddingRight.toFloat(),
            textBaseY.toFloat(),
            paint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measureHeightSize = MeasureSpec.getSize(heightMeasureSpec)
        val measureHeightMode = MeasureSpec.getMode(heightMeasureSpec)
        // The width is the spec size in every mode; only the height depends on the mode.
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec)

        if (measureHeightMode == MeasureSpec.EXACTLY) {
            this.viewHeight = measureHeightSize
        } else {
            // Height needed for ticks, track, thumb and the label row
            val metrics = paint.fontMetrics
            this.viewHeight = paddingTop + strokeWidth / 2 + tickLength + trackTopGap + trackHeight + labelGap +
                    thumbBitmapHeight + textGap + (metrics.bottom - metrics.top).roundToInt() + paddingBottom
        }

        // Must run after viewWidth is set, since validWidth reads it.
        firstTickX = paddingLeft + 0.357f * validWidth
        secondTickX = paddingLeft + 0.5f * validWidth
        thirdTickX = paddingLeft + 0.642f * validWidth

        setMeasuredDimension(viewWidth, viewHeight)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Stops scrolling parents from taking over the horizontal drag.
            parent.requestDisallowInterceptTouchEvent(true)
            dragging = true
            // Starting from fraction means a tap with no move releases at the current value.
            dragFraction = fraction
            listener?.onTouchStart(this)
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            // Example: x 60 with paddingLeft 10 and validWidth 200 gives 0.25, which reports 18.75
            // rounded to 19.
            dragFraction = (event.x - paddingLeft) / validWidth
            if (dragFraction < 0) {
                dragFraction = 0f
            } else if (dragFraction > 1) {
                dragFraction = 1f
            }
            invalidate()
            val value = (dragFraction * 15 + 15).roundToInt()
            listener?.onValueChanged(this, if (value < 16) 16 else value, true)
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            parent.requestDisallowInterceptTouchEvent(false)
            // The snap windows cover roughly 0.286 to 0.713; a release outside them stays where it
            // was dropped. At a shared boundary such as 0.571, the earlier check wins.
            var targetFraction = dragFraction
            // Every release snaps to a tick within 0.071 of the width, about 1.07 degrees
            // (0.071 × 15).
            if (abs(targetFraction - 0.357f) <= 0.071f) {
                targetFraction = 0.357f
            } else if (abs(dragFraction - 0.5f) <= 0.071f) {
                targetFraction = 0.5f
            } else if (abs(dragFraction - 0.642f) <= 0.071f) {
                targetFraction = 0.642f
            }
            // Commits the drag position first, so the tween starts where the finger left and
            // onDraw has the right value once dragging is false.
            fraction = dragFraction
            if (targetFraction != fraction) {
                animateFraction(fraction, targetFraction)
            } else {
                listener?.onTouchEnd(this)
            }
            dragging = false
        }
        // Consuming every event keeps MOVE and UP coming to this view after DOWN.
        return true
    }

    fun setOnSeekBarChangeListener(listener: OnTargetChangeListener) {
        this.listener = listener
    }

    /**
     * Every call made from this class passes the view itself, never null.
     */
    interface OnTargetChangeListener {
        fun onTouchStart(seekbar: TargetTSettingSeekBar?)

        fun onValueChanged(seekBar: TargetTSettingSeekBar?, value: Int, fromUser: Boolean)

        fun onTouchEnd(seekbar: TargetTSettingSeekBar?)
    }
}
