// Stand-in for Firebase's FirebaseApp (not served here): initializeApp(context) keeps the application's
// context as the default app, which FirebaseInstanceId.getInstance() reads.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {

    companion object {
        private var defaultApp: FirebaseApp? = null

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp {
            if (defaultApp?.applicationContext !== context.applicationContext) {
                defaultApp = FirebaseApp(context.applicationContext)
            }
            return defaultApp!!
        }

        @JvmStatic
        fun getInstance(): FirebaseApp {
            return defaultApp ?: throw IllegalStateException("FirebaseApp.initializeApp(context) was not called")
        }
    }
}
