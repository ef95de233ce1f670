/*
 * Draws a horizontal 0 to 100 slider: a rounded grey track, a white fill up to the thumb, a thumb
 * drawable that switches with the enabled state, and an optional rotating loading bitmap centred
 * on the thumb. Touch events turn the finger x into a clamped fraction held in mDragFraction while
 * mDragging is set. onDraw places the thumb from that fraction during a drag and from mProgress
 * otherwise. On release the fraction is written into mProgress. While loading or disabled, touches
 * are swallowed without effect. Pixel positions rest on mWidth, so they only hold after onMeasure
 * has run.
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
import kotlin.math.roundToInt

class C6WindSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val mProgressColor: Int
    private val mTrackColor: Int
    /**
     * Replaced in init by 6 dp in pixels, so onDraw never sees the 240 default.
     */
    private var mTrackHeight: Int = 240
    private val mThumbEnabled: Drawable
    private val mThumbDisabled: Drawable
    private val mLoadingBitmap: Bitmap
    /**
     * Half the thumb height; both track ends and every thumb x are shifted this far inward from
     * the padding.
     */
    private var mThumbInset: Float
    /**
     * Milliseconds for one full spinner turn in onDraw.
     */
    private val mLoadingDuration: Long
    private val mTrackRect: RectF = RectF()
    private val mScaleRect: RectF = RectF()
    /**
     * onDraw subtracts this from the clock to get the spinner's elapsed time; it stays 0 in this
     * class, so the phase follows wall-clock time.
     */
    private var mLoadingStartTime: Long = 0
    private var mOnSeekBarChangeListener: OnSeekBarChangeListener? = null
    private val mInterpolator: AccelerateDecelerateInterpolator
    /**
     * True from a DOWN or MOVE until the following UP or CANCEL; while set, onDraw uses
     * mDragFraction instead of mProgress.
     */
    private var mDragging: Boolean = false
    /**
     * Finger position as a fraction of validWidth, clamped to 0..1 and reset to 0 after each
     * release.
     */
    private var mDragFraction: Float = 0f
    private val mPaint: Paint
    private var mWidth: Int = 0
    private var mHeight: Int = 0

    private var mProgress: Int = 0
    /**
     * Setting clamps to 0..100 and redraws but calls no listener; 130 is stored as 100 and -5 as
     * 0.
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

    /**
     * While true, onDraw keeps scheduling redraws and touches are ignored.
     */
    var mIsLoading: Boolean = false

    var mIsCVT: Boolean = false
    var mIsShowScale: Boolean = false

    /**
     * Pixels the thumb centre can travel. A view 400 px wide with no padding and a 40 px thumb
     * gives 360.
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
        Color.parseColor("#FF35373C")
        DensityUtils.dp2px(context, 3f)
        mTrackHeight = DensityUtils.dp2px(context, 6f)
        mThumbEnabled = resources.getDrawable(R.mipmap.wind_seek_thumb_enabled)
        mThumbEnabled.setBounds(0, 0, mThumbEnabled.minimumWidth, mThumbEnabled.minimumHeight)
        mThumbDisabled = resources.getDrawable(R.mipmap.wind_seek_thumb_disabled)
        // Sized like the enabled thumb so both draw in the same box.
        mThumbDisabled.setBounds(0, 0, mThumbEnabled.minimumWidth, mThumbEnabled.minimumHeight)
        mLoadingBitmap = BitmapFactory.decodeResource(resources, R.mipmap.wind_seek_loading)
        mThumbInset = mThumbEnabled.minimumHeight / 2f
        mInterpolator = AccelerateDecelerateInterpolator()
    }

    /**
     * Clearing needs no invalidate: while loading, onDraw has already queued a redraw within 20
     * ms, and that pass sees the flag off and stops the loop.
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

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val top = paddingTop
        mPaint.color = mTrackColor
        mTrackRect.set((paddingLeft + mThumbInset)
                , measuredHeight / 2.0f - mTrackHeight / 2f
                , (measuredWidth - paddingRight - mThumbInset)
                , measuredHeight / 2.0f + mTrackHeight / 2f)
        canvas.drawRoundRect(mTrackRect, mTrackHeight / 2f, mTrackHeight / 2f, mPaint)
        // Thumb centre is paddingLeft + fraction × validWidth + mThumbInset. With padding 0,
        // validWidth 360, inset 20 and progress 25, x = 0 + 90 + 20 = 110.
        val x: Float
        if (mDragging) {
            x = paddingLeft + mDragFraction * validWidth + mThumbInset
        } else {
            x = paddingLeft + mProgress / 100.0f * validWidth + mThumbInset
        }
        // 绘制进度
        mPaint.color = mProgressColor
        // Reuses mTrackRect for the filled part, which ends at the thumb centre.
        mTrackRect.set((paddingLeft + mThumbInset)
                , measuredHeight / 2.0f - mTrackHeight / 2f
                , x
                , measuredHeight / 2.0f + mTrackHeight / 2f)
        canvas.drawRoundRect(mTrackRect, mTrackHeight / 2f, mTrackHeight / 2f, mPaint)

        canvas.save()
        // Moves the origin so the thumb's centre lands on x and the view's vertical middle.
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
            val top1 = measuredHeight / 2.0f - mLoadingBitmap.height / 2f
            // The elapsed time modulo the duration, eased, gives the angle. A remainder of 550 ms
            // is fraction 0.5, which eases to 0.5 and rotates 180 degrees about the thumb centre.
            val l = System.currentTimeMillis() - mLoadingStartTime
            val i = (l % mLoadingDuration).toFloat()
            canvas.rotate(360 * mInterpolator.getInterpolation(i / mLoadingDuration), x, measuredHeight / 2.0f)
            canvas.drawBitmap(mLoadingBitmap, left, top1, null)
            canvas.restore()
            // Keeps the spinner animating about every 20 ms for as long as mIsLoading stays true.
            postInvalidateDelayed(20)
        }
    }

    /**
     * Width is the spec size in any mode. Height ignores its spec and is always the thumb height
     * plus vertical padding.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        mHeight = paddingBottom + paddingTop + mThumbEnabled.minimumHeight
        setMeasuredDimension(mWidth, mHeight)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true consumes the gesture, so nothing beneath receives it.
        if (mIsLoading || !isEnabled) return true
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            // Stops scrolling parents from taking over the drag.
            parent.requestDisallowInterceptTouchEvent(true)
            mDragging = true
            // Fires on every DOWN and MOVE, not once per gesture.
            mOnSeekBarChangeListener?.onStartTrackingTouch(this)
            // With padding 0, inset 20 and validWidth 360, a touch at x 110 gives 90 / 360 = 0.25,
            // reported as 25. Touches outside the track clamp to 0 or 1.
            var d = (event.x - paddingLeft - mThumbInset) / validWidth
            if (d < 0) d = 0f
            if (d > 1) d = 1f
            mDragFraction = d
            invalidate()
            mOnSeekBarChangeListener?.onProgressChanged(this, (mDragFraction * 100).roundToInt(), true)
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            parent.requestDisallowInterceptTouchEvent(false)
            // Commits the released position before the drag state is reset.
            mProgress = (mDragFraction * 100).roundToInt()
            if (mDragFraction != mDragFraction) {
                animateProgress(mDragFraction, mDragFraction)
            } else {
                // 如果进度是一样的则补发一次回调
                mOnSeekBarChangeListener?.onStopTrackingTouch(this)
            }
            // onDraw now falls back to mProgress, which holds the released value.
            mDragging = false
            mDragFraction = 0f
            invalidate()
        }
        return true
    }

    /**
     * Moves progress from start to end over 100 ms. Each step is reported as user-driven, and
     * onStopTrackingTouch is sent only when the animation ends.
     */
    private fun animateProgress(start: Float, end: Float) {
        val valueAnimator = ValueAnimator.ofFloat(start, end)
        valueAnimator.duration = 100
        valueAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            mProgress = (value * 100).roundToInt()
            invalidate()
            mOnSeekBarChangeListener?.onProgressChanged(this@C6WindSeekBar, mProgress, true)
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Rests progress on exactly end × 100 rounded, then reports the stop.
                mProgress = (end * 100).roundToInt()
                invalidate()
                mOnSeekBarChangeListener?.onStopTrackingTouch(this@C6WindSeekBar)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        valueAnimator.start()
    }

    /**
     * Redraws so the thumb swaps drawables at once.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        invalidate()
    }

    /**
     * Progress values passed here are 0..100, and this view always passes fromUser as true.
     */
    interface OnSeekBarChangeListener {
        fun onStartTrackingTouch(c6WindSeekBar: C6WindSeekBar)
        fun onStopTrackingTouch(c6WindSeekBar: C6WindSeekBar)
        fun onProgressChanged(c6WindSeekBar: C6WindSeekBar, progress: Int, fromUser: Boolean)
    }
}
