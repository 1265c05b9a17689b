/*
 * Measures the on-screen keyboard's height from global layout changes of the activity's window.
 * Call init to register as the layout listener, then setHeightListener; both return this so they
 * can be chained.
 */
package com.app.arteills.utils

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

class HeightProvider(private val activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {
    private var listener: HeightListener? = null
    private var heightMax = 0
    private var keyboardHeight = 0

    fun init(): HeightProvider {
        activity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(this)
        return this
    }

    fun setHeightListener(listener: HeightListener): HeightProvider {
        this.listener = listener
        return this
    }

    /**
     * heightMax keeps the largest visible bottom seen so far. The covered height is the drop below
     * it: with heightMax 2000 and rect.bottom 1200, the height is 800. The listener is called only
     * when this value changes, so repeated layouts at the same height stay silent.
     */
    override fun onGlobalLayout() {
        val rect = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(rect)
        if (rect.bottom > heightMax) {
            heightMax = rect.bottom
        }
        val height = heightMax - rect.bottom
        if (height != keyboardHeight) {
            keyboardHeight = height
            listener?.onHeightChanged(height)
        }
    }

    interface HeightListener {
        fun onHeightChanged(height: Int)
    }
}
