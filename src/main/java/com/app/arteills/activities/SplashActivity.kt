/*
 * Starting screen that stores the Firebase device token and chooses where to go next. onCreate
 * logs the signing-certificate hash and requests the instance ID asynchronously, so the token may
 * be saved after navigation has started. Launches whose extras carry "from" skip the wait and open
 * MainActivity right away. Otherwise a 2000 ms post calls setIntent, which waits another
 * SPLASH_TIME_OUT (3000 ms). After about 5 s in all it opens MainActivity or LoginActivity,
 * depending on whether a user id is stored.
 */
package com.app.arteills.activities

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log

import com.app.arteills.utils.Constants
import com.app.arteills.utils.Pref
import com.app.arteills.utils.UtilityActivity
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import java.security.MessageDigest

class SplashActivity : UtilityActivity() {
    private var handler: Handler? = null
    /**
     * Delay used only by setIntent. It adds to the 2000 ms post in onCreate.
     */
    private var SPLASH_TIME_OUT: Long = 3000
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWindowTansparent()
        generateSSHKey(this)

        val instance = FirebaseInstanceId.getInstance()
        instance.getInstanceId()
            .addOnCompleteListener { task: Task<InstanceIdResult?> ->
                if (!task.isSuccessful) {
                    Log.w(
                        TAG,
                        "getInstanceId failed",
                        task.exception
                    )
                    // A failed lookup stores nothing, so PREF_DEVICE_TOKEN keeps any earlier
                    // value.
                    return@addOnCompleteListener
                }


                val result = task.result
                val token = result?.token
                Pref.setValue(this@SplashActivity, Constants.PREF_DEVICE_TOKEN,token)
                Log.e(TAG, "getInstanceId--$token")
            }

        val bundle = intent.extras
        try {
            // With no extras, bundle!! throws here and the catch only prints the trace. The null
            // case is then handled by the branch below.
            println("Exception: " + "String" + bundle!!.getString("from"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (bundle != null) {
            if (bundle.getString("from") != null) {
                // Only the exact value "yes" turns on the chat redirect. A missing or different
                // value gives false.
                val is_redirect: Boolean =
                    bundle!!.getString("ischat") == "yes"

                val intent = Intent(this@SplashActivity, MainActivity::class.java)
                // These flags clear the existing task, so MainActivity becomes its root and Back
                // does not return to the splash.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("isChat", is_redirect)
                intent.putExtra("from", bundle.getString("from"))
                startActivity(intent)
                finish()
            } else {
                Handler(Looper.myLooper()!!).postDelayed({ setIntent() }, 2000)
            }
        } else {
            Handler(Looper.myLooper()!!).postDelayed({ setIntent() }, 2000)
        }
    }

    companion object {
        private val TAG = SplashActivity.javaClass.getSimpleName()
    }

    fun setIntent() {
        handler = Handler()
        // Runs SPLASH_TIME_OUT after setIntent is called. isFinishing keeps it from opening a
        // second screen when the splash is already closing.
        handler!!.postDelayed({
            if (!isFinishing) {
                // The read defaults to "", so only a non-empty stored user id counts as signed in
                // and leads to MainActivity.
                if (Pref.getValue(this@SplashActivity, Constants.PREF_USERID, "") != null
                    && Pref.getValue(this@SplashActivity, Constants.PREF_USERID, "") != ""
                ) {
                    var intent = Intent(this@SplashActivity, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        }, SPLASH_TIME_OUT)
    }

    // Logs the Base64 SHA hash of each app signing certificate
    fun generateSSHKey(context: Context) {
        try {
            val info: PackageInfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(),
                PackageManager.GET_SIGNATURES
            )
            for (signature in info.signatures) {
                // A fresh digest per signature keeps each certificate's hash separate from the
                // others.
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                // Flag 0 is Base64.DEFAULT, which wraps output and ends it with a newline.
                val something = String(Base64.encode(md.digest(), 0))
                Log.i("AppLog", "key:$something=")
            }
        } catch (e: java.lang.Exception) {
            Log.e("AppLog", "error:", e)
        }
    }
}
