package com.app.arteills.activities

import com.google.android.gms.tasks.OnFailureListener

internal object  InstanceIdFailureListener : OnFailureListener {
    override fun onFailure(instanceIdResult: Exception) {
        println("message:- asdnasl "+instanceIdResult.message)

    }
}
