/*
 * Replacement for com.xw.repo.BubbleSeekBar, which no registry here serves: a seek bar from 0 to
 * 100 on the platform's SeekBar that reports its moves and its release to
 * onProgressChangedListener.
 */
package com.xw.repo

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import kotlin.math.roundToInt

class BubbleSeekBar(context: Context, attrs: AttributeSet? = null) : SeekBar(context, attrs) {

    var onProgressChangedListener: OnProgressChangedListener? = null

    init {
        // The range is fixed at 0 to 100 and no layout attribute changes it, unlike the library's
        // configurable min and max; progressFloat here always carries a whole number.
        max = 100
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                onProgressChangedListener?.onProgressChanged(this@BubbleSeekBar, progress, progress.toFloat(), fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                onProgressChangedListener?.run {
                    getProgressOnActionUp(this@BubbleSeekBar, progress, progress.toFloat())
                    getProgressOnFinally(this@BubbleSeekBar, progress, progress.toFloat(), true)
                }
            }
        })
    }

    fun setProgress(progress: Float) {
        setProgress(progress.roundToInt())
    }

    interface OnProgressChangedListener {
        fun onProgressChanged(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean)

        fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float)

        fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean)
    }
}
