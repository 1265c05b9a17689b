/*
 * Keeps login state, role id, tokens and notification flags in one private preferences file named
 * after the app_name string resource. The file and a single editor are created in init and reused
 * by every method. Getters read straight from the file and fall back to "" for strings, false for
 * booleans and 0 for ints. Setters write through the shared editor and commit synchronously, while
 * setLogout clears the whole file asynchronously.
 */
package com.app.arteills.utils

import android.content.Context
import android.content.SharedPreferences

import com.app.arteills.R

class SessionManager(context: Context) {


    private val pref: SharedPreferences
    /**
     * One editor serves all setters, so each commit also saves anything another caller has put but
     * not yet committed.
     */
    var editor: SharedPreferences.Editor

    fun saveNotificationToken(token: String?) {
        editor.putString(KEY_NOTIFICATION_TOKEN, token)
        // commit writes to disk on the calling thread; its success result is ignored.
        editor.commit()
    }


    fun getNotificationToken(): String? {
        return pref.getString(
            KEY_NOTIFICATION_TOKEN,
            ""
        )
    }

    fun getBooleanDataByKey(key: String?): Boolean {
        return pref.getBoolean(key, false)
    }

    fun setBooleanDataByKey(key: String?, isTrue: Boolean) {
        editor.putBoolean(key, isTrue)
        editor.commit()
    }
    /**
     * Stored under a different key from the notification token, so the two values are kept
     * separately.
     */
    fun getDeviceToken(): String? {
        return pref.getString(
            Constants.PREF_DEVICE_TOKEN,
            ""
        )
    }

    fun setDeviceToken(isTrue: String) {
        editor.putString(Constants.PREF_DEVICE_TOKEN, isTrue)
        editor.commit()
    }

    fun isShowNotification(): Int {
        return pref.getInt(
            IS_SHOW_NOTIFICATION,
            0
        )
    }

    fun setShowNotification(isShowNotification: Int) {
        editor.putInt(IS_SHOW_NOTIFICATION, isShowNotification)
        editor.commit()
    }

    var RollId: Int
        get() = pref.getInt(ROLL_ID, 0)
        set(roolId) {
            editor.putInt(ROLL_ID, roolId)
            editor.commit()
        }

    /**
     * Declared nullable, but the getter always returns true or false.
     */
    val isLogin: Boolean?
        get() = pref.getBoolean(KEY_IS_LOGIN, false)


    fun setLogin(isLogin: Boolean?) {
        // Passing null throws NullPointerException here.
        editor.putBoolean(KEY_IS_LOGIN, isLogin!!)
        editor.commit()
    }

    val isSocialLogin: Boolean?
        get() = pref.getBoolean(KEY_IS_SOCIAL_LOGIN, false)

    fun setSocialLogin(isLogin: Boolean?) {
        editor.putBoolean(KEY_IS_SOCIAL_LOGIN, isLogin!!)
        editor.commit()
    }

    fun setLogout() {
        // Removes every key in this file, including the tokens and role id.
        editor.clear().apply()
    }

    val isNotify: Boolean?
        get() = pref.getBoolean(KEY_IS_NOTIFY, false)

    fun setNotify(isNotify: Boolean?) {
        editor.putBoolean(KEY_IS_NOTIFY, isNotify!!)
        editor.commit()
    }

    companion object {
        private const val KEY_NOTIFICATION_TOKEN = "KEY_NOTIFICATION_TOKEN"
        const val KEY_AUTHORIZED_USER: String = "KEY_AUTHORIZED_USER"
        const val KEY_IS_LOGIN: String = "is_login"
        const val KEY_IS_NOTIFY: String = "is_notify"
        const val KEY_IS_SOCIAL_LOGIN: String = "is_social_login"
        const val ROLL_ID: String = "RollId"
        const val IS_SHOW_NOTIFICATION: String = "is_show_notification"
    }

    init {
        // The file name comes from a string resource, so changing app_name opens a different,
        // empty file.
        val PREF_NAME = context.resources.getString(R.string.app_name)
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        editor = pref.edit()
    }
}
