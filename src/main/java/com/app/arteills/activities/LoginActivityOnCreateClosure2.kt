package com.app.arteills.activities

import com.google.android.gms.tasks.OnFailureListener

internal object  LoginActivityOnCreateClosure2 : OnFailureListener {
    override fun onFailure(instanceIdResult: Exception) {
        println("message:- asdnasl "+instanceIdResult.message)

    }
}
