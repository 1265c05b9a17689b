// Stand-in for the sticker view of activity_new_frame_it (library not identified, not served here): an
// AppCompatImageView showing the art, with addSticker(drawable) drawing the frame stretched over the whole view
// after the image. rotateIcon is the sticker drawable (the stand-in draws no rotate handle).
package com.stickerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class StickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    private var sticker: Drawable? = null

    val rotateIcon: Drawable?
        get() = sticker

    fun addSticker(drawable: Drawable?) {
        sticker = drawable?.constantState?.newDrawable(resources)?.mutate() ?: drawable
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        sticker?.let {
            it.setBounds(0, 0, width, height)
            it.draw(canvas)
        }
    }
}
