/*
 * A custom slider View that draws a track with marks at 40, 50 and 60 percent of its usable width,
 * a thumb line, a thumb bitmap and labels running from 20% to 70%, and reports the position as a
 * 0..100 progress. onMeasure computes the size and the mark x positions that onDraw reads, and
 * onDraw places the thumb from touchFraction while dragging and from currentProgress otherwise.
 * onTouchEvent updates touchFraction as the finger moves; on release, animateTo snaps values near
 * a mark onto that mark. The listener gets a start call on press, change calls during the drag and
 * snap, and an end call either right away or when the snap animation ends.
 */
package com.alroza.airwater.widget

import android.animation.Animator
import android.animation.ValueAnimator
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

class TargetHSettingSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    View(context, attrs, defStyle) {
    private var paint: Paint
    /**
     * x40, x50 and x60 are pixel x positions assigned only in onMeasure; until the first measure
     * they stay 0, so the marks would draw at the left edge.
     */
    private var x40 = 0f

    private var x50 = 0f

    private var x60 = 0f

    /**
     * Set from ACTION_DOWN until release; while true, onDraw positions the thumb from
     * touchFraction rather than currentProgress.
     */
    private var dragging = false

    /**
     * Finger position as a fraction of validWidth, clamped to 0..1 and reset to 0 after each
     * release.
     */
    private var touchFraction = 0f

    private var thumbBitmap: Bitmap

    private var currentProgress = 0

    private var listener: OnSeekBarChangeListener? = null

    /**
     * Separates a tap from a drag: any ACTION_MOVE sets it, and each release clears it.
     */
    private var moved = false

    private var measuredWidth = 0

    private var measuredHeight = 0

    /**
     * These starting values are replaced in init by density-scaled pixel sizes from DensityUtils.
     */
    private var strokeWidth = 6

    private var lineHeight = 36

    private var gapAfterLine = 6

    private var trackHeight = 240

    private var innerInset = 6

    private var bitmapGap = 6

    private var thumbHeight = 0

    private var textGap = 12

    private var cornerRadius = 13f

    init {
        strokeWidth = DensityUtils.dp2px(context, 1f)
        paint = Paint()
        paint.color = Color.WHITE
        paint.isAntiAlias = true
        paint.textSize = DensityUtils.sp2px(context, 14f).toFloat()
        paint.strokeWidth = strokeWidth.toFloat()
        paint.textAlign = Paint.Align.LEFT

        // The cast requires the mipmap to load as a BitmapDrawable; its bitmap height becomes
        // thumbHeight for measuring and text placement.
        thumbBitmap = (resources.getDrawable(R.mipmap.icon_seekbar_thumb) as BitmapDrawable).bitmap
        lineHeight = DensityUtils.dp2px(context, 12f)
        gapAfterLine = DensityUtils.dp2px(context, 2f)
        trackHeight = DensityUtils.dp2px(context, 80f)
        innerInset = DensityUtils.dp2px(context, 2f)
        bitmapGap = DensityUtils.dp2px(context, 2f)
        thumbHeight = thumbBitmap.height
        textGap = DensityUtils.dp2px(context, 4f)
        cornerRadius = DensityUtils.dp2px(context, 6f).toFloat()
    }

