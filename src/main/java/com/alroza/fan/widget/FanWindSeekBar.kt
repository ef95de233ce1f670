/*
 * Draws the same kind of 0 to 100 slider, with a rounded track, white fill, thumb and optional
 * spinning loading bitmap, and adds evenly spaced scale marks that a released drag snaps to. The
 * count set through setScaleCount splits the travel into count + 1 equal steps. onDraw marks each
 * inner step, and onTouchEvent picks the nearest step on release. If the snapped value differs
 * from the release point, animateProgress glides mProgress there over 100 ms and reports the stop
 * at the end; otherwise the stop is reported at once. When disabled, the track and fill turn
 * translucent white and touches are ignored, as they are while loading.
 */
package com.alroza.fan.widget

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
import com.briroza.core.util.DensityUtils
import kotlin.math.abs
import kotlin.math.roundToInt

class FanWindSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val mProgressColor: Int
    private val mTrackColor: Int
    private var mTrackHeight: Int = 240
    private val mThumbEnabled: Drawable
    private val mThumbDisabled: Drawable
    private val mLoadingBitmap: Bitmap
    private var mThumbInset: Float
    /**
     * Colour and 3 dp pixel width of each scale mark.
     */
    private val mScaleColor: Int
    private val mScaleWidth: Float
    private val mLoadingDuration: Long
    private val mTrackRect: RectF = RectF()
    private val mScaleRect: RectF = RectF()
    private var mLoadingStartTime: Long = 0
    private var mOnSeekBarChangeListener: OnSeekBarChangeListener? = null
    private val mInterpolator: AccelerateDecelerateInterpolator
    private var mDragging: Boolean = false
    private var mDragFraction: Float = 0f
    private val mPaint: Paint
    private var mWidth: Int = 0
    private var mHeight: Int = 0
    /**
     * Number of inner marks; 0 turns off both marks and snapping.
     */
    private var mScaleCount: Int = 0

    private var mProgress: Int = 0
    /**
     * Clamped to 0..100 and redrawn, with no listener call.
     */
    var progress: Int
        get() = mProgress
        set(progress) {
            mProgress = progress
            if (progress < 0) {
                mProgress = 0
            } else if (progress > 100) {
                mProgress = 100
            }
            invalidate()
        }

    var mIsLoading: Boolean = false

    /**
     * Gates only the drawing of marks; snapping on release depends on mScaleCount alone.
     */
    var mIsShowScale: Boolean = true

    /**
     * Thumb centre travel: the measured width less horizontal padding and thumb width.
     */
    private val validWidth: Int
        get() = mWidth - paddingRight - paddingLeft - mThumbEnabled.minimumWidth

    init {
        mLoadingDuration = 1100
        mPaint = Paint()
        mProgressColor = Color.WHITE
        mPaint.color = mProgressColor
        mPaint.isAntiAlias = true
        mTrackColor = Color.parseColor("#FF484A51")
        mScaleColor = Color.parseColor("#FF35373C")
        mScaleWidth = DensityUtils.dp2px(context, 3f).toFloat()
        mTrackHeight = DensityUtils.dp2px(context, 6f)
        mThumbEnabled = resources.getDrawable(R.mipmap.wind_seek_thumb_enabled)
        mThumbEnabled.setBounds(0, 0, mThumbEnabled.minimumWidth, mThumbEnabled.minimumHeight)
        mThumbDisabled = resources.getDrawable(R.mipmap.wind_seek_thumb_disabled)
        mThumbDisabled.setBounds(0, 0, mThumbEnabled.minimumWidth, mThumbEnabled.minimumHeight)
        mLoadingBitmap = BitmapFactory.decodeResource(resources, R.mipmap.wind_seek_loading)
        mThumbInset = mThumbEnabled.minimumHeight / 2f
        mInterpolator = AccelerateDecelerateInterpolator()
        mScaleCount = 0
    }

    /**
     * No invalidate is needed when clearing: the redraw queued while loading runs, sees the flag
     * off and schedules no more.
     */
    fun setLoading(loading: Boolean) {
        if (loading) {
            mIsLoading = true
            invalidate()
        } else {
            mIsLoading = false
        }
    }

    fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener) {
        mOnSeekBarChangeListener = listener
    }

    /**
     * Does not redraw; the marks change on the next draw.
     */
    fun setScaleCount(count: Int) {
        mScaleCount = count
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A disabled view draws the track in translucent white instead of the track colour.
        if (isEnabled) {
            mPaint.color = mTrackColor
        } else {
            mPaint.color = Color.parseColor("#19FFFFFF")
        }
        mTrackRect.set((paddingLeft + mThumbInset)
                , measuredHeight / 2.0f - mTrackHeight / 2f
                , (measuredWidth - paddingRight - mThumbInset)
                , measuredHeight / 2.0f + mTrackHeight / 2f)
        canvas.drawRoundRect(mTrackRect, mTrackHeight / 2f, mTrackHeight / 2f, mPaint)

        // 绘制刻度
        if (mIsShowScale && mScaleCount > 0) {
            mPaint.color = mScaleColor
            // Integer spacing between marks. With validWidth 360 and 3 marks it is 360 / 4 = 90,
            // so marks sit 90, 180 and 270 px past the track start; any remainder is dropped.
            val mScaleMargin = validWidth / (mScaleCount + 1)
            for (i in 1..mScaleCount) {
                mScaleRect.set((paddingLeft + mThumbInset) + (i * mScaleMargin) - mScaleWidth / 2
                        , measuredHeight / 2.0f - mTrackHeight / 2f
                        , (paddingLeft + mThumbInset) + (i * mScaleMargin) + mScaleWidth / 2
                        , measuredHeight / 2.0f + mTrackHeight / 2f)
                canvas.drawRect(mScaleRect, mPaint)
            }
        }

        // During a drag the thumb follows the raw finger fraction; snapping happens only on
        // release.
        val x: Float
        if (mDragging) {
            x = paddingLeft + mDragFraction * validWidth + mThumbInset
        } else {
            x = paddingLeft + mProgress / 100.0f * validWidth + mThumbInset
        }
        // 绘制进度
        if (isEnabled) {
            mPaint.color = mProgressColor
        } else {
            mPaint.color = Color.parseColor("#19FFFFFF")
        }
        mTrackRect.set((paddingLeft + mThumbInset)
                , measuredHeight / 2.0f - mTrackHeight / 2f
                , x
                , measuredHeight / 2.0f + mTrackHeight / 2f)
        canvas.drawRoundRect(mTrackRect, mTrackHeight / 2f, mTrackHeight / 2f, mPaint)

        canvas.save()
        // Centres the thumb on x and the view's vertical middle.
        canvas.translate(x - mThumbEnabled.minimumWidth / 2f, measuredHeight / 2.0f - mThumbEnabled.minimumHeight / 2f)
        if (isEnabled) {
            mThumbEnabled.draw(canvas)
        } else {
            mThumbDisabled.draw(canvas)
        }
        canvas.restore()

        // 绘制loadingBitmap
        if (mIsLoading) {
            canvas.save()
            val left = x - mLoadingBitmap.width / 2f
            val top = measuredHeight / 2.0f - mLoadingBitmap.height / 2f
            // One eased turn per 1100 ms: the elapsed remainder over the duration goes through the
            // ease-in-out curve and is scaled to 360 degrees.
            val l = System.currentTimeMillis() - mLoadingStartTime
            val i = (l % mLoadingDuration).toFloat()
            canvas.rotate(360 * mInterpolator.getInterpolation(i / mLoadingDuration), x, measuredHeight / 2.0f)
            canvas.drawBitmap(mLoadingBitmap, left, top, null)
            canvas.restore()
            // Redrawing every 20 ms while loading is what animates the spinner.
            postInvalidateDelayed(20)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        // Height is fixed by the thumb and padding whatever the spec says.
        mHeight = paddingBottom + paddingTop + mThumbEnabled.minimumHeight
        setMeasuredDimension(mWidth, mHeight)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // While loading or disabled, the gesture is consumed but does nothing.
        if (mIsLoading || !isEnabled) return true
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            parent.requestDisallowInterceptTouchEvent(true)
            mDragging = true
            mOnSeekBarChangeListener?.onStartTrackingTouch(this)
            // Clamped finger fraction. onStartTrackingTouch and onProgressChanged both fire on
            // every DOWN and MOVE.
            var d = (event.x - paddingLeft - mThumbInset) / validWidth
            if (d < 0) d = 0f
            if (d > 1) d = 1f
            mDragFraction = d
            invalidate()
            mOnSeekBarChangeListener?.onProgressChanged(this, (mDragFraction * 100).roundToInt(), true)
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            parent.requestDisallowInterceptTouchEvent(false)
            // Starts from the raw release point and is replaced below if a step is within half a
            // step.
            var dragFraction = mDragFraction
            // 计算出最近的收缩进度
            if (mScaleCount > 0) {
                // Steps run from 0 to 1 in 1/(count + 1) increments, and the first step within
                // half a step wins. With 3 marks the step is 0.25, so a release at 0.6 is 0.1 from
                // 0.5 and snaps there. A release at exactly 0.625 goes to the lower step because
                // the loop breaks on the first match.
                val mDragFractionStep = 1.0f / (mScaleCount + 1)
                for (i in 0..mScaleCount + 1) {
                    val newP = mDragFractionStep * i
                    if (abs(mDragFraction - newP) <= mDragFractionStep / 2) {
                        dragFraction = newP
                        break
                    }
                }
            }
            // Progress first takes the unsnapped value, which is where the glide starts. A release
            // at 0.6 animates 60 to 50.
            mProgress = (mDragFraction * 100).roundToInt()
            // The values are equal when the release landed on a step or when there are no marks.
            if (dragFraction != mDragFraction) {
                animateProgress(mDragFraction, dragFraction)
            } else {
                // 如果进度是一样的则补发一次回调
                mOnSeekBarChangeListener?.onStopTrackingTouch(this)
            }
            mDragging = false
            // Drag state is cleared, and the animation then drives mProgress.
            mDragFraction = 0f
            invalidate()
        }
        return true
    }

    /**
     * Each frame rounds the animated fraction to 0..100 progress, redraws and reports it as
     * user-driven.
     */
    private fun animateProgress(start: Float, end: Float) {
        val valueAnimator = ValueAnimator.ofFloat(start, end)
        valueAnimator.duration = 100
        valueAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            mProgress = (value * 100).roundToInt()
            invalidate()
            mOnSeekBarChangeListener?.onProgressChanged(this@FanWindSeekBar, mProgress, true)
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Pins progress to the snapped step, and only then tells the listener tracking
                // stopped.
                mProgress = (end * 100).roundToInt()
                invalidate()
                mOnSeekBarChangeListener?.onStopTrackingTouch(this@FanWindSeekBar)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        valueAnimator.start()
    }

    /**
     * Redraws to swap the thumb drawable and the track colours.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        invalidate()
    }

    /**
     * Progress values are 0..100, and this view always passes fromUser as true.
     */
    interface OnSeekBarChangeListener {
        fun onStartTrackingTouch(fanWindSeekBar: FanWindSeekBar)
        fun onStopTrackingTouch(fanWindSeekBar: FanWindSeekBar)
        fun onProgressChanged(fanWindSeekBar: FanWindSeekBar, progress: Int, fromUser: Boolean)
    }
}
