/*
 * Builds one Retrofit implementation of APIInterface when the object is first accessed, and
 * getApiService returns that same instance every time.
 */
package com.app.mia.webservices

import android.os.Handler
import android.os.Looper
import com.app.arteills.utils.Constants
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object APIHandler {

    /**
     * GsonConverterFactory parses the JSON responses into the model classes. The callbackExecutor
     * posts each enqueue callback to the main looper, so the callbacks run on the UI thread.
     */
    private val apiInterface: APIInterface = Retrofit.Builder()
        .baseUrl(Constants.BASE_URL)
        .client(OkHttpClient())
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
        .create(APIInterface::class.java)

    fun getApiService(): APIInterface {
        return apiInterface
    }
}
