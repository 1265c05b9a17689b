/*
 * EditText subclass whose three constructors pass their arguments unchanged to EditText, so
 * layouts can inflate it by name.
 */
package com.app.arteills.uc

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

class UserEditText : EditText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
