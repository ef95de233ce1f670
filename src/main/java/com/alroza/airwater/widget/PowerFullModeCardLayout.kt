/*
 * Draws a three-segment mode selector with a rounded highlight behind the current segment and one
 * label centred in each third. A tap picks a segment from the x position where the finger lifts,
 * redraws, and calls mSelectedIndexChange only when the index actually changes. setSelectGroup
 * changes the highlight without invoking that callback, which lets code set the state without it
 * being reported as a user choice.
 */
package com.alroza.airwater.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.briroza.core.util.DensityUtils

class PowerFullModeCardLayout : View {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
            context,
            attrs,
            defStyle
    )

    /**
     * Invoked with the new index (0, 1 or 2) after a touch changes the selection.
     */
    var mSelectedIndexChange: ((selectedIndex: Int) -> Unit)? = null

    private var selectedIndex = 0
    private val paint = Paint()
    private val cornerRadius: Float
    private val trackRect = RectF()
    private val selectedRect = RectF()

    init {
        paint.color = Color.WHITE
        paint.textSize = DensityUtils.sp2px(context, 14f).toFloat()
        paint.textAlign = Paint.Align.CENTER

        cornerRadius = DensityUtils.dp2px(context, 8f).toFloat()
    }

    fun setSelectGroup(selectedGroup: Int) {
        // The index is not range-checked. Any value other than 0..2 places the highlight outside
        // the three segments.
        selectedIndex = selectedGroup
        invalidate()
    }

    private fun getValidWidth(): Int {
        return width - paddingRight - paddingLeft
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val startX = paddingLeft
        val startY = paddingTop

        val width = width - paddingLeft - paddingRight
        val height = height - paddingTop - paddingBottom
        val step = width / 3

        trackRect.top = startY.toFloat()
        trackRect.left = startX.toFloat()
        trackRect.bottom = startY.toFloat() + height
        trackRect.right = startX.toFloat() + width
        paint.color = 0xFF14181E.toInt()
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint)

        // Integer division positions the highlight, while its width below uses float division.
        // With a valid width of 301, for example, segment 1 starts at 100 px but is 100.33 px
        // wide.
        val selectedStartX = paddingLeft + getValidWidth() / 3 * selectedIndex
        selectedRect.top = startY.toFloat()
        selectedRect.left = selectedStartX.toFloat()
        selectedRect.bottom = startY.toFloat() + height
        selectedRect.right = selectedRect.left + getValidWidth() / 3f
        paint.color = 0xFF363C4B.toInt()
        canvas.drawRoundRect(selectedRect, cornerRadius, cornerRadius, paint)

        // Places the baseline below the view's vertical centre by the font's bottom metric, which
        // roughly centres the glyphs vertically.
        val baseline = this.height / 2f + paint.fontMetrics.bottom
        paint.color = Color.WHITE
        // standard text
        canvas.drawText("标准", startX + width / 3f / 2f, baseline, paint)
        // rage text
        canvas.drawText("狂暴", this.width / 2f, baseline, paint)
        // rage plus text
        canvas.drawText("狂暴+", startX + width / 6f * 5, baseline, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Claims the gesture so a scrolling parent cannot intercept it before the finger
                // lifts.
                parent.requestDisallowInterceptTouchEvent(true);
                return true
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false);

                val oldIndex = selectedIndex
                val eventX = event.x
                val unselectedWidth = width - paddingLeft - paddingRight
                // Thirds use integer division. A lift inside the padding or beyond the padded
                // width matches no branch, so selectedIndex stays unchanged and no callback fires.
                if (eventX >= paddingLeft && eventX < paddingLeft + unselectedWidth / 3) {
                    selectedIndex = 0
                } else if (eventX >= paddingLeft + unselectedWidth / 3 && eventX <= paddingLeft + unselectedWidth / 3 * 2) {
                    selectedIndex = 1
                } else if (eventX > paddingLeft + unselectedWidth / 3 * 2 && eventX <= paddingLeft + unselectedWidth) {
                    selectedIndex = 2
                }
                invalidate()
                if (oldIndex != selectedIndex) {
                    mSelectedIndexChange?.invoke(selectedIndex)
                }
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                // The clamped x is not used to change the selection. Movement only keeps the
                // gesture consumed, and the choice is made at lift.
                var eventX = event.x
                when {
                    eventX < paddingLeft -> eventX = paddingLeft.toFloat()
                    eventX > width - paddingRight -> eventX =
                            (width - paddingRight).toFloat()
                }
                return true
            }
        }
        return true
    }

}
