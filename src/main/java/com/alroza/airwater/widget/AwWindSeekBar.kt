/*
 * Draws a horizontal wind-speed slider on a canvas and turns touch drags into a progress value
 * from 0 to 100. Touch events set dragFraction while the finger is down, and onDraw reads it in
 * place of progress so the thumb follows the finger. On release, outside CVT mode, the fraction
 * snaps to one of eight levels spaced a seventh apart, and animateTo eases progress to that level
 * before onTrackingStop fires. setProgress and getProgress convert between those levels (0..7) and
 * the internal 0..100 scale, so cvtMode should be set before either is called. While loading, a
 * spinner bitmap rotates over the thumb and touches are swallowed.
 */
package com.alroza.airwater.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.alroza.xinfeng.R
import com.alroza.xinfeng.util.PreferenceStore
import com.briroza.core.util.DensityUtils
import kotlin.math.abs
import kotlin.math.roundToInt

class AwWindSeekBar : View {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
            context,
            attrs,
            defStyle
    ) {
        paint.color = trackColor
        paint.isAntiAlias = true

        trackHeight = DensityUtils.dp2px(context, 6f)

        thumbEnabled = resources.getDrawable(R.mipmap.wind_seek_thumb_enabled)
        // Both thumbs are given the enabled thumb's intrinsic size, and later layout math uses
        // only the enabled thumb's size.
        thumbEnabled.setBounds(0,
                               0,
                               thumbEnabled.minimumWidth,
                               thumbEnabled.minimumHeight)
        thumbDisabled = resources.getDrawable(R.mipmap.wind_seek_thumb_disabled)
        thumbDisabled.setBounds(0,
                               0,
                               thumbEnabled.minimumWidth,
                               thumbEnabled.minimumHeight)

        loadingBitmap = BitmapFactory.decodeResource(resources, R.mipmap.wind_seek_loading)
        // Half the thumb height serves as the inset of both track ends, so the thumb centre can
        // sit exactly on each end of the track.
        thumbRadius = thumbEnabled.minimumHeight / 2f
    }

    private var width = 0
    private var height = 0

    private var deviceId = 0L

    private var progress = 0
    private var listener : SeekBarListener? = null
    private var waterType = 0

    private var dragging = false
    /**
     * Touch position as a fraction of getValidWidth(), clamped to 0..1. It is only meaningful
     * while dragging is true.
     */
    private var dragFraction = 0f

    private var loading = false
    private var loadingStartTime = 0L

    private var cvtMode = false
    private var noSlipCallback: NoSlipCallback? = null

    var mIsCVT: Boolean
        get() = cvtMode
        set(isCVT) {
            this.cvtMode = isCVT
        }

    var mIsLoading: Boolean
        get() = loading
        set(loading) {
            this.loading = loading
        }

    private var trackHeight = 240
    private val trackColor = Color.WHITE
    private val trackRect = RectF()
    private val tickRect = RectF()
    private val loadingPeriod = 1100L

    private var showScale = false
    var mIsShowScale: Boolean
        get() = showScale
        set(showScale) {
            this.showScale = showScale
        }

    private val paint = Paint()
    private val backgroundColor = Color.parseColor("#FF484A51")
    private val tickColor = Color.parseColor("#FF35373C")
    private val tickWidth = DensityUtils.dp2px(context, 3f).toFloat()
    private val thumbEnabled: Drawable
    private val thumbDisabled: Drawable
    private val loadingBitmap: Bitmap
    private val thumbRadius: Float
    private var interpolator = AccelerateDecelerateInterpolator()

    /**
     * Animates the progress from one fraction (0..1) to another over 100 ms, reporting every frame
     * as a user change, and calls onTrackingStop only once the snap has finished.
     */
    private fun animateTo(from: Float, to: Float) {
        val animator = ValueAnimator.ofFloat(from, to)
        animator.duration = 100
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val fraction = animation.animatedValue as Float
                // Intermediate frames are reported with fromUser = true, so listeners see the snap
                // as a continuation of the drag.
                this@AwWindSeekBar.progress = (fraction * 100).roundToInt()
                invalidate()
                listener?.onProgressChange(this@AwWindSeekBar, this@AwWindSeekBar.progress, true)
            }
        })
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // Sets the exact target at the end, so rounding in the last frame cannot leave
                // progress off the snapped level.
                this@AwWindSeekBar.progress = (to * 100).roundToInt()
                invalidate()
                listener?.onTrackingStop(this@AwWindSeekBar)
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }

    private fun getValidWidth(): Int {
        // The distance the thumb centre can travel, which starts at paddingLeft + thumbRadius.
        // Fractions and progress are scaled against this width.
        return width - paddingRight - paddingLeft - thumbEnabled.minimumWidth
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val startX = paddingLeft
        val startY = paddingTop

        paint.color = backgroundColor
        trackRect.set(startX + thumbRadius,
                      measuredHeight / 2f - trackHeight / 2f,
                      measuredWidth - paddingRight - thumbRadius,
                      measuredHeight / 2f + trackHeight / 2f)
        canvas.drawRoundRect(trackRect, trackHeight / 2f, trackHeight / 2f, paint)

        // draw ticks
        if (showScale) {
            paint.color = tickColor
            // Integer division places the six inner ticks at the same sevenths that the release
            // snapping uses. For example, a valid width of 700 gives ticks 100, 200 … 600 px past
            // the track start.
            val tickInterval = getValidWidth() / 7
            for (i in 1..6) {
                val tickX = paddingLeft + thumbRadius + tickInterval * i
                tickRect.set(tickX - tickWidth / 2f,
                             measuredHeight / 2f - trackHeight / 2f,
                             tickX + tickWidth / 2f,
                             measuredHeight / 2f + trackHeight / 2f)
                canvas.drawRect(tickRect, paint)
            }
        }

        // draw track
        val endX: Float
        if (dragging) {
            // During a drag the filled track follows the finger directly rather than the stored
            // progress, so the fill updates even though progress is not written until release.
            endX = dragFraction * getValidWidth() + paddingLeft + thumbRadius
        } else {
            endX = progress / 100f * getValidWidth() + paddingLeft + thumbRadius
        }
        paint.color = trackColor
        trackRect.set(startX + thumbRadius,
                      measuredHeight / 2f - trackHeight / 2f,
                      endX,
                      measuredHeight / 2f + trackHeight / 2f)
        canvas.drawRoundRect(trackRect, trackHeight / 2f, trackHeight / 2f, paint)

        // draw thumb
        canvas.save()
        canvas.translate(endX - thumbEnabled.minimumWidth / 2f,
                         measuredHeight / 2f - thumbEnabled.minimumHeight / 2f)
        if (isEnabled) {
            thumbEnabled.draw(canvas)
        } else {
            thumbDisabled.draw(canvas)
        }
        canvas.restore()

        if (loading) {
            canvas.save()

            val bitmapLeft = endX - loadingBitmap.width / 2f
            val bitmapTop = measuredHeight / 2f - loadingBitmap.height / 2f
            // The angle comes from wall-clock time modulo the 1100 ms period, eased by the
            // interpolator, so each turn speeds up and slows down rather than spinning at a
            // constant rate.
            val elapsed = (System.currentTimeMillis() - loadingStartTime) % loadingPeriod
            canvas.rotate(360 * interpolator.getInterpolation(elapsed.toFloat() / loadingPeriod),
                          endX,
                          measuredHeight / 2f)
            canvas.drawBitmap(loadingBitmap, bitmapLeft, bitmapTop, null)

            canvas.restore()

            // Schedules the next frame in 20 ms, which keeps the spinner running for as long as
            // loading stays true. The loop ends on the first draw after loading is cleared.
            postInvalidateDelayed(20)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Writes the private width field that all the layout math reads. The height spec is
        // ignored, and the view is always exactly as tall as the thumb plus vertical padding.
        width = MeasureSpec.getSize(widthMeasureSpec)
        height = paddingBottom + paddingTop + thumbEnabled.minimumHeight
        setMeasuredDimension(width, height)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Still returns true so the gesture is consumed and the parent does not receive it while
        // the bar is busy or disabled.
        if (loading || !isEnabled) {
            return true
        }

        if (noSlipCallback != null) {
            // When a no-slip callback is set, the stored preference for this device equals 6 and
            // waterType is 21, every touch goes to the callback and dragging is blocked.
            if (PreferenceStore.getInstance()
                            .getInt("deepSterilization_" + this.deviceId, 0) == 6 && this.waterType == 21
            ) {
                noSlipCallback?.onSlip()
                return true
            }
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Keeps a scrolling parent from taking the gesture while the thumb is being
                // dragged.
                parent.requestDisallowInterceptTouchEvent(true)
                dragging = true
                // Fires on every down and move event, not once per gesture, so listeners receive
                // repeated start calls during a drag.
                listener?.onTrackingStart(this@AwWindSeekBar)
                // Maps the x coordinate onto the thumb's travel, then clamps it. For example, x =
                // paddingLeft + thumbRadius gives 0, and anything left of that also becomes 0.
                dragFraction = (event.x - paddingLeft - thumbRadius) / getValidWidth()
                dragFraction = when {
                    dragFraction < 0 -> 0f
                    dragFraction > 1 -> 1f
                    else -> dragFraction
                }
                invalidate()
                listener?.onProgressChange(this, (dragFraction * 100).roundToInt(), true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)

                var finalFraction = dragFraction
                // outside CVT mode snap to the nearest of the eight levels
                if (!cvtMode) {
                    when {
                        // Each window is half a level wide, so every fraction in 0..1 matches one
                        // of the eight branches. For example, a drag at 0.2 is 0.057 from
                        // 0.142857, so it snaps to 0.142857 and ends as progress 14.
                        abs(dragFraction - 0f) <= 0.0714285f -> finalFraction = 0f
                        abs(dragFraction - 0.142857f) <= 0.0714285f -> finalFraction = 0.142857f
                        abs(dragFraction - 0.285714f) <= 0.0714285f -> finalFraction = 0.285714f
                        abs(dragFraction - 0.428571f) <= 0.0714285f -> finalFraction = 0.428571f
                        abs(dragFraction - 0.571428f) <= 0.0714285f -> finalFraction = 0.571428f
                        abs(dragFraction - 0.714285f) <= 0.0714285f -> finalFraction = 0.714285f
                        abs(dragFraction - 0.857142f) <= 0.0714285f -> finalFraction = 0.857142f
                        abs(dragFraction - 0.999999f) <= 0.0714285f -> finalFraction = 0.999999f
                    }
                }
                // Progress starts at the raw drag value; if snapping is needed, the animation
                // moves it to the snapped value and fires onTrackingStop at the end instead of
                // here.
                progress = (dragFraction * 100).roundToInt()
                // In CVT mode finalFraction stays equal to dragFraction, so the drag ends
                // immediately with no animation.
                if (finalFraction != dragFraction) {
                    animateTo(dragFraction, finalFraction)
                } else {
                    listener?.onTrackingStop(this@AwWindSeekBar)
                }

                dragging = false
                // Resetting the fraction means onDraw falls back to progress from this point on.
                dragFraction = 0f
                invalidate()
            }
        }

        return true
    }

    fun setDeviceId(deviceId: Long) {
        this.deviceId = deviceId
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        invalidate()
    }

    fun setLoading(loading: Boolean) {
        if (loading) {
            this.loading = true
            invalidate()
        } else {
            this.loading = false
        }
    }

    fun getProgress(): Int {
        // Outside CVT mode this divides by one seventh of 100 to recover the level. For example,
        // progress 14 gives 0.98, which rounds to 1, and 100 gives 7.
        return if (cvtMode) this.progress else (this.progress / 14.2857f).roundToInt()
    }

    fun setOnSeekBarChangeListener(listener: SeekBarListener) {
        this.listener = listener
    }

    fun setOnSeekBarNoSlip(callback: NoSlipCallback) {
        this.noSlipCallback = callback
    }

    fun setProgress(progress: Int) {
        // outside CVT mode the level is mapped onto the 0..100 scale
        this.progress = if (cvtMode) progress else (14.2857f * progress).roundToInt()
        when {
            this.progress < 0 -> this.progress = 0
            this.progress > 100 -> this.progress = 100
        }
        invalidate()
    }

    fun setWaterType(waterType: Int) {
        this.waterType = waterType
    }

    interface SeekBarListener {

        fun onProgressChange(seekBar: AwWindSeekBar, whichProgress: Int, fromUser: Boolean)

        fun onTrackingStop(seekBar: AwWindSeekBar)

        fun onTrackingStart(seekBar: AwWindSeekBar)

    }

    interface NoSlipCallback {

        fun onSlip()

    }
}
