/*
 * AppCompatTextView subclass whose three constructors pass their arguments unchanged to the
 * parent, so layouts can inflate it by name.
 */
package com.app.arteills.uc

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class UserTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
