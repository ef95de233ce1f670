/*
 * Maps time through two sine arcs: 0 gives 0, 0.5 gives 0.5 and 1 gives 1, slowing around the
 * midpoint.
 */
package com.alroza.xinfeng.ui.detail

import android.animation.TimeInterpolator
import kotlin.math.PI
import kotlin.math.sin

internal object SineInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        val factor = input.toDouble()
        return (if (factor <= 0.5) sin(PI * factor) else 2 - sin(
            PI * factor
        )).toFloat() / 2
    }
}
