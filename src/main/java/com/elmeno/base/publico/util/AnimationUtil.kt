/*
 * Builds ready-made Android view animations that slide a view along one axis or scale it along one
 * axis. The In and Out presets delegate to the four builder methods below and differ only in the
 * numbers they pass. Translate presets move the view by one whole parent width or height, between
 * offscreen and its resting place. Scale presets grow or shrink one axis around a pivot on an
 * edge.
 */
package com.elmeno.base.publico.util

import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

object AnimationUtil {
    /**
     * Duration in milliseconds. It is an Int, so each builder converts it to Long for
     * Animation.duration.
     */
    const val DEFAULT_TIME = 500

    /**
     * Offsets are fractions of the view's own size, so fromX = -1f starts one full view width to
     * the left. The duration is always DEFAULT_TIME.
     */
    fun createTranslateAnimation(fromX: Float, toX: Float, fromY: Float, toY: Float): Animation {
        return TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            fromX,
            Animation.RELATIVE_TO_SELF,
            toX,
            Animation.RELATIVE_TO_SELF,
            fromY,
            Animation.RELATIVE_TO_SELF,
            toY,
        ).apply { duration = DEFAULT_TIME.toLong() }
    }

    /**
     * Scale factors use 1f for natural size. Pivots are fractions of the view's own size, so 0f
     * anchors the left or top edge and 0.5f anchors the centre.
     */
    fun createScaleAnimation(
        fromX: Float,
        toX: Float,
        fromY: Float,
        toY: Float,
        pivotXValue: Float,
        pivotYValue: Float,
    ): Animation {
        return ScaleAnimation(
            fromX,
            toX,
            fromY,
            toY,
            Animation.RELATIVE_TO_SELF,
            pivotXValue,
            Animation.RELATIVE_TO_SELF,
            pivotYValue,
        ).apply { duration = DEFAULT_TIME.toLong() }
    }

    /**
     * Moves the view only vertically. start and end are fractions of the parent's height, so -1f
     * to 0f slides in from one parent height above.
     */
    fun getTranslateVerticalAnimation(
        start: Float,
        end: Float,
        durationMillis: Int,
    ): Animation {
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT,
            0f,
            Animation.RELATIVE_TO_PARENT,
            0f,
            Animation.RELATIVE_TO_PARENT,
            start,
            Animation.RELATIVE_TO_PARENT,
            end,
        )
        translateAnimation.duration = durationMillis.toLong()
        return translateAnimation
    }

    // Offsets are fractions of the parent's width
    fun getHorizontalAnimation(
        start: Float,
        end: Float,
        durationMillis: Int,
    ): Animation {
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT,
            start,
            Animation.RELATIVE_TO_PARENT,
            end,
            Animation.RELATIVE_TO_PARENT,
            0f,
            Animation.RELATIVE_TO_PARENT,
            0f,
        )
        translateAnimation.duration = durationMillis.toLong()
        return translateAnimation
    }

    /**
     * Every entry preset ends at rest: translates end at offset 0f and scales end at factor 1f. In
     * each translate name, "From" is the edge the view enters from.
     */
    object In {
        fun TranslateFromTop(time: Int = DEFAULT_TIME): Animation {
            return getTranslateVerticalAnimation(-1f, 0f, time)
        }

        fun TranslateFromBottom(time: Int = DEFAULT_TIME): Animation {
            return getTranslateVerticalAnimation(1f, 0f, time)
        }

        fun TranslateFromLeft(time: Int = DEFAULT_TIME): Animation {
            return getHorizontalAnimation(-1f, 0f, time)
        }

        fun TranslateFromRight(time: Int = DEFAULT_TIME): Animation {
            return getHorizontalAnimation(1f, 0f, time)
        }

        /**
         * Scale presets take no time argument, so they always run for DEFAULT_TIME. Here the width
         * grows from 0 to 1 while the left edge (pivot 0f, 0.5f) stays fixed.
         */
        fun ScaleInFormLeft(): Animation {
            return createScaleAnimation(0f, 1f, 1f, 1f, 0f, 0.5f)
        }

        fun ScaleInFormTop(): Animation {
            return createScaleAnimation(1f, 1f, 0f, 1f, 0.5f, 0f)
        }

        fun ScaleInFormRight(): Animation {
            return createScaleAnimation(0f, 1f, 1f, 1f, 1f, 0.5f)
        }

        fun ScaleInFormBottom(): Animation {
            return createScaleAnimation(1f, 1f, 0f, 1f, 0.5f, 1f)
        }
    }

    /**
     * Exit presets mirror In: they start at rest and end offscreen or at zero size. For example,
     * TranslateFromTop goes from 0f to -1f, so the view leaves upward through the edge it names.
     */
    object Out {
        fun TranslateFromTop(time: Int = DEFAULT_TIME): Animation {
            return getTranslateVerticalAnimation(0f, -1f, time)
        }

        fun TranslateFromBottom(time: Int = DEFAULT_TIME): Animation {
            return getTranslateVerticalAnimation(0f, 1f, time)
        }

        fun TranslateFromLeft(time: Int = DEFAULT_TIME): Animation {
            return getHorizontalAnimation(0f, -1f, time)
        }

        fun TranslateFromRight(time: Int = DEFAULT_TIME): Animation {
            return getHorizontalAnimation(0f, 1f, time)
        }

        fun ScaleOutFormLeft(): Animation {
            return createScaleAnimation(1f, 0f, 1f, 1f, 0f, 0.5f)
        }

        fun ScaleOutFormTop(): Animation {
            return createScaleAnimation(1f, 1f, 1f, 0f, 0.5f, 0f)
        }

        /**
         * The width shrinks to zero toward the fixed right edge (pivot 1f).
         */
        fun ScaleOutFormRight(): Animation {
            return createScaleAnimation(1f, 0f, 1f, 1f, 1f, 0.5f)
        }

        fun ScaleOutFormBottom(): Animation {
            return createScaleAnimation(1f, 1f, 1f, 0f, 0.5f, 1f)
        }
    }
}
