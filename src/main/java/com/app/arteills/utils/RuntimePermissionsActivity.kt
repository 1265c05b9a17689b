/*
 * Base activity that asks for a set of runtime permissions and calls the subclass's
 * onPermissionsGranted once all of them are held. requestAppPermissions either calls back at once
 * or starts the system request, and onRequestPermissionsResult then calls back only when every
 * result is granted. A denial calls nothing. mErrorString is created in onCreate, so
 * requestAppPermissions must run after onCreate.
 */
package com.app.arteills.utils

import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.util.SparseIntArray

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

abstract class RuntimePermissionsActivity : AppCompatActivity() {


    companion object {
        private val TAG = RuntimePermissionsActivity::class.java.simpleName

    }

    /**
     * Maps each request code to the string id passed with it.
     */
    private var mErrorString: SparseIntArray? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mErrorString = SparseIntArray()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // a denied permission is -1, so the sum stays 0 only when all were granted
        var permissionCheck = 0
        for (PERMISSION in grantResults) {
            permissionCheck += PERMISSION
        }
        // A cancelled request returns an empty array whose sum is also 0, so the size check keeps
        // it from counting as granted.
        if (grantResults.size > 0 && permissionCheck == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(requestCode)
        }
    }


    abstract fun onPermissionsGranted(requestCode: Int)

    fun requestAppPermissions(
        requestedPermissions: Array<String>,
        stringId: Int,
        requestCode: Int
    ) {
        // Throws NullPointerException if called before onCreate has set mErrorString.
        mErrorString!!.put(requestCode, stringId)
        // Same summing as in the result callback. For example, one granted (0) and one denied (-1)
        // permission give -1, so a request is made.
        var permissionCheck = 0
        for (permission in requestedPermissions) {
            permissionCheck += ContextCompat.checkSelfPermission(
                this,
                permission
            )
            Log.e(TAG, "requestedPermissions--" + requestedPermissions)
            Log.e(
                TAG,
                "shouldShowRequestPermissionRationale--" + false
            )
        }

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Asks for the whole array, including permissions that are already granted.
            ActivityCompat.requestPermissions(
                this,
                requestedPermissions,
                requestCode
            )
        } else {
            // All permissions already held, so the callback runs at once with no system dialog.
            onPermissionsGranted(requestCode)
        }
    }
}
