/*
 * Base activity whose creation initializes Firebase, sends a Sentry test message, requests the
 * device token and clears the "is_notify" preference. Each resume clears that preference again.
 * Subclasses call the two window helpers to draw content under the status bar. One helper leaves
 * the bar transparent; the other makes it white.
 */
package com.app.arteills.utils

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.app.mia.utils.Utils
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import io.sentry.Sentry

open class UtilityActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context1 = this

        FirebaseApp.initializeApp(context1)

        Sentry.captureMessage("testing SDK setup")

        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        // The token arrives asynchronously and is written to Pref only in the success listener, so
        // the stored value can lag behind onCreate.
        firebaseInstanceId.getInstanceId().addOnSuccessListener { instanceIdResult ->
            val token: String = instanceIdResult.token
            Pref.setValue(applicationContext, Constants.PREF_DEVICE_TOKEN, token)
            println("token:- $token")
        }

        // Reset on both create and resume, so the flag reads false whenever an activity of this
        // type is in the foreground.
        Pref.setValue(context1,"is_notify", false)
    }


   override fun onResume() {
       super.onResume()
       Pref.setValue(this, "is_notify", false)
    }

    fun setWindowTansparent()
    {
        // Only on API 19–20 is the translucent status flag set, since statusBarColor does not
        // exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Utils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true)

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // These layout flags let the content extend under the status bar while keeping insets
            // stable.
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag is cleared first so that the colour assigned next is the one
            // drawn.
            Utils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
            window.statusBarColor = Color.TRANSPARENT
        }
    }
    fun setWindowWhite()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Utils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true)

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
            window.statusBarColor = Color.WHITE
            // This assignment replaces the layout flags set above, so on API 21 and later only the
            // light status bar flag remains, giving dark icons on white.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