    /**
     * Animates a fraction from f to b over 100 ms, turning each frame into progress, so 0.43
     * becomes 43. The end handler sets the exact final progress and only then calls onTouchEnd,
     * which makes a snapped release report its end after the animation.
     */
    private fun animateTo(f: Float, b: Float) {
        val animator = ValueAnimator.ofFloat(f, b)
        animator.duration = 100
        animator.addUpdateListener { animation ->
            currentProgress = ((animation.animatedValue as Float) * 100).roundToInt()
            invalidate()
            listener?.onProgressChanged(this, currentProgress, true)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                currentProgress = (b * 100).roundToInt()
                invalidate()

                listener?.onTouchEnd(this@TargetHSettingSeekBar)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.start()
    }

    /**
     * Usable track width, used to turn fractions into pixels and touch x back into fractions.
     */
    private val validWidth: Int
        get() = measuredWidth - paddingRight - paddingLeft

    fun getProgress(): Int {
        return currentProgress
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Half the stroke width is added so the top bracket line sits fully inside the padding.
        val lineTop = 0f + paddingTop + strokeWidth / 2f
        val lineBottom = lineTop + lineHeight
        val trackTop = lineBottom + gapAfterLine
        paint.color = 0xFFCCCCCC.toInt()
        // These three lines form a bracket spanning the 40% to 60% marks above the track.
        canvas.drawLine(x40, lineTop, x40, lineBottom, paint)
        canvas.drawLine(x60, lineTop, x60, lineBottom, paint)
        canvas.drawLine(x40, lineTop, x60, lineTop, paint)
        val trackStart = trackTop + innerInset
        val trackEnd = trackHeight + trackTop - innerInset
        paint.color = Color.WHITE
        paint.alpha = 128
        canvas.drawLine(x40, trackStart, x40, trackEnd, paint)
        canvas.drawLine(x50, trackStart, x50, trackEnd, paint)
        canvas.drawLine(x60, trackStart, x60, trackEnd, paint)
        // The clip keeps the thumb line inside a rounded rect that extends one stroke width past
        // the padding on each side.
        canvas.save()
        val clipRect = RectF(
            paddingLeft.toFloat() - strokeWidth,
            trackStart,
            measuredWidth - paddingRight.toFloat() + strokeWidth,
            trackEnd
        )
        val clipPath = Path()
        clipPath.addRoundRect(
            clipRect,
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
        canvas.clipPath(clipPath)
        paint.alpha = 255
        // Example: paddingLeft 20, validWidth 500, progress 50 gives thumbX 0.5 × 500 + 20 = 270.
        val thumbX = 0f + if (dragging) {
            touchFraction * validWidth + paddingLeft
        } else {
            currentProgress / 100f * validWidth + paddingLeft
        }
        canvas.drawLine(thumbX, trackStart, thumbX, trackEnd, paint)
        canvas.restore()
        val bitmapTop = trackTop + trackHeight + bitmapGap
        // Shifted left by half its width so the bitmap is centred on the thumb line.
        canvas.drawBitmap(thumbBitmap, thumbX - (thumbBitmap.width / 2), bitmapTop, null)
        paint.color = 0xFFCCCCCC.toInt()
        paint.textAlign = Paint.Align.LEFT
        val fontMetrics = paint.fontMetrics
        // The baseline sits two thirds of the font's top-to-bottom height below textGap, truncated
        // to a whole pixel.
        val textBaseline = bitmapTop + thumbHeight + textGap + ((fontMetrics.bottom - fontMetrics.top) / 3 * 2).toInt()
        canvas.drawText("20%", paddingLeft.toFloat(), textBaseline.toFloat(), paint)
        paint.textAlign = Paint.Align.CENTER
        // Each mark's label is 20 plus 50 times its fraction, rounded, so the 40%, 50% and 60%
        // marks read 40, 45 and 50.
        canvas.drawText(
            (20 + (50f * 0.4f).roundToInt()).toString(),
            x40,
            textBaseline.toFloat(),
            paint
        )
        canvas.drawText(
            (20 + (50f * 0.5f).roundToInt()).toString(),
            x50,
            textBaseline.toFloat(),
            paint
        )
        canvas.drawText(
            (20 + (50f * 0.6f).roundToInt()).toString(),
            x60,
            textBaseline.toFloat(),
            paint
        )
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText(
            "70%",
            measuredWidth - paddingRight.toFloat(),
            textBaseline.toFloat(),
            paint
        )
    }

    /**
     * Width is always the spec size whatever the mode; height is the spec size only for EXACTLY,
     * otherwise the sum of every drawn part plus padding.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        measuredWidth = MeasureSpec.getSize(widthMeasureSpec)

        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize
        } else {
            val fontMetrics = paint.fontMetrics
            measuredHeight = paddingBottom + paddingTop +
                strokeWidth / 2 + lineHeight + gapAfterLine + trackHeight + bitmapGap + thumbHeight + textGap + ((fontMetrics.bottom - fontMetrics.top).roundToInt())
        }

        // Example: paddingLeft 20, validWidth 500 gives x40 = 220, x50 = 270, x60 = 320.
        x40 = 0.4f * validWidth + paddingLeft
        x50 = 0.5f * validWidth + paddingLeft
        x60 = 0.6f * validWidth + paddingLeft
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Keeps the parent from intercepting the gesture while the finger drags horizontally.
            parent.requestDisallowInterceptTouchEvent(true)
            dragging = true
            listener?.onTouchStart(this)
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            moved = true
            // Example: event.x 270 with paddingLeft 20 and validWidth 500 gives 0.5; positions
            // outside the track clamp to 0 or 1.
            val f = (event.x - paddingLeft) / validWidth
            touchFraction = if (f < 0) 0f else if (f > 1) 1f else f
            invalidate()
            listener?.onProgressChanged(this, (touchFraction * 100).roundToInt(), true)
        } else if (event.action == MotionEvent.ACTION_UP ||
            event.action == MotionEvent.ACTION_CANCEL
        ) {
            parent.requestDisallowInterceptTouchEvent(false)
            // A tap with no move never set touchFraction, so the release position is used instead.
            if (!moved) {
                val f = (event.x - paddingLeft) / validWidth
                touchFraction = if (f < 0) 0f else if (f > 1) 1f else f
                listener?.onProgressChanged(
                    this,
                    (touchFraction * 100).roundToInt(),
                    true
                )
            }
            moved = false
            var realFraction = touchFraction
            // Every release snaps to the 40/50/60 mark within 0.05, so a release between 0.35 and
            // 0.45 lands on 0.4. The first test uses realFraction and the later ones touchFraction; both
            // hold the same value at this point.
            realFraction = if (abs(realFraction - 0.4f) <= 0.05f) {
                0.4f
            } else if (abs(touchFraction - 0.5f) <= 0.05f) {
                0.5f
            } else if (abs(touchFraction - 0.6f) <= 0.05f) {
                0.6f
            } else {
                realFraction
            }
            // Progress first takes the unsnapped value; the animation, if any, then moves it to
            // the mark.
            currentProgress = (touchFraction * 100).roundToInt()
            if (realFraction != touchFraction) {
                animateTo(touchFraction, realFraction)
            } else {
                listener?.onTouchEnd(this)
            }
            dragging = false
            // Cleared so the next press does not start from this release's position.
            touchFraction = 0f
            invalidate()
        }

        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true
    }

    fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener) {
        this.listener = listener
    }

    // Maps a humidity value in 20..70 onto the 0..100 progress range
    fun setProgress(value: Int) {
        // Example: 45 gives (25 / 50 × 100) = 50; 33 gives 26 because toInt truncates; 80 gives
        // 120 and is clamped to 100. No listener call is made here.
        currentProgress = ((value - 20) / 50f * 100).toInt()
        if (currentProgress < 0) currentProgress = 0 else if (currentProgress > 100) currentProgress = 100
        invalidate()
    }

    /**
     * Every call from this class passes fromUser as true, and only touch handling and animateTo
     * make these calls.
     */
    interface OnSeekBarChangeListener {
        fun onTouchStart(seekBar: TargetHSettingSeekBar)
        fun onProgressChanged(seekBar: TargetHSettingSeekBar?, progress: Int, fromUser: Boolean)
        fun onTouchEnd(seekBar: TargetHSettingSeekBar?)
    }
}
