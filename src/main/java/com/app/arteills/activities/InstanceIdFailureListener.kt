/*
 * Play services task failure callback that only prints the exception message to standard output.
 */
package com.app.arteills.activities

import com.google.android.gms.tasks.OnFailureListener

internal object  InstanceIdFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) {
        println("message:- asdnasl "+e.message)

    }
}
