/*
 * Stateless helpers shared by the app's screens for dialogs and window flags, input and network
 * checks, rendering views to bitmaps, and reading the server's UTC timestamps, which end in
 * milliseconds and a literal Z. Each date helper builds its own SimpleDateFormat instead of
 * sharing one.
 */
package com.app.mia.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.util.Patterns
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import com.app.arteills.R
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.JsonParseException
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class Utils {
    companion object {

        /**
         * Glide requests that use these options show the profile drawable while loading and on
         * error, and cache both source and resized images on disk.
         */
        val glideImageOptions: RequestOptions = RequestOptions()
            .placeholder(R.drawable.profile)
            .error(R.drawable.profile)
            .diskCacheStrategy(DiskCacheStrategy.ALL)

        /**
         * Shows a spinner-only dialog with no title right away and returns it. Back and outside
         * touches cannot cancel it, so the caller must dismiss it.
         */
        fun fcreateDialog(context: Context): Dialog {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(ProgressBar(context))
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCancelable(false)
            dialog.show()
            return dialog
        }

        fun isNetworkConnected(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        }

        fun isValidEmail(email: String): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }

        fun getTimezone(): String {
            return TimeZone.getDefault().id
        }

        /**
         * Sets or clears only the given bits and keeps the rest. For example, flags 0b0110 with
         * bits 0b0010 become 0b0100 when turned off and stay 0b0110 when turned on.
         */
        fun setWindowFlag(activity: Activity, bits: Int, on: Boolean) {
            val window = activity.window
            val params = window.attributes
            if (on) {
                params.flags = params.flags or bits
            } else {
                params.flags = params.flags and bits.inv()
            }
            window.attributes = params
        }

        /**
         * Disables the view for one second, so taps during that time do nothing.
         */
        fun avoidDoubleClicks(view: View) {
            view.isEnabled = false
            view.postDelayed({ view.isEnabled = true }, 1000)
        }

        /**
         * Measures with UNSPECIFIED so the view takes its own preferred size, then lays it out at
         * the origin before drawing. A measured size of zero makes createBitmap throw.
         */
        fun loadBitmapFromView(view: View): Bitmap {
            view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            return bitmap
        }

        /**
         * Reads the timestamp as UTC whatever the device zone is and returns epoch milliseconds; a
         * string in any other shape throws ParseException.
         */
        fun getLongTime(date: String): Long {
            val sourceFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
            sourceFormat.timeZone = TimeZone.getTimeZone("UTC")
            return sourceFormat.parse(date)!!.time
        }

        /**
         * Keeps only the local calendar day of the UTC instant and returns that day's local
         * midnight. For example, 23:30 UTC in a zone five hours ahead gives the next day.
         */
        fun getLocalDateFromString(date: String): Date {
            val sourceFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
            sourceFormat.timeZone = TimeZone.getTimeZone("UTC")
            val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            dayFormat.timeZone = TimeZone.getDefault()
            return dayFormat.parse(dayFormat.format(sourceFormat.parse(date)!!))!!
        }
    }
}

/** An error answer's body read as the given model, or null when it is empty or not the server's JSON. */
fun <T> Gson.fromErrorBody(response: Response<*>, type: Class<T>): T? =
    try { fromJson(response.errorBody()?.string(), type) } catch (e: JsonParseException) { null }
